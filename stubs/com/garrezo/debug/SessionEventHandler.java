package com.garrezo.debug;

import java.io.IOException;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;

/**
 * Stand-in for the maker's runtime and debugger library (not available): connects the debug target to a running
 * program and turns the program's events into the target's state and the IDE's debug events.
 */
public class SessionEventHandler extends DebugClient {
	private DebugElement target;

	public SessionEventHandler(DebugSession session) {
		super(session);
	}

	public void setTarget(DebugElement target) {
		this.target = target;
	}

	/** Connects to the program, then the target gives it the breakpoints and starts it. */
	public void setConnection(ConnectionInfo info) {
		try {
			session.connect(info);
			target.connected(session);
		} catch (IOException e) {
			target.logError("Cannot connect the debugger to " + info + ": " + e.getMessage());
			target.ended();
		}
	}

	/** One event line of the program. */
	void handle(String line) {
		String[] w = line.split(" ", 3);
		switch (w[0]) {
		case "vars":
			session.setCurrentValue(new VariableValue(Long.parseLong(w[1]), w.length > 2 ? w[2] : "", target.scope()));
			DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] { new DebugEvent(this, DebugEvent.MODEL_SPECIFIC, 1) });
			break;
		case "suspended":
			String[] at = w[2].split(" ");
			target.suspended(w[1], at[0], Integer.parseInt(at[1]));
			break;
		case "resumed":
			target.resumed(w[1]);
			break;
		case "terminated":
			target.ended();
			break;
		}
	}
}
