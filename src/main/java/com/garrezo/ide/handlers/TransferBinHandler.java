/*
 * Command handler that launches the hardware launch shortcut on the current IEC 61131-3 project,
 * using the launcher mode "txbin".
 */
package com.garrezo.ide.handlers;

import com.garrezo.ide.debug.GebLaunchShortcutHw;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Handler for the Transfer command. It launches the hardware launch shortcut
 * on the selected project.
 */
public class TransferBinHandler extends ProjectCommandHandler {

	/**
	 * The constructor.
	 */
	public TransferBinHandler() {
		super();
	}

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		final GebLaunchShortcutHw gebLaunchShortcutHw = new GebLaunchShortcutHw();

		final IProject project;

		try {
			project = getSelectedProject(true);
		} catch (final CoreException e) {
			throw new ExecutionException(Messages.TransferBinHandler_ErrorCurProj, e);
		}
		// A null project means getSelectedProject has already told the user why, so the command
		// ends quietly. A CoreException from the nature check is wrapped as an ExecutionException
		// above.
		if (project == null) {
			return null;
		}
		gebLaunchShortcutHw.launch(new StructuredSelection(project), this.mode);
		return null;
	}

	@Override
	protected String getLauncherMode() {
		// Called from the base constructor to fill mode, before this class's own fields are set,
		// so it must not read instance state.
		return "txbin"; //$NON-NLS-1$
	}

}
