package com.garrezo.ide.handlers;

import com.garrezo.ide.GebPlugin;
import com.garrezo.ide.IdeUtil;
import com.garrezo.ide.compiler.GebBuilderWithDeps;
import com.garrezo.ide.preferences.GebIdePreferences;
import com.garrezo.iec61131.compiler.CompilerData;
import com.garrezo.iec61131.scopes.ProgramScope;

import java.text.MessageFormat;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;

/**
 * General command class for a project related command
 */
public abstract class ProjectCommandHandler extends AbstractHandler {



	public static final String GENERATEC_COMMAND_ID = "com.garrezo.ide.commands.generateCcc"; //$NON-NLS-1$
	public static final String TRANSFER_COMMAND_ID = "com.garrezo.ide.commands.transferBin"; //$NON-NLS-1$
	public static final String GENERATEBIN_COMMAND_ID = "com.garrezo.ide.commands.generateBin"; //$NON-NLS-1$

	/**
	 * The mode that this handler use when it opens the launcher
	 */
	protected final String mode; // The different launcher modes which are used.
	// see getLauncherMode() for more info.

	private final GebIdePreferences preferences = new GebIdePreferences();

	/**
	 * Constructor, it sets the mode for this handler.
	 */
	public ProjectCommandHandler() {
		// Calls an abstract method during construction; subclasses must not depend on their own
		// fields in getLauncherMode.
		this.mode = getLauncherMode();
	}

	/**
	 * Implemented in the sub-classes to provide the launcher mode used by this
	 * handler.
	 *
	 * @return the launcher mode used in the handler.
	 */
	protected abstract String getLauncherMode();

	/**
	 * Gets the project where the action will be applied to. The current project
	 * must be open and of IEC 61131-3 type, otherwise a message is shown and
	 * null is returned.
	 *
	 * @param showMessage unused
	 * @return the project where the action will be applied to.
	 * @throws CoreException if the project nature cannot be checked
	 */
	protected IProject getSelectedProject(final boolean showMessage) throws CoreException {
		// Returns a project only when it is accessible and has the IEC nature; in every other case
		// a message is shown and null returned, whatever showMessage is.
		IProject tempProject;
		tempProject = IdeUtil.getCurrentProject();
		if (tempProject != null && tempProject.isAccessible()) {
			if (!tempProject.hasNature("com.garrezo.ide.IecNature")) { //$NON-NLS-1$
				IdeUtil.showMessageOnUi("Error: no project selected", "Select a project of IEC 61131-3 type to work", //$NON-NLS-1$
						MessageFormat.format("Project ''{0}'' is not apt", tempProject.getName())); //$NON-NLS-1$
				return null;
			}
			return tempProject;
		} else {
			IdeUtil.showMessageOnUi("Error: No opened project selected or file being edited", //$NON-NLS-1$
					"Select a project or open a file", //$NON-NLS-1$
					"Don't know which project you want to work with..."); //$NON-NLS-1$
			return null;
		}
	}

	protected ProgramScope getStRegistry() {
		return GebPlugin.getIdeManager().getScopes();
	}

	/**
	 * Build and generate C for a given project.
	 *
	 * @param project           the project where the C is created.
	 * @param showSuccessDialog to show a dialog when the C code was created
	 * @return true if compiled correctly
	 */
	protected boolean buildAndGenerateC(final IProject project, final boolean showSuccessDialog)
			throws ExecutionException {
		final GebBuilderWithDeps builder = new GebBuilderWithDeps(project);
		builder.setStregistry(getStRegistry());
		boolean ok = true;
		try {

			// Editors are saved first so the build sees the current text, not the last saved copy.
			IdeUtil.saveAllEditors();

			// The result of build drives both branches; a CoreException skips them and becomes an
			// ExecutionException.
			ok = builder.build(true, null);


			if (ok) {
				// The output folder is refreshed only one level deep, so the workspace sees the
				// new file without a full tree walk.
				refreshOutputFolder(project);

				// This flag gates only the success dialog; the error dialog always shows.
				if (showSuccessDialog) {
					final MessageDialogWithToggle mdtog = MessageDialogWithToggle.openInformation(IdeUtil.getActiveShell(),
							"Success", MessageFormat.format("C Code created: ''{0}''", builder.getPostCompileAndGen().getOutputFile()), //$NON-NLS-1$
							"Don't show me again this message", false, null, null); //$NON-NLS-1$
					// Ticking the toggle turns off the success message preference; it is never
					// turned back on here.
					if (mdtog.getToggleState()) {
						this.preferences.setPrefOkMessageForGenerateC(false);
					}
				}

				IdeUtil.printMsgLine(MessageFormat.format("C code generated: {0} ({1} bytes)", //$NON-NLS-1$
						builder.getPostCompileAndGen().getOutputFile(), builder.getPostCompileAndGen().getOutputSize()));

			} else {
				IdeUtil.showMessageOnUi("Errors compiling or generating C code", "Compiler finished with some errors",
						builder.getErrMsg());

				IdeUtil.printErrLine("Errors in C code generation : " + builder.getErrMsg());
			}
		} catch (final CoreException e) {
			throw new ExecutionException("error in compiler", e);
		}

		return ok;
	}

	protected void refreshOutputFolder(final IProject project) {
		try {
			final IFolder outputFolder = project.getFolder("output"); //$NON-NLS-1$
			outputFolder.refreshLocal(IResource.DEPTH_ONE, null);
		} catch (final CoreException e) {
			IdeUtil.logErrorWithCause("Error syncing", e); //$NON-NLS-1$
		}
	}

	protected CompilerData getCompilerData(final IProject project) {
		final ProgramScope registry = getStRegistry();

		// A null project looks up the registry under the empty name.
		return registry.getOrCreateData(project == null ? "" : project.getName()); //$NON-NLS-1$
	}


}
