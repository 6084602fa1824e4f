package com.garrezo.ide.wizards;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard to implement "import an IEC 61131-3 source file into my project".
 */
public class GebImportFileWizard extends Wizard implements IImportWizard {

	GebImportFileWizardPage mainPage;

	/**
	 * Create and save a new file, as selected in the IEC 61131-3 source file creation page.
	 */
	@Override
	public boolean performFinish() {
		// A null file means creation failed; returning false keeps the wizard open.
		IFile file = mainPage.createNewFile();
		if(file == null) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle(Messages.GebImportFileWizard_FileImpWiz);
		setNeedsProgressMonitor(true);
		// The page is built here rather than in addPages, so it exists before addPages adds it.
		mainPage = new GebImportFileWizardPage(Messages.GebImportFileWizard_SrcImp, selection);
	}

	@Override
	public void addPages() {
		super.addPages();
		addPage(mainPage);
	}

}
