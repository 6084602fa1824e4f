package com.garrezo.ide.update;

/** state of UpdateProcess. See also UpdateState2 for updater process state. */
public enum UpdateState
{
	/** initial */
	NOT_STARTED, DOWNLOADING, DONE
}
