/*
 * Frees the dialog's image once its shell is disposed; GebMessageDialog registers it only after
 * building that image from OEM bytes.
 */
package com.garrezo.ide.dialogs;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

/**
 * Dispose image when dialog is closed
 *
 */
class ImageDisposeListener implements DisposeListener {
	final GebMessageDialog dialog;

	ImageDisposeListener(GebMessageDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		dialog.image.dispose();
	}
}
