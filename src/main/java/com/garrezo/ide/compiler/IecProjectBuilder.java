package com.garrezo.ide.compiler;

import com.garrezo.ide.ErrorReporter;
import com.garrezo.ide.IdeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 *
 * The IEC classic builder
 */
public class IecProjectBuilder extends IncrementalProjectBuilder {

	public static final String ID = "com.taner.geb.IecCompiler"; //$NON-NLS-1$

	public static final String GENERATE_C_CODE_KEY = "generatecode"; //$NON-NLS-1$

	/**
	 * Shared by all instances, keyed by project name; the last builder that ran for a project
	 * replaces any earlier one.
	 */
	private static Map<String, IecProjectBuilder> builders = new HashMap<String, IecProjectBuilder>();

	private GebBuilder gebBuilder;

	private boolean forceEditorSaveBeforeBuild = true;

	/**
	 * Adds the given builder to the given project
	 * 
	 * @param project
	 */
	public static void addBuilder(IProject project) {
		// Closed projects are skipped, since their description cannot be read.
		if (!project.isOpen()) {
			return;
		}
		IProjectDescription description = null;
		try {
			description = project.getDescription();
		} catch (CoreException e) {
			ErrorReporter.report(e);
			return;
		}
		ICommand[] commands = description.getBuildSpec();

		// The array has one extra slot for this builder, which goes last.
		ICommand[] newCommands = new ICommand[commands.length + 1];

		// Add all existing commands; stop if this builder is already present
		for (int i = 0; i < commands.length; i++) {
			// Returning here leaves the build spec unchanged, so the builder is never added twice.
			if (commands[i].getBuilderName().equals(ID)) {
				// already added to this project
				return;
			}
			newCommands[i] = commands[i];
		}

		// add the new command ID
		ICommand command = description.newCommand();
		command.setBuilderName(ID);
		newCommands[newCommands.length - 1] = command;
		description.setBuildSpec(newCommands);

		try {
			project.setDescription(description, null);
		} catch (CoreException e) {
			ErrorReporter.report(e);
		}

	}

	@Override
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {

		if (forceEditorSaveBeforeBuild) {
			IdeUtil.saveAllEditors();
		}

		// Registered before building so that the entry exists even if the build fails.
		builders.put(getProject().getName(), this);

		gebBuilder = new GebBuilder(getProject());
		gebBuilder.setSyncFiles(true);

		// generatecode "1" asks for the C code, "2" for the C code and the binary, which the
		// hardware launch makes from it
		if (gebBuilder.buildProject(monitor, this) && args.containsKey(GENERATE_C_CODE_KEY)) {
			new GebBuilderWithDeps(getProject()).build(true, monitor);
		}

		// Returning null means no other projects are recorded for delta tracking.
		return null;
	}

	/**
	 * Removes the builder from the given project
	 * 
	 * @param project
	 */
	public static void removeBuilder(IProject project) {

		builders.remove(project.getName());

		if (!project.isOpen()) {
			return;
		}
		IProjectDescription description = null;
		try {
			description = project.getDescription();
		} catch (CoreException e) {
			ErrorReporter.report(e);
			return;
		}
		List<ICommand> nc = new ArrayList<ICommand>();
		for (ICommand command : description.getBuildSpec()) {
			if (!command.getBuilderName().equals(ID))
				nc.add(command);
		}
		description.setBuildSpec(nc.toArray(new ICommand[nc.size()]));
		try {
			project.setDescription(description, null);
		} catch (CoreException e) {
			ErrorReporter.report(e);
		}
	}

	public boolean isSuccess() {
		// False until a build has run on this instance.
		if (this.gebBuilder != null && this.gebBuilder.isSuccess()) {
			return true;
		} else {
			return false;
		}
	}

	public void setForceEditorSaveBeforeBuild(boolean forceEditorSaveBeforeBuild) {
		this.forceEditorSaveBeforeBuild = forceEditorSaveBeforeBuild;
	}

	@Override
	protected void clean(IProgressMonitor monitor) throws CoreException {
		// Only the members of the output folder are deleted; the folder itself is kept.
		IFolder output = getProject().getFolder("output"); //$NON-NLS-1$

		if (output.exists()) {
			// remove files in the output folder
			for (IResource res : output.members()) {
				res.delete(true, null);
			}
		}

	}

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		super.setInitializationData(config, propertyName, data);
	}

	@Override
	protected void startupOnInitialize() {
		super.startupOnInitialize();
		// The compiled scopes live in memory only, so the first build after a start compiles the
		// project again, even when no file changed since the last build.
		forgetLastBuiltState();
	}

}
