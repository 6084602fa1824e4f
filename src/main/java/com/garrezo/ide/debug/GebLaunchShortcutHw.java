package com.garrezo.ide.debug;

/**
 * Launch shortcut for hardware mode.
 */
public class GebLaunchShortcutHw extends GebLaunchShortcut2 {

	@Override
	protected boolean isSimulator() {
		return false;
	}
}
