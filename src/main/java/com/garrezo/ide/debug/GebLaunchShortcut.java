/*
 * Launch shortcut for the simulator, chosen by isSimulator returning true.
 */
package com.garrezo.ide.debug;

public class GebLaunchShortcut extends AbstractGebLaunchShortcut{

	@Override
	protected boolean isSimulator() {
		return true;
	}
}
