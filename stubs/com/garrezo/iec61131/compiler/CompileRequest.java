package com.garrezo.iec61131.compiler;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import com.garrezo.debug.LaunchParams;
import com.garrezo.iec61131.dataType.FunctionType;
import com.garrezo.iec61131.scopes.ProgramScope;
import com.garrezo.iec61131.scopes.Scope;
import com.garrezo.iec61131.variable.Variable;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): a launch's request to build, transfer or run
 * the device binary of a program: the compiled projects, the launch's values, the device and the folder of the
 * generated code, where the binary &lt;project&gt;.bin goes.
 */
public class CompileRequest {
	private final ProgramScope scopes;
	private final LaunchParams settings;
	private final File baseDir;
	private CompilerData options;

	public CompileRequest(ProgramScope scopes, LaunchParams settings, CompilationResult device, File baseDir) {
		this.scopes = scopes;
		this.settings = settings;
		this.baseDir = baseDir;
	}

	public void setOptions(CompilerData options) {
		this.options = options;
	}

	/** The binary, built for a device at an address; the debugger's information is the binary, which carries the sources. */
	public CompiledOutput getOutput() {
		return new CompiledOutput(false, true, getBinaryFile());
	}

	public LaunchParams getSettings() {
		return settings;
	}

	/** The program's name: its project's. */
	public String getName() {
		return settings.programName;
	}

	/** The generated C code; null before code generation. */
	public File getCFile() {
		return options == null ? null : options.getOutputFile();
	}

	public File getBinaryFile() {
		return new File(baseDir, getName() + ".bin");
	}

	/** The source files of the project's POUs and global variables. */
	public Set<File> getSources() {
		Set<File> files = new LinkedHashSet<File>();
		Scope scope = scopes.findProgram(getName());
		if (scope != null) {
			for (FunctionType f : scope.getPous())
				files.add(new File(f.getFile()));
			for (Variable v : scope.getGlobals())
				if (v.getFile() != null)
					files.add(new File(v.getFile()));
		}
		return files;
	}
}
