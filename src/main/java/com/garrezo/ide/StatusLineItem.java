/*
 * Status line contribution item that adds no behaviour of its own: both constructors and fill
 * delegate to StatusLineContributionItem.
 */
package com.garrezo.ide;

import org.eclipse.jface.action.StatusLineContributionItem;
import org.eclipse.swt.widgets.Composite;

public class StatusLineItem extends StatusLineContributionItem {

	public StatusLineItem(String id) {
		super(id);
	}

	public StatusLineItem(String id, int charWidth) {
		super(id, charWidth);
	}

	@Override
	public void fill(Composite parent) {
		super.fill(parent);
	}
}
