package com.garrezo.iec61131.compiler;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): what a compilation of a project produced.
 */
public class CompileResult {
	private final CompilationResult compilation;

	public CompileResult(CompilationResult compilation) {
		this.compilation = compilation;
	}

	public CompilationResult getCompilation() {
		return compilation;
	}
}
