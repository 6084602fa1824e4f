/*
 * Runs the remove item's handler whenever its toolbar button is pressed, mirroring the menu
 * entry's listener.
 */
package com.garrezo.ide.contributions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveToolItemListener extends SelectionAdapter {
	final RemoveGebContributionItem item;

	RemoveToolItemListener(RemoveGebContributionItem item) {
		this.item = item;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		this.item.runHandler();
	}
}
