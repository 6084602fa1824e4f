package com.garrezo.debug;

/**
 * Stand-in for the maker's runtime and debugger library (not available): where a program's output and errors go.
 */
public class ConsoleStreamBase {
	private final Appendable output;
	private final Appendable error;

	protected ConsoleStreamBase(Appendable output, Appendable error) {
		this.output = output;
		this.error = error;
	}

	public Appendable getOutput() {
		return output;
	}

	public Appendable getError() {
		return error;
	}
}
