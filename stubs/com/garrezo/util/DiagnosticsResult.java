package com.garrezo.util;

/**
 * Stand-in for the maker's com.garrezo.util library (not available): a report and the problems found
 * while writing it.
 */
public class DiagnosticsResult<P, T> {
	public final P problems;
	public final T text;

	private DiagnosticsResult(P problems, T text) {
		this.problems = problems;
		this.text = text;
	}

	public static <P, T> DiagnosticsResult<P, T> of(P problems, T text) {
		return new DiagnosticsResult<P, T>(problems, text);
	}
}
