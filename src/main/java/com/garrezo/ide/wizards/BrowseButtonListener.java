/*
 * Opens a save dialog filtered to XML files when the export page's browse button is pressed, and
 * copies the chosen path into the page's target file field.
 */
package com.garrezo.ide.wizards;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.FileDialog;

class BrowseButtonListener implements SelectionListener {
	final ExportPlcopenWizardPage page;
	private final Button browseButton;


	BrowseButtonListener(ExportPlcopenWizardPage page, Button browseButton) {
		this.page = page;
		this.browseButton = browseButton;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		FileDialog fileDialog = new FileDialog(browseButton.getShell(), SWT.SAVE);
		fileDialog.setText(Messages.ExportPlcopenWizardPage_SelTgtFile);
		fileDialog.setFilterExtensions(new String[]{"*.xml"}); //$NON-NLS-1$
		fileDialog.setOverwrite(true);
		// open() returns null when the dialog is cancelled, and the field is then left as it was.
		String selected = fileDialog.open();
		if(selected == null) {
			return;
		}
		page.targetFileText.setText(selected);
		// Makes the wizard ask isPageComplete again, so Finish follows the new target.
		page.getWizard().getContainer().updateButtons();
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		// A default selection, such as pressing Enter on the button, behaves like a click.
		widgetSelected(e);
	}
}
