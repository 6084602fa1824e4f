/*
 * Forwards each resize of the control it listens to to the view's resizeControl.
 */
package com.garrezo.ide.debug.ui;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class ViewResizeAdapter extends ControlAdapter {
	final IOVariablesView view;

	ViewResizeAdapter(IOVariablesView view) {
		this.view = view;
	}

	public void controlResized(ControlEvent e) {
		view.resizeControl();
	}
}
