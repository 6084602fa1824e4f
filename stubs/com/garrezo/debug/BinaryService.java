package com.garrezo.debug;

import java.io.Flushable;
import java.io.IOException;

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

	/** Prints the text to the output console at once; nothing without consoles. */
	public void print(String text) {
		try {
			if (consoleStreams != null) {
				consoleStreams.getOutput().append(text);
				if (consoleStreams.getOutput() instanceof Flushable)
					((Flushable) consoleStreams.getOutput()).flush();
			}
		} catch (IOException e) {
			// the console is gone
		}
	}
}
