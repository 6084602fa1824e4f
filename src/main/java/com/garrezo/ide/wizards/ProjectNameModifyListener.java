/*
 * Reruns the import page's name validation on each edit of the project name field, refreshing its
 * status text and buttons.
 */
package com.garrezo.ide.wizards;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class ProjectNameModifyListener implements ModifyListener {
	final PlcOpenImportWizardPage page;

	ProjectNameModifyListener(PlcOpenImportWizardPage page) {
		this.page = page;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		page.validateName();
	}
}
