package com.garrezo.iec61131;

import com.garrezo.iec61131.scopes.Scope;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): a name a source declares, on the
 * 1-based line of its declaration.
 */
public class Symbol implements Comparable<Symbol> {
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

	/** The scope the symbol declares, such as a POU's variables; null when it declares none. */
	public Scope getScope() {
		return null;
	}

	/** By name, ignoring case, as IEC 61131-3 names are; then by line. */
	@Override
	public int compareTo(Symbol other) {
		int byName = String.CASE_INSENSITIVE_ORDER.compare(name, other.name);
		return byName != 0 ? byName : Integer.compare(line, other.line);
	}

	@Override
	public String toString() {
		return name;
	}
}
