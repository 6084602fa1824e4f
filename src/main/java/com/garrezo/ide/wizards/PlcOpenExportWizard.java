package com.garrezo.ide.wizards;

import com.garrezo.ide.IdeUtil;
import com.garrezo.plcopen.POProject;

import java.io.File;
import java.io.FileOutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * This is a wizard that allows exporting PLC Open XML files from existing projects.
 */
public class PlcOpenExportWizard extends Wizard implements IExportWizard {

	/**
	 * Main page. Exports the selected project and asks for the target file.
	 */
	private ExportPlcopenWizardPage exportPage;

	/**
	 * The project selected in the workbench, to be exported.
	 */
	private IProject selectedProject;

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		selectedProject = IdeUtil.getProjectFromSelection(selection);
	}

	@Override
	public boolean performFinish() {
		boolean ret = true;
		POProject poProject = exportPage.getExporter().getPoProject();

		File targetFile = exportPage.getTargetFile();

		try (FileOutputStream fos = new FileOutputStream(targetFile)) {
			ret = POProject.save(fos, poProject);
		} catch (Exception e) {
			IdeUtil.logAndShowError(Messages.PlcOpenExportWizard_Error, Messages.PlcOpenExportWizard_CoudntExp, e);
			ret = false;
		}

		return ret;
	}

	@Override
	public void addPages() {
		setWindowTitle(Messages.PlcOpenExportWizard_Export);
		// Without a selected project no page is added and only a message is shown.
		if(selectedProject == null) {
			IdeUtil.showMessageOnUi(Messages.PlcOpenExportWizard_Export, Messages.PlcOpenExportWizard_NotSel,
					Messages.PlcOpenExportWizard_MustSel);
		} else {
			exportPage = new ExportPlcopenWizardPage(selectedProject);
			addPage(exportPage);
		}
	}

}
