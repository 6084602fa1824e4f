package com.garrezo.iec61131;

import java.util.List;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): a statement of a POU body, as its
 * words, literals and operators, on the 1-based line where it begins. A control statement is split at its
 * keywords: IF c THEN, ELSIF c THEN, ELSE, END_IF each make one statement (likewise WHILE, FOR, REPEAT,
 * UNTIL, CASE).
 */
public class Statement {
	private final List<String> tokens;
	private final int line;

	public Statement(List<String> tokens, int line) {
		this.tokens = tokens;
		this.line = line;
	}

	public List<String> getTokens() {
		return tokens;
	}

	public int getLine() {
		return line;
	}

	@Override
	public String toString() {
		return String.join(" ", tokens);
	}
}
