package com.garrezo.iec61131.compiler;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.Socket;

import com.garrezo.debug.BinaryService;
import com.garrezo.debug.ConnectionInfo;
import com.garrezo.debug.LaunchOptions;
import com.garrezo.util.Log;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): a program running on a device, as the IDE
 * follows it over the link its run opened. The lines the program prints go to the Geb console and to the console of
 * the launch's process; while the run is starting they are held back, until the IDE has added the process. Closing
 * the link stops the program.
 */
public class ExecutionJob {
	private final Socket link;
	private final ConnectionInfo debugger;
	private final StringBuilder held = new StringBuilder();
	private boolean started = true;
	private volatile boolean running = true;
	private LaunchOptions options;

	/** Follows the program's output; the debugger's port is 0 when the program runs without one. */
	public ExecutionJob(Socket link, BufferedReader output, ConnectionInfo debugger) {
		this.link = link;
		this.debugger = debugger.port == 0 ? null : debugger;
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = output.readLine()) != null;)
					print(line + "\n");
			} catch (IOException e) {
				// the link is closed
			}
			stop();
			ended();
		}, "IEC device output");
		reader.setDaemon(true);
		reader.start();
	}

	/** The process of the run, told when the program has ended. */
	public synchronized void setOptions(LaunchOptions options) {
		this.options = options;
		if (!running)
			options.terminated();
	}

	private synchronized void ended() {
		running = false;
		if (options != null)
			options.terminated();
	}

	/** While started, the output is held back; once not, what was held is printed, and what comes after at once. */
	public synchronized void setStarted(boolean started) {
		this.started = started;
		if (!started) {
			print(held.toString());
			held.setLength(0);
		}
	}

	public boolean isRunning() {
		return running;
	}

	/** Where the program's debugger listens; null when it runs without one. */
	public ConnectionInfo getConnection() {
		return debugger;
	}

	/** Ends the run: the device stops the program when the link closes. */
	public void stop() {
		try {
			link.close();
		} catch (IOException e) {
			// closed
		}
	}

	private synchronized void print(String text) {
		if (started) {
			held.append(text);
			return;
		}
		BinaryService.getInstance().print(text);
		try {
			if (options != null)
				options.getStreams().getOutput().append(text);
		} catch (IOException e) {
			Log.error("cannot print " + text, e);
		}
	}
}
