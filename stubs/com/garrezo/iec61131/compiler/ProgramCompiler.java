package com.garrezo.iec61131.compiler;

import java.io.File;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): the compiler of a program as its last code
 * generation left it: the device it generated C code for, and where the code is.
 */
public class ProgramCompiler {
	private final CompilerData data;

	public ProgramCompiler(CompilerData data) {
		this.data = data;
	}

	/** The device the code was generated for; null before code generation. */
	public CompilationResult getResult() {
		return data.getDevice();
	}

	/** The folder of the generated code, where a binary goes too; null before code generation. */
	public File getBaseDir() {
		return data.getOutputFile() == null ? null : data.getOutputFile().getParentFile();
	}

	/** What code generation keeps: the C file. */
	public CompilerData getOptions() {
		return data;
	}
}
