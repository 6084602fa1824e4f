package com.garrezo.ide.wizards;

import com.garrezo.core.CompileException;
import com.garrezo.ide.IdeUtil;
import com.garrezo.ide.ProjectPropertiesPage;
import com.garrezo.iec61131.compiler.CompilationResult;
import com.garrezo.iec61131.compiler.DeviceRegistry;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

/**
 * Wizard to create a project containing an IEC 61131-3 program; basically just the Eclipse new
 * project wizard with an extra "this is a PLC project" annotation.
 */
public class GebNewProjectWizard extends BasicNewProjectResourceWizard implements INewWizard {

	@Override
	public boolean performFinish() {
		// The base wizard creates the project first; the nature is added only afterwards, to the
		// project it made.
		boolean ret = super.performFinish();
		// A failed creation leaves no project: the base wizard has shown why, and stays open.
		if (!ret) {
			return false;
		}

		IProject proj = getNewProject();

		try {
			addIecNatureToProject(proj);
		} catch (RuntimeException e) {
			// Any runtime failure while adding the nature, including the wrapped CompileException,
			// is handed to the fatal-error path instead of being returned as false.
			IdeUtil.closeOnFatalError(e);
		}

		return ret;
	}

	/**
	 * Add the IEC nature to an existing Eclipse project.
	 * @param proj the existing project
	 */
	public static void addIecNatureToProject(IProject proj) {
		try {
			IProjectDescription desc = proj.getDescription();
			String[] existing = desc.getNatureIds();
			// Grows the nature array by one and appends, so existing natures keep their order.
			// Adding twice to the same project yields a duplicate entry.
			String[] newNatures = new String[existing.length + 1];
			System.arraycopy(existing, 0, newNatures, 0, existing.length);
			newNatures[existing.length] = "com.garrezo.ide.IecNature"; //$NON-NLS-1$
			desc.setNatureIds(newNatures);
			proj.setDescription(desc, null);

			//set default device and libraries from the device registry
			CompilationResult cr = DeviceRegistry.getInstance().getDefaultDevice();
			// Device and libraries are saved only when the registry defaults are valid; otherwise
			// the project keeps the nature with no device set.
			if(CompilationResult.isValid(cr)) {
				ProjectPropertiesPage.saveDeviceAndLibraries(proj, cr.getName(), null);
			}
		} catch(Exception e) {
			// All failures, checked or not, surface as the unchecked CompileException.
			throw new CompileException(e);
		}
	}

	/**
	 * Validate the user's chosen project name against a regex. Returns null if ok, otherwise a
	 * description of the problem.
	 */
	public static String checkGoodName(String name) {
		// The whole name must match, so an empty name, spaces or dots are rejected; for example
		// "my-plc_1" passes and "my plc" does not.
		if(!name.matches("[a-zA-Z0-9_-]+")) { //$NON-NLS-1$
			return Messages.GebNewProjectWizard_OnlyAlphanumeric;
		} else {
			return null;
		}
	}
}
