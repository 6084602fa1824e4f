/*
 * Runnable that sets the enabled state of the view's debugIoVarsControl to the flag fixed at
 * construction when it runs.
 */
package com.garrezo.ide.debug.ui;

class EnableControlTask implements Runnable {
	final IOVariablesView view;
	private final boolean enabled;

	EnableControlTask(IOVariablesView view, boolean enabled) {
		super();
		this.view = view;
		this.enabled = enabled;
	}

	@Override
	public void run() {
		view.debugIoVarsControl.setEnabled(enabled);
	}
}
