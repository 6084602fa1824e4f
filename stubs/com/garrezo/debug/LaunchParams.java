package com.garrezo.debug;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.garrezo.iec61131.dataType.ProgramType;
import com.garrezo.iec61131.scopes.ProgramScope;
import com.garrezo.iec61131.scopes.Scope;
import com.garrezo.util.StringUtil;

/**
 * Stand-in for the maker's runtime and debugger library (not available): the values of a launch configuration,
 * with the errors found while reading or checking them.
 */
public class LaunchParams {
	public String projectName;
	/** The source file to run, directly under the project; empty runs every PROGRAM of the project. */
	public String programFile;
	public String pouName;
	/** The compiled program: programs are compiled and run by project, so this is the project's name. */
	public String programName;
	/** How many cycles to run; 0 runs until terminated. */
	public int timesToRun;
	public int cycleMsecs;
	/** 0 prints the final status only, 1 also the variables of each cycle, 2 also the start, 3 also each statement. */
	public int verboseLevel;
	public boolean showVariables;
	public boolean coldReboot;
	public boolean startPaused;
	public String deviceName;
	/** Whether a binary is built with debug information. */
	public boolean debugBuild;
	/** Whether the launch runs in debug mode, with a debugger attached. */
	public boolean debug;
	private String targetAddress;
	private final List<String> errors = new ArrayList<String>();

	public LaunchParams() {
		reset();
	}

	/** Back to the values of a configuration that has none stored, without errors. */
	public void reset() {
		projectName = programFile = pouName = programName = deviceName = "";
		timesToRun = 1;
		cycleMsecs = 50;
		verboseLevel = 0;
		showVariables = coldReboot = startPaused = debugBuild = debug = false;
		targetAddress = "127.0.0.1";
		errors.clear();
	}

	public void reportError(String error) {
		errors.add(error);
	}

	public boolean hasErrors() {
		return !errors.isEmpty();
	}

	public String getErrors() {
		return String.join("; ", errors);
	}

	public String getTargetAddress() {
		return targetAddress;
	}

	public void setTargetAddress(String address) {
		targetAddress = address;
	}

	/** Without a project there is nothing to launch. */
	public boolean isIncomplete() {
		return StringUtil.isEmpty(projectName) || programFile == null;
	}

	public String describe() {
		return "project '" + projectName + "', file '" + programFile + "', " + timesToRun + " cycles of " + cycleMsecs + " ms";
	}

	/** Null when the compiled project has a PROGRAM to run, else why not. */
	public String validate(ProgramScope scopes) {
		Scope scope = scopes.findProgram(programName);
		if (scope == null)
			return "Project " + programName + " is not compiled";
		return programs(scope).isEmpty() ? "No PROGRAM in " + programFile : null;
	}

	/** The PROGRAMs to run: those of the program file, or all of the project. */
	List<ProgramType> programs(Scope scope) {
		List<ProgramType> list = new ArrayList<ProgramType>();
		for (ProgramType p : scope.getPrograms())
			if (StringUtil.isEmpty(programFile) || p.getFile() != null && new File(p.getFile()).getName().equals(programFile))
				list.add(p);
		return list;
	}
}
