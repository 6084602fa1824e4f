package com.garrezo.iec61131.dataType;

import java.net.URI;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): FUNCTION_BLOCK ... END_FUNCTION_BLOCK,
 * whose instances keep their variables from one call to the next.
 */
public class FunctionBlockType extends FunctionType {

	public FunctionBlockType(String name, int line, URI file) {
		super(name, line, file, null);
	}
}
