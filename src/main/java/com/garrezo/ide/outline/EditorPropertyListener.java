/*
 * Editor property listener that StOutlinePage adds in createControl and removes in dispose; it
 * takes no action on any event.
 */
package com.garrezo.ide.outline;

import org.eclipse.ui.IPropertyListener;

class EditorPropertyListener implements IPropertyListener {
	final StOutlinePage outline;

	EditorPropertyListener(final StOutlinePage outline) {
		this.outline = outline;
	}

	@Override
	public void propertyChanged(final Object source, final int propId) {
	}
}
