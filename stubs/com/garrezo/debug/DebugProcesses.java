package com.garrezo.debug;

import org.eclipse.debug.core.model.IProcess;

/**
 * Stand-in for the maker's runtime and debugger library (not available): tells the IDE's processes from others.
 */
public class DebugProcesses {

	public static boolean isGebProcess(IProcess process) {
		return process instanceof DebugProcess;
	}
}
