package com.garrezo.iec61131.compiler;

import java.io.File;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): what code generation keeps for a
 * project: the device and the generated file.
 */
public class CompilerData {
	private File outputFile;
	private String outputDirectory = "";
	private CompilationResult device;

	/** The generated C file; null before generation. */
	public void setOutputFile(File outputFile) {
		this.outputFile = outputFile;
	}

	public File getOutputFile() {
		return outputFile;
	}

	public void setOutputDirectory(String outputDirectory) {
		this.outputDirectory = outputDirectory;
	}

	public void setDevice(CompilationResult device) {
		this.device = device;
	}

	public CompilationResult getDevice() {
		return device;
	}
}
