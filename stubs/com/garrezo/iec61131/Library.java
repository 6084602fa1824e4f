package com.garrezo.iec61131;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): a library a project can compile with.
 */
public class Library {
	public final String name;

	public Library(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Library && ((Library) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
