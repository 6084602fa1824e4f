package com.garrezo.iec61131.compiler;

import java.net.URI;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): a message of the compiler on a line (1-based) of a source file.
 */
public class CompileError {
	private final URI uri;
	private final int line;
	private final int column;
	private final Severity severity;
	private final String message;

	public CompileError(URI uri, int line, int column, Severity severity, String message) {
		this.uri = uri;
		this.line = line;
		this.column = column;
		this.severity = severity;
		this.message = message;
	}

	public URI getUri() {
		return uri;
	}

	public int getLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}

	public Severity getSeverity() {
		return severity;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return uri + ":" + line + ": " + severity + ": " + message;
	}
}
