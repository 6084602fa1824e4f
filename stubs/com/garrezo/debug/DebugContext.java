package com.garrezo.debug;

import java.io.PrintWriter;

import com.garrezo.util.Log;

/**
 * Stand-in for the maker's runtime and debugger library (not available): the debugger's trace, and the IDE end of the
 * debug link to a running program: commands and input values go to the program over it, and it keeps the variable
 * values that came last.
 */
public class DebugContext {
	private volatile PrintWriter link;
	private volatile VariableValue current;

	public static void trace(Object... parts) {
		StringBuilder sb = new StringBuilder("TRACE ");
		for (Object p : parts)
			sb.append(p);
		Log.debug(sb);
	}

	void setLink(PrintWriter link) {
		this.link = link;
	}

	/** Sends one line to the program; nothing when not connected. */
	void send(String line) {
		PrintWriter w = link;
		if (w != null)
			w.println(line);
	}

	/** Sets an input of the running program, an address such as %IX0.0, from its next cycle on. */
	public void setInput(String address, String value) {
		send("set " + address + " " + value);
	}

	/** The variable values that came last; null before the first. */
	public VariableValue getCurrentValue() {
		return current;
	}

	void setCurrentValue(VariableValue value) {
		current = value;
	}
}
