package com.garrezo.debug;

/**
 * Stand-in for the maker's runtime and debugger library (not available): the IDE end of a debugger, the source of the
 * events (MODEL_SPECIFIC, detail 1) that bring a running program's variable values.
 */
public class DebugClient {
	protected final DebugSession session;

	protected DebugClient(DebugSession session) {
		this.session = session;
	}

	public DebugContext getDebugContext() {
		return session;
	}

	/** The link keeps the values that came last. */
	public DebugContext getVariables() {
		return session;
	}
}
