package com.garrezo.core;

/**
 * Stand-in for the maker's com.garrezo.core library (not available): an unchecked failure after which the IDE cannot
 * go on.
 */
public class FatalException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
