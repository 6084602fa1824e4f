package com.garrezo.iec61131.dataType;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): the entry of a POU with a graphical body.
 */
public class DataTypeEntry {
	public final Definition definition;

	public DataTypeEntry(Object pou) {
		definition = new Definition(pou);
	}

	public static class Definition {
		public final Object pou;

		Definition(Object pou) {
			this.pou = pou;
		}
	}
}
