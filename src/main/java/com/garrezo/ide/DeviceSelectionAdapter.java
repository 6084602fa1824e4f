package com.garrezo.ide;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the details and libraries of the device picked in the project properties.
 */
class DeviceSelectionAdapter extends SelectionAdapter {
	final ProjectPropertiesPage page;

	DeviceSelectionAdapter(ProjectPropertiesPage page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Every selection rebuilds the page's device details; the event itself is not read.
		page.updateFromNewDevice();
	}
}
