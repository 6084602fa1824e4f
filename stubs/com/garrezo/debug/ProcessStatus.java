package com.garrezo.debug;

/**
 * Stand-in for the maker's runtime and debugger library (not available): the state of a running program.
 */
public enum ProcessStatus {
	/** Not yet ready for a debugger. */
	STARTING, RUNNING, SUSPENDED, TERMINATED
}
