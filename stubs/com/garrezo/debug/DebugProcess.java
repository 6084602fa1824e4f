package com.garrezo.debug;

/**
 * Stand-in for the maker's runtime and debugger library (not available): a running program.
 */
public abstract class DebugProcess {
}
