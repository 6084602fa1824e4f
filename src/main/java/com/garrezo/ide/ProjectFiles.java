/*
 * Static helpers for the IDE's project handling: listing source files among a project's top-level
 * members, checking and ordering project references, mapping resources to URLs and files, turning
 * compile errors into workspace problem markers, and resolving a project's output location,
 * charset and device. No state is kept between calls; each method works from the project or
 * resource it is given. Both reference walks treat inaccessible projects as having no references.
 */
package com.garrezo.ide;

import com.garrezo.graphmodel.ModelUtils;
import com.garrezo.graphmodel.ladder.Gnode;
import com.garrezo.iec61131.compiler.CompileError;
import com.garrezo.iec61131.compiler.CompileResult;
import com.garrezo.iec61131.compiler.CompilationResult;
import com.garrezo.iec61131.compiler.DeviceRegistry;
import com.garrezo.iec61131.compiler.NameUtils;
import com.garrezo.iec61131.compiler.Severity;
import com.garrezo.iec61131.dataType.DataTypeEntry;
import com.garrezo.util.FileUtil;
import com.garrezo.util.Log;
import com.garrezo.util.StringUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class ProjectFiles {

    public static final String outputFolder = "output";

    /**
     * The two arrays list the same languages in step: bare lowercase names for comparing with
     * lowercased resource extensions, dotted forms for suffix tests on file names; a new language
     * needs an entry in both.
     */
    private static final String[] languageNames = new String[]{"st", "il", "fbd"};
    private static final String[] languageExtensions = new String[]{".st", ".il", ".fbd"};

    /**
     * Only direct members of the project root are listed; files inside folders are not included.
     */
    public static List<IResource> getSourceFiles(IProject project) {
        return listSourceFiles(project, new HashSet<String>(
                Arrays.asList(languageNames)));
    }

    /**
     * Returns true when there is no reference loop, and also true when the references cannot be
     * read.
     */
    public static boolean hasNoReferenceLoop(IProject project) {
        try {
            return checkNoReferenceLoop(project, new HashSet<IProject>());
        } catch (CoreException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Depth-first search where others holds the projects on the path above this one; each call
     * copies it plus the current project into p, so sibling branches never see each other's path
     * and a diamond a->b->d, a->c->d is no loop. For a->b->a, check(a,{}) recurses into
     * check(b,{a}), finds a in others and yields false; a self-reference is caught one level down,
     * when check(x,{x}) meets x again.
     */
    private static boolean checkNoReferenceLoop(IProject project, Set<IProject> others) throws CoreException {
        Set<IProject> p = new HashSet<IProject>(others);
        p.add(project);
        if (project.isAccessible())
            for (IProject prj : project.getReferencedProjects()) {
                if (others.contains(prj))
                    return false;
                if (!checkNoReferenceLoop(prj, p))
                    return false;
            }
        return true;

    }

    /**
     * Walks references level by level, then keeps only the last occurrence of each project, so
     * dependents come before their dependencies and the builder builds the list from its end. With
     * the demo graph the start project a comes first and e, referenced by b and d, ends up last.
     * The walk stops after 30 levels, which bounds it when references loop.
     */
    public static List<IProject> getProjectOrder(IProject project) {
        List<IProject> all = new ArrayList<IProject>();
        List<IProject> current = new ArrayList<IProject>();
        current.add(project);

        int level = 0;
        while (!current.isEmpty()) {
            level++;
            List<IProject> next = new ArrayList<IProject>();
            // Levels are not deduplicated, so a project reached by several paths is added and
            // expanded once per path; the level check runs after the references are gathered, so
            // 31 levels reach all before the break.
            all.addAll(current);
            for (IProject p : current)
                next.addAll(getReferencedProjects(p));
            current.clear();
            current.addAll(next);
            if (level > 30) {
                Log.log("Too many levels getting project references ... reference loop? p="
                        + project.getName());
                break;
            }
        }
        List<IProject> rest = new ArrayList<IProject>();
        Set<IProject> assigned = new HashSet<IProject>();
        // Scanning from the end keeps each project's deepest occurrence, and reversing restores
        // front-to-back order. In the demo graph, if each demo project reports its added
        // references, all becomes a b c d e b f e d e d e e, which reduces to a, c, b, f, d, e.
        for (int i = all.size() - 1; i >= 0; i--) {
            IProject p = all.get(i);
            if (assigned.contains(p))
                continue;
            rest.add(p);
            assigned.add(p);
        }

        Collections.reverse(rest);
        return rest;
    }

    /**
     * Empty for an inaccessible project or when reading references fails, which is logged;
     * otherwise a fixed-size list view of the returned array, which callers only read.
     */
    private static List<IProject> getReferencedProjects(IProject p) {
        List<IProject> refs = new ArrayList<IProject>();
        if (p.isAccessible()) {
            try {
                refs = Arrays.asList(p.getReferencedProjects());
            } catch (Exception x) {
                Log.error("Error getting referenced projects from "
                        + p.getName(), x);
            }
        }
        return refs;
    }

    /**
     * The suffix test is case-sensitive, unlike listSourceFiles, which lowercases: "Main.ST" is
     * rejected here but listed by getSourceFiles.
     */
    public static boolean isSourceFileName(String fileName) {
        if (StringUtil.isEmpty(fileName))
            return false;
        for (String e : languageExtensions)
            if (fileName.endsWith(e))
                return true;
        return false;

    }

    private static List<IResource> listSourceFiles(IProject project, Set<String> validExtensions) {
        List<IResource> list = new ArrayList<IResource>();
        IResource current = null;
        try {
            // An exception ends the scan and keeps the files found so far; current names the
            // resource being examined, or is null if members() itself failed.
            for (IResource r : project.members()) {
                current = r;
                if (r.getType() == IResource.FILE) {
                    String fileExt = r.getFileExtension();
                    // A file without an extension keeps null, which the set never contains, so it
                    // is skipped; a null validExtensions accepts every file.
                    if (fileExt != null)
                        fileExt = fileExt.toLowerCase();
                    if (validExtensions == null
                            || validExtensions.contains(fileExt))
                        list.add(r);
                }
            }

        } catch (Exception x) {
            ErrorReporter.report(
                    "Error finding resources: " + current, x);
        }

        return list;
    }

    /*
     * get URL referring to the resource's location
     */
    public static URL getResourceUrl(IResource r) {
        try {
            return r.getLocationURI().toURL();
        } catch (MalformedURLException x) {
            return null;
        }
    }

    /**
     * Null when converting the location throws.
     */
    public static File getResourceFile(IResource r) {
        try {
            return FileUtil.urlToFile(getResourceUrl(r));
        } catch (Exception x) {
            return null;
        }
    }


    /**
     * Deletes markers of every type, null meaning all types, on the project and all its
     * descendants, then adds one transient high-priority error carrying msg; returns false in
     * every case, also when marking fails.
     */
    public static boolean markProjectError(IProject project, String msg) {
        try {

            project.deleteMarkers(null, true, IResource.DEPTH_INFINITE);
            IMarker mr = project
                    .createMarker(IMarker.PROBLEM);
            mr.setAttribute(IMarker.MESSAGE, msg);
            mr.setAttribute(IMarker.TRANSIENT, true);
            mr.setAttribute(IMarker.SEVERITY,
                    IMarker.SEVERITY_ERROR);
            mr.setAttribute(IMarker.PRIORITY, IMarker.PRIORITY_HIGH);
        } catch (Exception x) {
            Log.error("updating errors", x);
        }
        return false;
    }

    public static void markCompileErrors(IProject project, List<IResource> externalFileResource,
                                         CompileResult result) {

        // Copied in the compiler's order; errors are removed as they are matched to a file, and
        // what is left ends up on the project.
        Set<CompileError> notReported = new LinkedHashSet<CompileError>(result.getCompilation()
                .getErrors());

        try {

            // DEPTH_ZERO clears problem markers on the project itself only; file markers are
            // cleared per resource below, so files outside externalFileResource keep theirs.
            project.deleteMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);

            for (IResource r : externalFileResource) {

                URI fileUri;
                try {
                    // A resource that is not an IFile fails the cast and is skipped like one
                    // without a location, keeping its old markers.
                    fileUri = ((IFile) r).getLocationURI();
                    if (fileUri == null)
                        continue;
                } catch (Exception x) {
                    continue;
                }

                r.deleteMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);

                for (Iterator<CompileError> it = notReported.iterator(); it.hasNext(); ) {
                    CompileError err = it.next();
                    if (fileUri.equals(err.getUri())) {
                        DataTypeEntry pouEntry = result.getCompilation()
                                .getEntry(fileUri);
                        // Any compilation entry for the file's URI enables the pseudo-line lookup
                        // below.
                        boolean hasGraphic = pouEntry != null;
                        boolean warning = err.getSeverity() == Severity.WARNING;
                        IMarker marker = r
                                .createMarker(IMarker.PROBLEM);
                        marker.setAttribute(IMarker.MESSAGE, err.getMessage());
                        marker.setAttribute(IMarker.LINE_NUMBER,
                                err.getLine());
                        marker.setAttribute(IMarker.SEVERITY,
                                warning ? IMarker.SEVERITY_WARNING : IMarker.SEVERITY_ERROR);
                        // line numbers from 100 on are pseudo lines of graphical elements
                        if (hasGraphic && err.getLine() >= 100) {
                            Gnode bestGnode = ModelUtils.getGnodeFromPseudoLineNumber(
                                    pouEntry.definition.pou, err.getLine());
                            int localId = bestGnode != null ? bestGnode.getLocalId() : 0;
                            marker.setAttribute("gnode", localId);
                            String shortDescr = ModelUtils
                                    .getShortDescription(bestGnode);
                            marker.setAttribute(IMarker.LOCATION, "elem " + localId
                                    + ", " + shortDescr);
                        } else {
                            if (err.getLine() > 0)
                                marker.setAttribute(IMarker.LINE_NUMBER,
                                        err.getLine());
                            if (err.getColumn() > 0)
                                marker.setAttribute(IMarker.LOCATION,
                                        "line " + err.getLine() + ", char "
                                                + err.getColumn());
                        }
                        marker.setAttribute(IMarker.TRANSIENT, true);
                        marker.setAttribute(IMarker.PRIORITY,
                                IMarker.PRIORITY_HIGH);
                        // Removing through the iterator keeps unmatched errors for the
                        // project-level pass and stops a matched error from being placed again on
                        // a later resource with the same URI.
                        it.remove();
                    }
                }

            }
            // add errors that could not be assigned to files
            for (CompileError err : notReported) {

                // These project markers carry only message, severity and priority, with no line or
                // location.
                boolean warning = err.getSeverity() == Severity.WARNING;

                IMarker mr = project
                        .createMarker(IMarker.PROBLEM);
                mr.setAttribute(IMarker.MESSAGE, err.getMessage());
                mr.setAttribute(IMarker.TRANSIENT, true);
                if (warning)
                    mr.setAttribute(IMarker.SEVERITY,
                            IMarker.SEVERITY_WARNING);
                else
                    mr.setAttribute(IMarker.SEVERITY,
                            IMarker.SEVERITY_ERROR);
                mr.setAttribute(IMarker.PRIORITY, IMarker.PRIORITY_HIGH);
            }

        } catch (CoreException x) {
            // A CoreException stops all remaining marking; markers created before it stay.
            ErrorReporter.report(
                    "Error marking compiler errors in resource ", x);
        }

    }

    public static void demoSortOrder() {
        // Builds a six-project graph in which b, d and e are each reached by several paths, and
        // prints the order getProjectOrder computes from a.
        DemoProject a = new DemoProject("a");
        DemoProject b = new DemoProject("b");
        DemoProject c = new DemoProject("c");
        DemoProject d = new DemoProject("d");
        DemoProject e = new DemoProject("e");
        DemoProject f = new DemoProject("f");
        a.addReferencedProject(b);
        a.addReferencedProject(c);
        b.addReferencedProject(d);
        b.addReferencedProject(e);
        c.addReferencedProject(b);
        c.addReferencedProject(f);
        f.addReferencedProject(d);
        d.addReferencedProject(e);
        List<IProject> res = getProjectOrder(a);
        System.out.println(res);

    }

    protected static File getOutputDirectory(IProject project) {
        // Resolves to the project location's outputFolder subdirectory.
        return new File(IdeUtil.getProjectLocationDir(project), outputFolder);
    }

    public static File getOutputFile(IProject project) {
        return new File(getOutputDirectory(project), NameUtils.getOutputFileName(project.getName()));
    }

    /**
     * Only the primary or secondary charset is kept; any other project default, an unknown or
     * illegal name, or a failure reading the setting falls back to DEFAULT_CHARSET.
     */
    public static Charset getCharset(IProject project) {

        Charset cs = null;
        try {
            cs = Charset.forName(project.getDefaultCharset());
            if (!StringUtil.PRIMARY_CHARSET.equals(cs)
                    && !StringUtil.SECONDARY_CHARSET.equals(cs))
                cs = null;
        } catch (Exception x) {
            cs = null;
        }

        if (cs == null)
            cs = StringUtil.DEFAULT_CHARSET;
        return cs;
    }

    /**
     * Null when no device is selected for the project or anything fails while reading or loading
     * it; failures are logged, not thrown.
     */
    public static CompilationResult loadDevice(IProject project) {
        CompilationResult res = null;
        try {
            String deviceType = ProjectPropertiesPage
                    .getSelectedDeviceFromProject(project, true);
            if (StringUtil.isNotEmpty(deviceType)) {
                res = DeviceRegistry.getInstance()
                        .getDevice(deviceType);

            }
        } catch (Exception x) {
            Log.log("error loading device: " + x);
        }
        return res;
    }


    /**
     * The arguments are ignored.
     */
    public static void runDemo(String[] args) {
        demoSortOrder();
    }


}
