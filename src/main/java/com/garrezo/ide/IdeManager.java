/*
 * Bridges the Eclipse workspace, the shared ProgramScope and the debug framework for the IDE. The
 * constructor subscribes this instance to workspace pre-delete and build events, to scope changes
 * and to debug events, and dispose undoes all three. Workspace events fan out to registered
 * project and build listeners, and buildProject runs a full build in a progress dialog on the SWT
 * display. getScopes compiles the m__STDLIB__ scope under this instance's lock before handing out
 * the scope set.
 */
package com.garrezo.ide;

import com.garrezo.core.CompileException;
import com.garrezo.debug.DebugContext;
import com.garrezo.debug.DebugElement;
import com.garrezo.debug.DebugProcess;
import com.garrezo.iec61131.compiler.SourceCompiler;
import com.garrezo.iec61131.scopes.ProgramScope;
import com.garrezo.iec61131.scopes.Scope;
import com.garrezo.iec61131.scopes.ScopeListener;
import com.garrezo.util.Log;
import com.garrezo.util.StringUtil;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

public class IdeManager implements ScopeListener, IResourceChangeListener, IDebugEventSetListener {

    /**
     * StdlibCompileTask reads this field directly to compile into the same shared scope set.
     */
    final ProgramScope scopes;
    private final IWorkspaceRoot workspaceRoot;
    /**
     * Plain HashSets: a listener added twice is notified once, and notification order is
     * unspecified.
     */
    private final Set<BuildListener> buildListeners = new HashSet<BuildListener>();
    private final Set<ProjectListener> projectListeners = new HashSet<ProjectListener>();

    /**
     * The event mask limits this registration to PRE_DELETE, PRE_BUILD and POST_BUILD, so those
     * are the types resourceChanged receives from it.
     */
    public IdeManager() {
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this,
                IResourceChangeEvent.PRE_DELETE
                        | IResourceChangeEvent.PRE_BUILD
                        | IResourceChangeEvent.POST_BUILD);
        scopes = ProgramScope.getInstance();
        workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();

        scopes.addListener(this);

        DebugPlugin.getDefault().addDebugEventListener(this);
    }

    /**
     * Returns a scope only if one already exists, or for m__STDLIB__ whatever scopes.getScope
     * supplies, with null if that throws; for any other project without a scope the result is null
     * whether it is open or closed, e.g. getScope("plc1") before plc1 has a scope yields null.
     * Synchronized on this, the lock ensureStdlib also uses.
     */
    public synchronized Scope getScope(String projectName) {
        if (StringUtil.isEmpty(projectName)) {
            return null;
        }
        Scope scope = null;
        if (!scopes.hasScope(projectName)) {
            if (projectName.equals("m__STDLIB__")) {
                try {
                    scope = scopes.getScope(projectName);
                } catch (Exception e) {
                    return null;
                }
            } else {
                IProject project = getProject(projectName);
                if (!project.isOpen()) {
                    return null;
                }
            }
        } else {

            scope = scopes.getScope(projectName);
        }
        return scope;
    }

    /**
     * Both loops share one 3000 ms budget counted from start: the first spins without sleeping
     * until the scope exists, the second checks isCompiled on that same object every 50 ms. If the
     * scope appears at 2900 ms, the 50 ms sleep leaves about 50 ms for compilation; a missing or
     * uncompiled scope at the deadline raises CompileException.
     */
    private void waitForStdlib() {
        Scope s = null;
        long start = System.currentTimeMillis();
        while (!scopes.hasScope("m__STDLIB__")
                && (System.currentTimeMillis() < start + 3000)) {

        }

        Log.sleep(50);
        s = scopes.getScope("m__STDLIB__");

        while (s != null && !s.isCompiled()
                && (System.currentTimeMillis() < start + 3000)) {
            Log.sleep(50);
        }

        if (s == null || !s.isCompiled()) {
            throw new CompileException("compilation of stdlib failed");
        }
    }

    /**
     * Holding the lock, callers run the check and the compile one at a time; the compile runs on
     * the calling thread and a CompileException from StdlibCompileTask propagates out of
     * getScopes.
     */
    private synchronized void ensureStdlib() {
        if (!scopes.hasScope("m__STDLIB__")) {
            new StdlibCompileTask(this).run();

        }
    }

    /**
     * Compiles unconditionally, without the lock or presence check of ensureStdlib, and returns
     * whatever scope the set then holds under that name, without checking for compile errors.
     */
    public Scope compileStdlib() {

        SourceCompiler compiler = new SourceCompiler(scopes, "m__STDLIB__", StringUtil.DEFAULT_CHARSET);
        compiler.compile();
        return scopes.getScope("m__STDLIB__");
    }

    public boolean buildProject(final String projectName,
                                boolean generateC, boolean generateBinary, boolean async) {

        final IProject project = getProject(projectName);
        String buildTitle = "Building project " + projectName;
        // Binary generation takes precedence over C: buildProject("p", true, true, false) titles
        // the dialog "Building project p", a newline, then "Generating C code and binary in
        // p/output folder".
        if (generateBinary)
            buildTitle += " \nGenerating C code and binary in " + projectName
                    + "/" + ProjectFiles.outputFolder + " folder";
        else if (generateC)
            buildTitle += " \nGenerating C code in " + projectName + "/"
                    + ProjectFiles.outputFolder + " folder";

        IRunnableWithProgress runnable = new ProjectBuildRunnable(this, generateBinary,
                generateC, project);

        Runnable r = new BuildDialogRunner(this, buildTitle, runnable);
        // syncExec blocks until the dialog and build have finished; asyncExec only queues them and
        // returns at once, before the build has run.
        if (async)
            Display.getDefault().asyncExec(r);
        else
            Display.getDefault().syncExec(r);

        // True only when the project's scope exists and its error collection is empty; getScopes
        // may compile the stdlib first, and any exception here, including a missing scope, counts
        // as failure.
        try {
            return getScopes().getScope(projectName).getErrors()
                    .isEmpty();
        } catch (Exception x) {
            return false;
        }

    }

    /**
     * The stdlib is compiled before the first caller, a builder, needs the scopes.
     */
    public ProgramScope getScopes() {
        ensureStdlib();
        return scopes;
    }

    public void resourceChanged(final IResourceChangeEvent event) {
        switch (event.getType()) {

            case IResourceChangeEvent.POST_CHANGE:
                for (ProjectListener pl : projectListeners)
                    pl.handleResourceDelta(event.getDelta());
                break;

            case IResourceChangeEvent.PRE_DELETE:
                // For PRE_DELETE the workspace reports the project about to be deleted as the
                // event resource.
                IProject prjD = (IProject) event.getResource();
                for (ProjectListener pl : projectListeners)
                    pl.handleProject(prjD);
                break;

            case IResourceChangeEvent.PRE_BUILD:
            case IResourceChangeEvent.POST_BUILD:
                dispatchBuildEvent(event);
                break;

            default:
                Log.log("not implemented");
        }

    }

    /**
     * The project name is empty when the event source is not a project; listeners receive true
     * for pre-build and false for post-build.
     */
    private void dispatchBuildEvent(final IResourceChangeEvent event) {
        Object sourceObj = event.getSource();
        final String projectName = sourceObj instanceof IProject ? ((IProject) sourceObj).getName()
                : "";
        if (event.getType() == IResourceChangeEvent.PRE_BUILD)
            for (BuildListener bl : buildListeners)
                bl.prePostBuildEvent(projectName, true);
        if (event.getType() == IResourceChangeEvent.POST_BUILD)
            for (BuildListener bl : buildListeners)
                bl.prePostBuildEvent(projectName, false);

    }

    public void notifyProjectCompiled(String projectName) {
        for (BuildListener bl : buildListeners)
            bl.projectCompiled(projectName);
    }

    /**
     * Removes the workspace, scope and debug registrations made on construction.
     */
    public void dispose() {

        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);

        scopes.removeListener(this);

        DebugPlugin.getDefault().removeDebugEventListener(this);

    }

    /**
     * Returns a workspace handle even for a name with no existing project, so callers check it, as
     * getScope does with isOpen.
     */
    public IProject getProject(final String name) {
        return workspaceRoot.getProject(name);
    }

    /**
     * The argument is ignored. Counts open projects first and returns the workspace array itself
     * when all are open, otherwise copies the open ones in workspace order: with projects x, y, z
     * and only y closed, the result is [x, z].
     */
    public IProject[] getOpenProjects(String unsusedArgument) {
        IProject[] list = workspaceRoot.getProjects();
        int openAmount = 0;

        for (IProject p : list) {
            if (p.isOpen())
                openAmount++;
        }

        if (openAmount == list.length)
            return list;

        IProject[] open = new IProject[openAmount];
        int x = 0;
        for (IProject p : list) {
            if (p.isOpen())
                open[x++] = p;
        }

        return open;

    }

    public void addBuildListener(BuildListener bl) {
        buildListeners.add(bl);
    }

    public void removeBuildListener(BuildListener bl) {
        buildListeners.remove(bl);
    }

    public void addProjectListener(ProjectListener pl) {
        projectListeners.add(pl);
    }

    public void removeProjectListener(ProjectListener pl) {
        projectListeners.remove(pl);
    }

    public void handleDebugEvents(DebugEvent[] events) {

        // Only traces each event's kind and source class; no event changes manager state.
        for (DebugEvent de : events) {
            DebugContext.trace(new Object[]{"Ide manager handling fired event kind=",
                    de.getKind(), " source=", de.getSource().getClass()});
            if (de.getSource() instanceof DebugElement) {

            } else if (de.getSource() instanceof DebugProcess) {
                if (de.getKind() == DebugEvent.TERMINATE) {

                }
                if (de.getKind() == DebugEvent.CREATE) {

                }
            }
        }
    }

}
