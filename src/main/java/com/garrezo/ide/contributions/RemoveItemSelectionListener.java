/*
 * Keeps a remove contribution item in step with its view's selection: on every change it records
 * whether the selection is non-empty, then refreshes the item's widgets.
 */
package com.garrezo.ide.contributions;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class RemoveItemSelectionListener implements ISelectionChangedListener {
	final RemoveGebContributionItem item;

	RemoveItemSelectionListener(RemoveGebContributionItem item) {
		this.item = item;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		this.item.selected = !event.getSelection().isEmpty();
		this.item.refreshItems();
	}
}
