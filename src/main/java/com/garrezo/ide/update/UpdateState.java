package com.garrezo.ide.update;

/** state of UpdateProcess. See also UpdaterState for updater process state. */
public enum UpdateState
{
	/** initial */
	NOT_STARTED, DOWNLOADING, DONE
}
