package com.garrezo.debug;

/**
 * Stand-in for the maker's runtime and debugger library (not available): runs programs for the IDE and writes what they print to the IDE's consoles.
 */
public class BinaryService {
	private static final BinaryService instance = new BinaryService();
	private ConsoleStreamBase consoleStreams;

	public static BinaryService getInstance() {
		return instance;
	}

	public void setConsoleStreams(ConsoleStreamBase streams) {
		consoleStreams = streams;
	}

	public ConsoleStreamBase getConsoleStreams() {
		return consoleStreams;
	}
}
