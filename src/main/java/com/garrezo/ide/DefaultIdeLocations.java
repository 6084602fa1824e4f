/*
 * Immutable IdeLocations value built by IdeUtil.getInstallInfo, which works out the install and
 * devices directories and the running and standalone flags before passing them in. Each getter
 * returns its stored value unchanged, and no data directory is kept, so getDataDir gives null.
 */
package com.garrezo.ide;

import java.io.File;

import com.garrezo.core.IdeLocations;

class DefaultIdeLocations implements IdeLocations {
	private final File installDir;
	private final File devicesDir;
	/**
	 * Whether the platform was running when the locations were computed.
	 */
	private final boolean running;
	private final boolean standalone;

	DefaultIdeLocations(File installDir, File devicesDir, boolean running, boolean standalone) {
		this.installDir = installDir;
		this.devicesDir = devicesDir;
		this.running = running;
		this.standalone = standalone;
	}

	/* (non-Javadoc)
	 * @see com.garrezo.core.IdeLocations#getInstallDir()
	 */
	@Override
	public File getInstallDir() {
		return installDir;
	}
	
	/* (non-Javadoc)
	 * @see com.garrezo.core.IdeLocations#getDevicesDir()
	 */
	@Override
	public File getDevicesDir() {
		return devicesDir;
	}

	/* (non-Javadoc)
	 * @see com.garrezo.core.IdeLocations#getDataDir()
	 */
	@Override
	public File getDataDir() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.garrezo.core.IdeLocations#isRunning()
	 */
	@Override
	public boolean isRunning() {
		return running;
	}

	/* (non-Javadoc)
	 * @see com.garrezo.core.IdeLocations#isStandalone()
	 */
	@Override
	public boolean isStandalone() {
		return standalone;
	}

	
}
