/*
 * Compiles the source files of one Eclipse project with a SourceCompiler and keeps the outcome in
 * fields the caller reads afterwards. buildProject is the entry point: it refuses projects with a
 * reference cycle, collects the source files into resources, refreshes stale ones, then calls
 * compile, which builds the compiler through prepareCompiler from that same list. Since
 * prepareCompiler reads resources, it only works after buildProject has filled it. The setters
 * tune a build and take effect only if called before buildProject, which resets success and errmsg
 * at its start.
 */
package com.garrezo.ide.compiler;

import com.garrezo.ide.ErrorReporter;
import com.garrezo.ide.GebPlugin;
import com.garrezo.ide.IdeUtil;
import com.garrezo.ide.ProjectFiles;
import com.garrezo.ide.ProjectPropertiesPage;
import com.garrezo.iec61131.Library;
import com.garrezo.iec61131.PlcLibrary;
import com.garrezo.iec61131.compiler.SourceCompiler;
import com.garrezo.iec61131.scopes.ProgramScope;
import com.garrezo.util.StringUtil;

import java.net.URI;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class GebBuilder {

	private IProject project;
	private List<IResource> resources;
	/**
	 * Set to BUILDING when buildProject starts, to CANCELLED when the reference-loop check fails,
	 * and to DONE once compile has run.
	 */
	private BuildState state = BuildState.NON_STARTED;
	private boolean success;
	/**
	 * When true, each source file that is out of step with the file system is refreshed before
	 * compiling.
	 */
	private boolean syncFiles = true;
	private String errmsg = "";
	/**
	 * Turns on the wait cursor and the error dialogs; set false to build without touching the UI.
	 */
	private boolean withUi = true;
	private boolean updateErrorMarkers = true;

	/**
	 * When false, compile skips the compiler run and counts the build as a success if the compiler
	 * state isn't dirty; GebBuilderWithDeps turns it off for every project but the main one.
	 */
	private boolean forceCompilation = true;

	/**
	 * Scopes from the IDE manager at construction; GebBuilderWithDeps passes them to code
	 * generation after the main project is built.
	 */
	private ProgramScope stregistry;

	public ProgramScope getSymbolTableRegistry() {
		return stregistry;
	}

	public GebBuilder(IProject project) {
		super();
		this.project = project;
		stregistry = GebPlugin.getIdeManager().getScopes();
	}

	/**
	 * Returns <code>true</code> if build is a success
	 * 
	 * @param monitor
	 *            progress monitor, may be <code>null</code>
	 * @param builder
	 *            the calling project builder, may be <code>null</code>
	 */
	public boolean buildProject(IProgressMonitor monitor, IncrementalProjectBuilder builder) {
		state = BuildState.BUILDING;

		boolean ok = true;
		this.success = true;
		errmsg = "";
		if (!ok) {
			ProjectFiles.markProjectError(getProject(), Messages.GebBuilder_CannotBuild);
			state = BuildState.CANCELLED;
			success = false;
			return false;
		}
		// A false result from hasNoReferenceLoop is treated as a cyclic reference, and the build is
		// cancelled with a project error marker.
		if (!ProjectFiles.hasNoReferenceLoop(getProject())) {
			ProjectFiles.markProjectError(getProject(), Messages.GebBuilder_CannotBuildCycles);
			state = BuildState.CANCELLED;
			success = false;
			return false;
		}

		// Kept in a field because prepareCompiler and the error marking in compile both reuse this
		// list.
		this.resources = ProjectFiles.getSourceFiles(getProject());

		if (monitor != null) {
			// One unit of work per source file for the refresh pass; a second beginTask follows
			// for compilation.
			monitor.beginTask(Messages.GebBuilder_Compiling, resources.size());
		}

		for (IResource res : resources) {

			if (syncFiles && !res.isSynchronized(IResource.DEPTH_ZERO)) {
				try {
					if (monitor != null) {
						monitor.subTask(MessageFormat.format(Messages.GebBuilder_RereshingFile,
								res.getFullPath()));
					}
					// A failed refresh is reported but doesn't stop the build; the file still goes
					// to the compiler.
					res.refreshLocal(IResource.DEPTH_ZERO, null);

				} catch (CoreException e) {
					// no biggy
					ErrorReporter.report(e);
				}
			}

			// check monitor
			if (monitor != null && monitor.isCanceled()) {

				if (builder != null)
					builder.forgetLastBuiltState();
				if (monitor != null) {
					monitor.done();
				}
				return false;
			}
		}

		if (monitor != null) {
			// Five units in all: compile reports one before the compiler run and two after it, so
			// three of five are used.
			monitor.beginTask(Messages.GebBuilder_Compile, 5);
		}

		if (withUi) {
			IdeUtil.showWaitCursor();

		}

		try {
			// Any exception escaping compile becomes a failed build with its text in errmsg, and
			// the finally block clears the wait cursor either way.
			this.success = compile(monitor);
		} catch (Exception e) {
			success = false;
			errmsg = MessageFormat.format("Unexpected exception buiding : {0}", e.toString());
		} finally {
			if (withUi) {
				IdeUtil.clearWaitCursor();
			}
		}

		if (monitor != null) {
			monitor.done();
		}

		state = BuildState.DONE;

		return success;

	}

	private SourceCompiler prepareCompiler() throws CoreException {
		String projectName = getProject().getName();
		Charset cs = ProjectFiles.getCharset(getProject());

		// A new compiler on each build, working on the shared scopes, with the project name and
		// the project's charset for reading sources.
		SourceCompiler sc = new SourceCompiler(GebPlugin.getIdeManager().getScopes(), projectName, cs);

		// Referenced projects are passed by name only; GebBuilderWithDeps builds them before the
		// project that refers to them.
		for (IProject p : getProject().getReferencedProjects()) {
			sc.addReferencedProject(p.getName());
		}

		String deviceType = ProjectPropertiesPage.getSelectedDeviceFromProject(project, true);
		Map<PlcLibrary, Boolean> ptlibs = ProjectPropertiesPage.getSelectedLibrariesFromProject(getProject(), deviceType);

		// Only libraries mapped to TRUE for the project's selected device are added; those mapped
		// to FALSE are skipped.
		for (Library lb : ptlibs.keySet()) {
			Boolean v = ptlibs.get(lb);
			if (!v) {
				continue;
			}

			sc.addLibrary(lb);

		}

		for (IResource f : this.resources) {
			// Each resource is cast to IFile, so the source list may hold files only; the compiler
			// reads them by raw location URI.
			URI uri = ((IFile) f).getRawLocationURI();
			sc.addSourceUris(uri);
		}

		return sc;
	}

	/**
	 * Compiles project resources and libraries
	 */
	private boolean compile(IProgressMonitor mon) {

		boolean ok = true;

		if (mon != null && mon.isCanceled()) {
			return false;
		}

		if (StringUtil.isBlank(getProject().getName())) {
			if (withUi) {
				IdeUtil.showErrorOnUi(
						Messages.GebBuilder_NoProjectSelected, Messages.GebBuilder_NoProjectSelectedDescr, "");//$NON-NLS-1$
			}
			return ok;
		}

		try {
			SourceCompiler c = prepareCompiler();

			// With forcing off and nothing dirty, the compiler run, the marker update and the
			// errmsg refresh are all skipped.
			if (!forceCompilation && !c.getState().isDirty()) {
				return true;
			}

			// do the compilation

			if (mon != null)
				mon.worked(1);

			ok &= c.compile();

			if (mon != null)
				mon.worked(2);

			// mark errors for UI
			if (updateErrorMarkers) {
				// Markers go on the same resources that were handed to the compiler.
				ProjectFiles.markCompileErrors(getProject(), resources, c.result);
			}

			// get errors
			errmsg = c.result.getCompilation().getErrorMessage();

		} catch (Exception e) {

			// Failures while preparing or running the compiler are reported, shown in a dialog
			// when withUi is on, and make compile return false.
			errmsg = MessageFormat.format("Unexpected error compiling: {0}", e.getMessage());
			ErrorReporter.report(Messages.GebBuilder_ExceptionCompiling, e);

			if (withUi) {

				IdeUtil.showMessageOnUi(Messages.GebBuilder_ErrorsCompiling, Messages.GebBuilder_ErrorsCompilingDescr,
						errmsg);
			}

			ok = false;
		}

		return ok;
	}

	// GETTERS AND SETTERS

	public boolean isSuccess() {
		return success;
	}

	public IProject getProject() {
		return project;
	}

	public boolean isSyncFiles() {
		return syncFiles;
	}

	public void setSyncFiles(boolean syncFiles) {
		this.syncFiles = syncFiles;
	}

	public BuildState getState() {
		return state;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setWithUi(boolean withUi) {
		this.withUi = withUi;
	}

	public void setUpdateErrorMarkers(boolean updateErrorMarkers) {
		this.updateErrorMarkers = updateErrorMarkers;
	}

	public void setForceCompilation(boolean forceCompilation) {
		this.forceCompilation = forceCompilation;
	}

}
