/*
 * Queued by IdeUtil.setWindowTitle; sets the title on the shell of the window active at run time.
 */
package com.garrezo.ide;

import org.eclipse.ui.PlatformUI;

class SetWindowTitleTask implements Runnable {

	private final String title;

	SetWindowTitleTask(String title) {
		this.title = title;
	}

	@Override
	public void run() {
    	PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().setText(title);
	}

}
