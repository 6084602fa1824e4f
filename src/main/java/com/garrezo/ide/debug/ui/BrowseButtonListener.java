/*
 * Forwards clicks on the launch tab's Browse button to its browseProject method, which opens the
 * resource picker.
 */
package com.garrezo.ide.debug.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BrowseButtonListener extends SelectionAdapter {
	final GebLaunchMainTab tab;

	BrowseButtonListener( GebLaunchMainTab tab ) {
		this.tab = tab;
	}

	public void widgetSelected( SelectionEvent e ) {
		tab.browseProject();
	}
}
