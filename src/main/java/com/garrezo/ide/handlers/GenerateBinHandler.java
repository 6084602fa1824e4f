/*
 * Builds bin files for the selected project by launching it through GebLaunchShortcutHw with the
 * handler's mode; no selection does nothing, and a lookup failure becomes an ExecutionException.
 */
package com.garrezo.ide.handlers;

import com.garrezo.ide.debug.GebLaunchShortcutHw;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Menu command for building bin files. 
 */
public class GenerateBinHandler extends ProjectCommandHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {

		GebLaunchShortcutHw gls = new GebLaunchShortcutHw();
		IProject project;

		try {
			project = getSelectedProject(true);
		} catch (CoreException e) {
			throw new ExecutionException(Messages.GenerateBinHandler_ErrorCurProj, e); 
		}

		if (project == null) {
			return null;
		}

		// The project is wrapped in a StructuredSelection because the shortcut's launch takes a
		// selection.
		gls.launch(new StructuredSelection(project), this.mode);

		return null;
	}

	@Override
	protected String getLauncherMode() {
		return "genbin"; //$NON-NLS-1$
	}
}
