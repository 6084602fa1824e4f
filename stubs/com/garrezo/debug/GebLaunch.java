package com.garrezo.debug;

import org.eclipse.debug.core.model.IProcess;

/**
 * Stand-in for the maker's runtime and debugger library (not available): a debugged launch: the debug link and the
 * process it debugs.
 */
public class GebLaunch {
	private final DebugSession session;
	private IProcess process;

	public GebLaunch(DebugSession session) {
		this.session = session;
	}

	public void setProcess(InterpreterProcess process) {
		this.process = process;
	}

	IProcess getProcess() {
		return process;
	}

	public DebugSession getSession() {
		return session;
	}
}
