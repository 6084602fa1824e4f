package com.garrezo.ide;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Console colours by message type: 2 is the error stream. The colours are the display's own, so
 * nobody disposes them. Call it on the UI thread.
 */
class ColorUtil {

	/**
	 * Any type other than 2 gets dark blue, including unknown or negative types.
	 */
	static Color getColor(int msgType) {
		return Display.getDefault().getSystemColor(msgType == 2 ? SWT.COLOR_RED : SWT.COLOR_DARK_BLUE);
	}
}
