package com.garrezo.debug;

/**
 * Stand-in for the maker's runtime and debugger library (not available): where a program's output and errors go.
 */
public class ConsoleStreamBase {
	private final Appendable output;

	protected ConsoleStreamBase(Appendable output, Appendable error) {
		this.output = output;
	}

	public Appendable getOutput() {
		return output;
	}
}
