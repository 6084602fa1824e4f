package com.garrezo.util;

/**
 * Stand-in for the maker's com.garrezo.util library (not available): time since construction.
 */
public class Stopwatch {
	private final long start = System.currentTimeMillis();

	public long elapsedSeconds() {
		return (System.currentTimeMillis() - start) / 1000;
	}

	@Override
	public String toString() {
		return (System.currentTimeMillis() - start) + " ms";
	}
}
