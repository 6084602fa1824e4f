package com.garrezo.iec61131.compiler;

import java.nio.charset.Charset;

import com.garrezo.iec61131.scopes.ProgramScope;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): compiles the sources of a project into its scope.
 */
public class SourceCompiler {
	public CompileResult result;
	private final ProgramScope scopes;
	private final String projectName;
	private final Charset charset;

	public SourceCompiler(ProgramScope scopes, String projectName, Charset charset) {
		this.scopes = scopes;
		this.projectName = projectName;
		this.charset = charset;
	}

	public boolean compile() {
		throw new UnsupportedOperationException("No IEC compiler in this build: cannot compile " + projectName);
	}
}
