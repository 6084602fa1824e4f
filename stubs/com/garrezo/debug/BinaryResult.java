package com.garrezo.debug;

import com.garrezo.iec61131.compiler.ExecutionJob;

/**
 * Stand-in for the maker's runtime and debugger library (not available): what building, transferring or running a
 * device binary gave: whether it went well, with a message, and for a run its debug link and its job.
 */
public class BinaryResult {
	public final DebugElement.Check status;
	public final String message;
	public final SessionInfo sessionInfo = new SessionInfo();
	public final Runner runner;

	/** The debug link of a run. */
	public static class SessionInfo {
		public final DebugSession debugSession = new DebugSession();
	}

	/** What follows a run. */
	public static class Runner {
		private final ExecutionJob job;

		Runner(ExecutionJob job) {
			this.job = job;
		}

		public ExecutionJob getJob() {
			return job;
		}
	}

	BinaryResult(String problem, String message, ExecutionJob job) {
		this.status = new DebugElement.Check(problem);
		this.message = message;
		this.runner = new Runner(job);
	}

	static BinaryResult ok(String message) {
		return new BinaryResult(null, message, null);
	}

	static BinaryResult failed(String message) {
		return new BinaryResult(message, message, null);
	}
}
