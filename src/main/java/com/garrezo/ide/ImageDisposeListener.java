/*
 * Disposes the image held by a LicenceProgressDialog when the widget it is registered on is
 * disposed; the dialog registers it on its own shell.
 */
package com.garrezo.ide;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class ImageDisposeListener implements DisposeListener {

	final LicenceProgressDialog dialog;

	ImageDisposeListener(LicenceProgressDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		dialog.image.dispose();
	}
}
