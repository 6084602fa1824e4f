package com.garrezo.debug;

import org.eclipse.debug.core.model.IProcess;

/**
 * Stand-in for the maker's runtime and debugger library (not available): a debugged launch: the debug link and the
 * process it debugs, in the simulator or on a device.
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

	/** A program run on a device: its process. */
	public void setOptions(LaunchOptions options) {
		this.process = options;
	}

	IProcess getProcess() {
		return process;
	}

	public DebugSession getSession() {
		return session;
	}
}
