package com.garrezo.iec61131.compiler;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): names of generated files.
 */
public class NameUtils {

	/** The C file generated for a project. */
	public static String getOutputFileName(String projectName) {
		return projectName + ".c";
	}
}
