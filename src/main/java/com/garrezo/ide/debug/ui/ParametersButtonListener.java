/*
 * Routes events from the parameters tab to its actions: a selection on the table refreshes the
 * button states, and a click on Add, Edit or Remove runs the matching tab method, chosen by
 * comparing the event source with the tab's widgets. Text changes only refresh the launch dialog.
 */
package com.garrezo.ide.debug.ui;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ParametersButtonListener extends SelectionAdapter implements ModifyListener {
	final LaunchParametersTab tab;

	ParametersButtonListener( final LaunchParametersTab tab ) {
		this.tab = tab;
	}

	/**
	 * @see ModifyListener#modifyText(ModifyEvent)
	 */
	public void modifyText(ModifyEvent e) {
		tab.updateLaunchConfigurationDialog();
	}

	public void widgetSelected(SelectionEvent e) {
		Object source = e.getSource();
		if (source == tab.parametersViewer.getTable() || (source == tab.parametersViewer)) {
			tab.updateButtons();
		} else if (source == tab.addButton) {
			tab.addParameter();
		} else if (source == tab.editButton) {
			tab.editParameter();
		} else if (source == tab.removeButton) {
			tab.removeParameter();
		}
	}
}
