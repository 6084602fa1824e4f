package com.garrezo.iec61131;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): a name a source declares, on the
 * 1-based line of its declaration.
 */
public class Symbol {
	private final String name;
	private final int line;

	protected Symbol(String name, int line) {
		this.name = name;
		this.line = line;
	}

	public String getName() {
		return name;
	}

	public int getLine() {
		return line;
	}

	@Override
	public String toString() {
		return name;
	}
}
