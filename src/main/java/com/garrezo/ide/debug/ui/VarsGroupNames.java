package com.garrezo.ide.debug.ui;

/**
 * The titles of the four groups of AT variables, in the order VarsGroups creates them.
 */
class VarsGroupNames {
	/**
	 * Index follows group creation order, so reordering these renames the groups.
	 */
	static final String[] names = { "Digital inputs", "Analog inputs", "Digital outputs", "Analog outputs" };
}
