package com.garrezo.iec61131.compiler;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): what a device makes for one action: a run,
 * a debug run, a binary or a transfer.
 */
public class CompiledOutput {
	private final boolean unsupported;
	private final boolean remote;

	CompiledOutput(boolean unsupported, boolean remote) {
		this.unsupported = unsupported;
		this.remote = remote;
	}

	public boolean isUnsupported() {
		return unsupported;
	}

	/** Whether the action needs the device's address. */
	public boolean requiresRemoteAddress() {
		return remote;
	}
}
