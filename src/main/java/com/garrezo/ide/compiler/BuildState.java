package com.garrezo.ide.compiler;

/**
 *
 * The state of a build.
 *
 */
public enum BuildState {
	/**
	 * Only NON_STARTED to BUILDING to DONE or CANCELLED is set by GebBuilder; a build stopped by
	 * the progress monitor stays BUILDING.
	 */
	NON_STARTED, BUILDING, CANCELLED, DONE
}
