/*
 * Launch shortcut for hardware targets, chosen by isSimulator returning false.
 */
package com.garrezo.ide.debug;

public class GebLaunchShortcutHw extends AbstractGebLaunchShortcut {

	@Override
	protected boolean isSimulator() {
		return false;
	}
}
