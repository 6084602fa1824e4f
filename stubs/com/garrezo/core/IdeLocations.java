package com.garrezo.core;

import java.io.File;

/**
 * Stand-in for the maker's com.garrezo.core library (not available): where the IDE is installed.
 */
public interface IdeLocations {
	File getInstallDir();

	File getDevicesDir();

	File getDataDir();

	boolean isRunning();

	boolean isStandalone();
}
