/*
 * Opens the edit dialog for a double-clicked parameter row, but only when exactly one row is
 * selected.
 */
package com.garrezo.ide.debug.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ParametersDoubleClickListener extends MouseAdapter {
	final LaunchParametersTab tab;

	ParametersDoubleClickListener( final LaunchParametersTab tab ) {
		this.tab = tab;
	}

	public void mouseDoubleClick( MouseEvent event ) {
		// The button states are refreshed first so the Edit check sees the current selection.
		tab.updateButtons();
		if ( tab.editButton.isEnabled() ) {
			tab.editParameter();
		}
	}
}
