package com.garrezo.debug;

/**
 * Stand-in for the maker's runtime and debugger library (not available): the event handler of a program the simulator
 * runs.
 */
public class ProcessEventHandler extends SessionEventHandler {

	public ProcessEventHandler(DebugSession session) {
		super(session);
	}
}
