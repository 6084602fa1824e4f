package com.garrezo.iec61131.scopes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.garrezo.iec61131.compiler.CompilerData;
import com.garrezo.iec61131.compiler.ProgramCompiler;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): the scopes of all projects, by project name.
 */
public class ProgramScope {
	private static final ProgramScope instance = new ProgramScope();
	private final Map<String, Scope> scopes = new HashMap<String, Scope>();
	private final Map<String, CompilerData> data = new HashMap<String, CompilerData>();
	private final List<ScopeListener> listeners = new ArrayList<ScopeListener>();

	public static ProgramScope getInstance() {
		return instance;
	}

	public synchronized void addListener(ScopeListener l) {
		listeners.add(l);
	}

	public synchronized void removeListener(ScopeListener l) {
		listeners.remove(l);
	}

	public synchronized boolean hasScope(String projectName) {
		return scopes.containsKey(projectName);
	}

	/** The project's scope, or null when it was not compiled. */
	public synchronized Scope getScope(String projectName) {
		return scopes.get(projectName);
	}

	/** The compiled project that holds a program; programs are compiled and run by project, so the name is the project's. */
	public Scope findProgram(String programName) {
		return getScope(programName);
	}

	/** Puts a project's new scope in place of its old one and tells the listeners. */
	public void setScope(String projectName, Scope scope) {
		List<ScopeListener> told;
		synchronized (this) {
			scopes.put(projectName, scope);
			told = new ArrayList<ScopeListener>(listeners);
		}
		for (ScopeListener l : told)
			l.notifyProjectCompiled(projectName);
	}

	/** What code generation keeps for the project. */
	public synchronized CompilerData getOrCreateData(String projectName) {
		return data.computeIfAbsent(projectName, n -> new CompilerData());
	}

	/** The compiler of a program as the project's code generation left it; programs are compiled by project. */
	public ProgramCompiler getCompiler(String programName) {
		return new ProgramCompiler(getOrCreateData(programName));
	}
}
