package com.garrezo.iec61131.compiler;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available).
 */
public enum Severity {
	ERROR, WARNING
}
