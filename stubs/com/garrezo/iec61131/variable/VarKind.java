package com.garrezo.iec61131.variable;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): the section that declares a
 * variable (VAR, VAR_INPUT, ...); UNUSED is no section: a variable the I/O view shows by its address only.
 */
public enum VarKind {
	VAR, INPUT, OUTPUT, IN_OUT, TEMP, GLOBAL, EXTERNAL, UNUSED;

	/** The kind of the variables of a section keyword such as VAR_IN_OUT. */
	public static VarKind ofSection(String keyword) {
		return keyword.equals("VAR") ? VAR : valueOf(keyword.substring("VAR_".length()));
	}
}
