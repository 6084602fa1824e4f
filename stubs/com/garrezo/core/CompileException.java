package com.garrezo.core;

/**
 * Stand-in for the maker's com.garrezo.core library (not available): an unchecked compile failure.
 */
public class CompileException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public CompileException(String message) {
		super(message);
	}

	public CompileException(Throwable cause) {
		super(cause);
	}
}
