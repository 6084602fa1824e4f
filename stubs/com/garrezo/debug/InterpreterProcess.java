package com.garrezo.debug;

import org.eclipse.debug.core.ILaunch;

/**
 * Stand-in for the maker's runtime and debugger library (not available): a program the simulator runs, as a process
 * of its launch.
 */
public class InterpreterProcess extends DebugProcess {
	private final InterpreterRunner runner;
	private final Thread thread;
	private final DebugSession channel = new DebugSession();
	private ConnectionInfo connection;

	public InterpreterProcess(ILaunch launch, InterpreterRunner runner, boolean withDebugger, Thread thread) {
		super(launch, "IEC 61131-3 simulator" + (withDebugger ? " (debug)" : ""));
		this.runner = runner;
		this.thread = thread;
	}

	public InterpreterRunner getRuntime() {
		return runner;
	}

	/** The debugger's end of the link to the program. */
	public DebugSession getChannel() {
		return channel;
	}

	/** Where the program's debugger listens. */
	public ConnectionInfo getRequest() {
		return connection;
	}

	public void setConnection(ConnectionInfo connection) {
		this.connection = connection;
	}

	@Override
	public boolean canTerminate() {
		return !isTerminated();
	}

	@Override
	public void terminate() {
		runner.terminate();
		thread.interrupt();
	}
}
