/*
 * Marks the owning launch tab dirty whenever a watched text or combo changes or a watched button
 * is selected, so the launch dialog refreshes.
 */
package com.garrezo.ide.debug.ui;

import com.garrezo.ide.TextModifyListener;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.SelectionEvent;

class ChangeListener extends TextModifyListener {
	final GebLaunchMainTab tab;

	ChangeListener( GebLaunchMainTab tab ) {
		this.tab = tab;
	}

	@Override
	public void modifyText( ModifyEvent e ) {
		tab.markDirty();
	}

	public void widgetSelected( SelectionEvent e ) {
		tab.markDirty();
	}
}
