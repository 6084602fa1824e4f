package com.garrezo.iec61131.dataType;

import java.net.URI;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): PROGRAM ... END_PROGRAM, run once
 * in each cycle of the PLC.
 */
public class ProgramType extends FunctionBlockType {

	public ProgramType(String name, int line, URI file) {
		super(name, line, file);
	}
}
