package com.garrezo.ide.debug;

/**
 * Launch shortcut for simulator mode.
 */
public class GebLaunchShortcut extends GebLaunchShortcut2{

	@Override
	protected boolean isSimulator() {
		return true;
	}
}
