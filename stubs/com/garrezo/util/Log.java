package com.garrezo.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the maker's com.garrezo.util library (not available): the IDE's log, written to the
 * standard streams (which the Eclipse launcher shows with -consoleLog).
 */
public class Log {

	public static void info(Object msg) {
		System.out.println("INFO  " + msg);
	}

	public static void debug(Object msg) {
		System.out.println("DEBUG " + msg);
	}

	public static void log(Object msg) {
		System.out.println("LOG   " + msg);
	}

	public static void error(String msg, Throwable e) {
		System.err.println("ERROR " + msg + " " + stackTrace(e, 20));
	}

	public static void logException(String msg, Exception e) {
		error(msg, e);
	}

	/** Whether the value is not null and of the class. */
	public static boolean isInstance(Object value, Class<?> type) {
		return type.isInstance(value);
	}

	/** The number the text holds; -1 when it holds none. */
	public static int toInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Sleeps without throwing; an interrupt ends the sleep early. */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Polls the condition until it holds (true) or the time is up (false). */
	public static boolean waitUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() >= end)
				return false;
			sleep(Math.min(50, Math.max(1, end - System.currentTimeMillis())));
		}
		return true;
	}

	public static String timestamp() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The stack trace of e, cut after the given number of frames. */
	public static CharSequence stackTrace(Throwable e, int depth) {
		if (e == null)
			return "";
		StringWriter out = new StringWriter();
		e.printStackTrace(new PrintWriter(out));
		String[] lines = out.toString().split("\n");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lines.length && i <= depth; i++)
			sb.append(lines[i]).append('\n');
		return sb;
	}
}
