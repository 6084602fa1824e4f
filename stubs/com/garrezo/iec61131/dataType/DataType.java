package com.garrezo.iec61131.dataType;

import com.garrezo.iec61131.Symbol;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): a named type of a project.
 */
public class DataType extends Symbol {

	protected DataType(String name, int line) {
		super(name, line);
	}
}
