package com.garrezo.iec61131.compiler;

import java.io.File;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): what a device makes for one action: a run,
 * a debug run, a binary or a transfer.
 */
public class CompiledOutput {
	private final boolean unsupported;
	private final boolean remote;
	private final File debugInfo;

	CompiledOutput(boolean unsupported, boolean remote) {
		this(unsupported, remote, null);
	}

	CompiledOutput(boolean unsupported, boolean remote, File debugInfo) {
		this.unsupported = unsupported;
		this.remote = remote;
		this.debugInfo = debugInfo;
	}

	public boolean isUnsupported() {
		return unsupported;
	}

	/** Whether the action needs the device's address. */
	public boolean requiresRemoteAddress() {
		return remote;
	}

	/** The binary that carries what the debugger needs; null for an action's support flags. */
	public File getDebugInfo() {
		return debugInfo;
	}
}
