/*
 * Builds a project together with the projects it depends on and can then generate device code for
 * it. build first checks for reference cycles and that each project in the dependency order is
 * open and has the IEC nature, then runs one GebBuilder per project from the far end of the order
 * to the main project, stopping at the first failure. The option fields reach each GebBuilder only
 * when set. On success the main project's scopes and the selected device feed a
 * PostCompileGenerator that writes the output file; errMsg holds the reason whenever build returns
 * false.
 */
package com.garrezo.ide.compiler;

import com.garrezo.ide.ProjectFiles;
import com.garrezo.ide.ProjectPropertiesPage;
import com.garrezo.iec61131.compiler.CompilationResult;
import com.garrezo.iec61131.compiler.CompilerData;
import com.garrezo.iec61131.compiler.DeviceRegistry;
import com.garrezo.iec61131.compiler.PostCompileGenerator;
import com.garrezo.iec61131.scopes.ProgramScope;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class GebBuilderWithDeps {

	private final IProject mainproject;

	private String errMsg = "";

	/**
	 * A null option leaves the GebBuilder default of true in place.
	 */
	private Boolean updateErrorMarkers = null;
	private Boolean syncFiles = null;
	private Boolean withUi = null;
	
	private PostCompileGenerator postCompileAndGen;
	
	/**
	 * Holds the builtProjectTrees
	 */
	private ProgramScope stregistry; 
	
	
	public GebBuilderWithDeps(IProject mainproject) {
		super();
		this.mainproject = mainproject;
		// Shared scope registry; the main project's compiler data is looked up in it by project
		// name.
		stregistry = ProgramScope.getInstance();
	}

	/**
	 * Builds the main project and dependencies
	 * 
	 * @param postCompile
	 *            whether to generate code for the selected device after compiling
	 * @param m
	 *            progress monitor, may be <code>null</code>
	 */
	public boolean build(boolean postCompile, IProgressMonitor m) throws CoreException {
		CompilerData data = this.stregistry.getOrCreateData(mainproject.getName());

		// pre-conditions
		if (!ProjectFiles.hasNoReferenceLoop(mainproject)) {
			return this.addFatalErrorAndReturn(mainproject, Messages.GebBuilderWithDeps_CyclesNotAllowed);
		}

		// compile dependencies
		List<IProject> projects = ProjectFiles.getProjectOrder(mainproject);
		for (IProject p : projects) {
			if (p == null)
				return this.addFatalErrorAndReturn(mainproject, "Null project in dependency chain "); //$NON-NLS-1$
			if (!p.isAccessible())
				return this.addFatalErrorAndReturn(mainproject, "Project in dependency chain not accesible: " //$NON-NLS-1$
						+ p.getName());
			if (!p.hasNature("com.garrezo.ide.IecNature"))//$NON-NLS-1$
				return this.addFatalErrorAndReturn(mainproject,
						"Project in dependency chain is not an 61131-3 project: " + p.getName());//$NON-NLS-1$

		}

		GebBuilder builder = null;

		// Output file and directory on the main project's data are cleared before any project is
		// built.
		data.setOutputFile(null);
		data.setOutputDirectory("");//$NON-NLS-1$

		// build the projects from the last dependency down to the main project
		for (int i = projects.size() - 1; i >= 0; i--) {

			// only the main project is always compiled
			boolean islast = i == 0;

			IProject p = projects.get(i);
			// Example: for an order of [main, A, B] the loop builds B, then A, then main; only
			// main gets forced compilation, so A and B are recompiled only when their compiler
			// state is dirty.
			builder = new GebBuilder(p);

			if (updateErrorMarkers != null) {
				builder.setUpdateErrorMarkers(updateErrorMarkers);
			}
			if (syncFiles != null) {
				builder.setSyncFiles(syncFiles);
			}
			if (withUi != null) {
				builder.setWithUi(withUi);
			}

			builder.setForceCompilation(islast);

			// No IncrementalProjectBuilder is passed, so a cancel through the monitor resets no
			// builder's last-built state.
			boolean success = builder.buildProject(m, null);

			if (!success) {
				// The message joins the failing project's name with that builder's own errmsg.
				errMsg = MessageFormat.format(Messages.GebBuilderWithDeps_ErrorBuilding, p.getName(),
						builder.getErrmsg());
				return false;
			}
			

		}

		// generate code for the selected device
		if (postCompile) {
			String devtype = ProjectPropertiesPage.getSelectedDeviceFromProject(this.mainproject, true);
			// The device is looked up by the type chosen in the main project's properties; an
			// invalid result ends the build with the registry's last error.
			CompilationResult device = DeviceRegistry.getInstance().getDevice(devtype);
			if (!CompilationResult.isValid(device)) {
				errMsg = MessageFormat.format(Messages.GebBuilderWithDeps_CouldntFindDevice,  
						devtype, DeviceRegistry.getInstance().getLastErrorMessage());
				return false;
			}
			
			data.setDevice(device);
	
			// builder is the one from the last loop pass, that of the main project, so its scopes
			// are what code generation works on.
			postCompileAndGen = new PostCompileGenerator(builder.getSymbolTableRegistry(), 
					this.mainproject.getName(), device);
			
			boolean gencode = postCompileAndGen.generate(ProjectFiles.getOutputFile(mainproject));
			if(!gencode){
				errMsg = postCompileAndGen.getErrorMessage();
				return false;
			}
		}

		return true;

	}




	/**
	 * Marks the error on the project, keeps it as errMsg and returns false, so a caller can return
	 * the result directly.
	 */
	protected boolean addFatalErrorAndReturn(IProject projectContext, String errMsg) {
		ProjectFiles.markProjectError(projectContext, errMsg);
		this.errMsg = errMsg;
		return false;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setUpdateErrorMarkers(Boolean updateErrorMarkers) {
		this.updateErrorMarkers = updateErrorMarkers;
	}

	public void setSyncFiles(Boolean syncFiles) {
		this.syncFiles = syncFiles;
	}

	public void setWithUi(Boolean withUi) {
		this.withUi = withUi;
	}

	public PostCompileGenerator getPostCompileAndGen() {
		return postCompileAndGen;
	}

	public CompilerData getCompilerData() {
		// Reads the current registry, so it follows a replacement set through setStregistry.
		return this.getStregistry().getOrCreateData(mainproject.getName());
	}

	public ProgramScope getStregistry() {
		return stregistry;
	}

	public void setStregistry(ProgramScope stregistry) {
		this.stregistry = stregistry;
	}

}
