package com.garrezo.debug;

import java.io.File;

import org.eclipse.debug.core.ILaunch;

import com.garrezo.iec61131.compiler.ExecutionJob;

/**
 * Stand-in for the maker's runtime and debugger library (not available): the process of a program run on a device,
 * as its launch shows it; its job follows the run.
 */
public class LaunchOptions extends DebugProcess {
	private ExecutionJob job;
	private File debugInfo;

	public LaunchOptions(ILaunch launch, boolean debug) {
		super(launch, "IEC 61131-3 device" + (debug ? " (debug)" : ""));
	}

	public void setJob(ExecutionJob job) {
		this.job = job;
	}

	public ExecutionJob getJob() {
		return job;
	}

	/** The binary being debugged, which the label names. */
	public void setDebugInfo(File binary) {
		debugInfo = binary;
	}

	@Override
	public String getLabel() {
		return super.getLabel() + (debugInfo == null ? "" : " " + debugInfo.getName());
	}

	/** Where the program's debugger listens; null without one. */
	public ConnectionInfo getConnection() {
		return job == null ? null : job.getConnection();
	}

	/** Called by the job once the program has ended. */
	@Override
	public void terminated() {
		super.terminated();
	}

	@Override
	public boolean canTerminate() {
		return !isTerminated();
	}

	@Override
	public void terminate() {
		job.stop();
	}
}
