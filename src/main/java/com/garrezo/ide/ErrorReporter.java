package com.garrezo.ide;

/**
 * Reports errors that the caller cannot handle to the error log.
 */
public class ErrorReporter {

	public static void report(Throwable e) {
		report(e.getMessage(), e);
	}

	public static void report(String message, Throwable e) {
		// Non-Exception throwables such as Errors are wrapped as the cause of a new Exception.
		IdeUtil.logErrorWithCause(message, e instanceof Exception ? (Exception) e : new Exception(e));
	}
}
