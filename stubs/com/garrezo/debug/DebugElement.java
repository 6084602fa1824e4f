package com.garrezo.debug;

/**
 * Stand-in for the maker's runtime and debugger library (not available): an element of a debugged program.
 */
public abstract class DebugElement {
}
