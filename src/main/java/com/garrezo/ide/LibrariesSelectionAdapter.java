package com.garrezo.ide;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Takes a library check box of the project properties into the excluded libraries.
 */
class LibrariesSelectionAdapter extends SelectionAdapter {
	final ProjectPropertiesPage page;

	LibrariesSelectionAdapter(ProjectPropertiesPage page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Every check box change reapplies the whole selection; the event is not read.
		page.updateLibrariesSelection();
	}
}
