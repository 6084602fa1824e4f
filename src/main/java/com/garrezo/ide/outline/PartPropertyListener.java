/*
 * Part property listener that StOutlinePage registers on the editor in createControl and removes
 * in dispose; it takes no action on any event.
 */
package com.garrezo.ide.outline;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

class PartPropertyListener implements IPropertyChangeListener {
	final StOutlinePage outline;

	PartPropertyListener(final StOutlinePage outline) {
		this.outline = outline;
	}

	@Override
	public void propertyChange(final PropertyChangeEvent event) {
	}
}
