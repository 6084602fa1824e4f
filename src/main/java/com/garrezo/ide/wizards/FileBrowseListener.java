/*
 * Handles the browse button on the file-selection page: it opens a native open-file dialog
 * filtered to XML files, then puts the chosen path into the page's text box and the wizard's file,
 * and refreshes the wizard's buttons.
 */
package com.garrezo.ide.wizards;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.FileDialog;

class FileBrowseListener implements SelectionListener {

	private final Button button;
	final SelectPlcopenFileWizardPage page;


	FileBrowseListener(SelectPlcopenFileWizardPage page, Button button) {
		
		this.page = page;
		this.button = button;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		FileDialog dlg = new FileDialog(button.getShell(), SWT.OPEN); 
		dlg.setText(Messages.SelectPlcopenFileWizardPage_SelFileXml); 
		dlg.setFilterExtensions(new String[]{"*.xml"}); 
		String filePath = dlg.open();
		// A null path means the dialog was cancelled, so the page and wizard stay unchanged.
		if (filePath == null) 
		{
			return;
		}

		// Setting the box's text also fires the page's modify listener, which updates the wizard
		// from the same path.
		page.fileText.setText(filePath);
		page.wizard.setFile( new File(filePath));
				
		page.getWizard().getContainer().updateButtons();
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		// Default selection, such as pressing Enter on the button, behaves like a click.
		widgetSelected(e);
	}


}
