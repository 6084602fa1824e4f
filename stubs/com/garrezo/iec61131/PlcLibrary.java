package com.garrezo.iec61131;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): an optional library of a device, as its device file names it.
 */
public class PlcLibrary extends Library implements Comparable<PlcLibrary> {
	public final String details;

	public PlcLibrary(String name, String details) {
		super(name);
		this.details = details;
	}

	public PlcLibrary getReference() {
		return this;
	}

	@Override
	public int compareTo(PlcLibrary o) {
		return name.compareTo(o.name);
	}
}
