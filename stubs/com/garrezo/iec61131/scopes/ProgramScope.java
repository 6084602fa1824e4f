package com.garrezo.iec61131.scopes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): the scopes of all projects, by project name.
 */
public class ProgramScope {
	private static final ProgramScope instance = new ProgramScope();
	private final Map<String, Scope> scopes = new HashMap<String, Scope>();
	private final List<ScopeListener> listeners = new ArrayList<ScopeListener>();

	public static ProgramScope getInstance() {
		return instance;
	}

	public synchronized void addListener(ScopeListener l) {
		listeners.add(l);
	}

	public synchronized boolean hasScope(String projectName) {
		return scopes.containsKey(projectName);
	}

	/** The project's scope, or null when it was not compiled. */
	public synchronized Scope getScope(String projectName) {
		return scopes.get(projectName);
	}
}
