/*
 * Runs the remove item's handler whenever its menu entry is chosen, the same path the toolbar
 * button takes.
 */
package com.garrezo.ide.contributions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveMenuItemListener extends SelectionAdapter {
	final RemoveGebContributionItem item;

	RemoveMenuItemListener(RemoveGebContributionItem item) {
		this.item = item;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		this.item.runHandler();
	}
}
