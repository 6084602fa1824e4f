package com.garrezo.iec61131.scopes;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): told of compiled projects.
 */
public interface ScopeListener {

	/** The project's new scope is in the registry. */
	void notifyProjectCompiled(String projectName);
}
