package com.garrezo.debug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import com.garrezo.iec61131.Statement;
import com.garrezo.iec61131.dataType.ProgramType;
import com.garrezo.util.Log;

/**
 * Stand-in for the maker's runtime and debugger library (not available): runs a session's PROGRAMs cyclically on a
 * thread of its own, timesToRun cycles (0: until terminated) of cycleMsecs each, prints the variables after each cycle
 * when asked (showVariables, or verbosity 1 and up) and its final status. In debug mode it first opens a debug port on
 * this machine and waits for the IDE's debugger to send the breakpoints and "start"; before each statement it then
 * stops where asked: on a breakpoint's line, after a step, on request (and at once when started paused). The debug link
 * carries one message a line. Commands: start, resume, step, suspend, terminate, break LINE PATH, clear LINE PATH, set
 * ADDRESS VALUE. Events: vars ID NAME=VALUE(tab NAME=VALUE)..., suspended REASON PROGRAM LINE, resumed REASON,
 * terminated.
 */
public class InterpreterRunner implements Runnable {
	/** The ids of the variable values sent, rising over all runs. */
	private static final AtomicLong valueIds = new AtomicLong();
	private final InterpreterSession session;
	private final LaunchParams params;
	private final CountDownLatch init = new CountDownLatch(1);
	private final BlockingQueue<String> commands = new LinkedBlockingQueue<String>();
	/** The breakpoints, LINE FILENAME (a device keeps its own copy of the sources), with how many times each was set. */
	private final Map<String, Integer> breakpoints = new HashMap<String, Integer>();
	private InterpreterProcess process;
	private Appendable out;
	private volatile ServerSocket server;
	private PrintWriter events;
	private boolean step, suspend;

	public InterpreterRunner(InterpreterSession session, LaunchParams params) {
		this.session = session;
		this.params = params;
	}

	public void setProcess(InterpreterProcess process) {
		this.process = process;
	}

	public void setStreams(Appendable out) {
		this.out = out;
	}

	/** The program's state. */
	public InterpreterSession getState() {
		return session;
	}

	/** Waits until the program is loaded and, in debug mode, its debug port is open. */
	public void awaitInit() {
		while (true)
			try {
				init.await();
				return;
			} catch (InterruptedException e) {
				// wait on
			}
	}

	public String getHost() {
		return InetAddress.getLoopbackAddress().getHostAddress();
	}

	/** The debug port; 0 when not debugging. */
	public int getPort() {
		return server == null ? 0 : server.getLocalPort();
	}

	/** Ends the program before its next statement or cycle. */
	void terminate() {
		commands.add("terminate");
		close(server);
	}

	@Override
	public void run() {
		int cycle = 0;
		String end = "ran " + params.timesToRun + " cycles";
		try {
			try {
				session.load(params);
				if (session.debug)
					server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			} finally {
				init.countDown();
			}
			session.setStatus(ProcessStatus.RUNNING);
			if (session.debug)
				connect();
			if (params.verboseLevel >= 2)
				println("Running " + names() + ", " + (params.timesToRun == 0 ? "until terminated" : params.timesToRun + " cycles")
						+ " of " + params.cycleMsecs + " ms");
			suspend = params.startPaused && session.debug;
			for (cycle = 1; params.timesToRun == 0 || cycle <= params.timesToRun; cycle++) {
				long start = System.currentTimeMillis();
				session.runCycle();
				if (params.showVariables || params.verboseLevel >= 1)
					println("cycle " + cycle + ": " + session.snapshot(" "));
				send("vars " + valueIds.incrementAndGet() + " " + session.snapshot("\t"));
				for (long left; (left = start + params.cycleMsecs - System.currentTimeMillis()) > 0;)
					command(commands.poll(left, TimeUnit.MILLISECONDS));
			}
		} catch (CancellationException | InterruptedException e) {
			end = "terminated in cycle " + cycle;
		} catch (Exception e) {
			end = "stopped in cycle " + cycle + ": " + e.getMessage();
		} finally {
			session.setStatus(ProcessStatus.TERMINATED);
			println(names() + " " + end);
			send("terminated");
			close(server);
			if (events != null)
				events.close();
			if (process != null)
				process.terminated();
		}
	}

	/** Takes the debugger's connection, then its commands up to "start". */
	private void connect() throws IOException, InterruptedException {
		Socket socket = server.accept();
		events = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = in.readLine()) != null;)
					commands.add(line);
			} catch (IOException e) {
				// the link is closed
			}
			commands.add("terminate");
		}, "IEC debug commands");
		reader.setDaemon(true);
		reader.start();
		for (String c; !(c = commands.take()).equals("start");)
			command(c);
	}

	/** Called before each statement: carries out the commands that came, and stops there if asked to. */
	void beforeStatement(ProgramType program, Statement s) {
		for (String c; (c = commands.poll()) != null;)
			command(c);
		if (params.verboseLevel >= 3)
			println(program.getName() + " line " + s.getLine() + ": " + s);
		String reason = step ? "step" : suspend ? "client" : breakpoints.containsKey(s.getLine() + " " + Paths.get(program.getFile()).getFileName())
				? "breakpoint" : null;
		if (reason == null || !session.debug)
			return;
		step = suspend = false;
		session.setStatus(ProcessStatus.SUSPENDED);
		send("vars " + valueIds.incrementAndGet() + " " + session.snapshot("\t"));
		send("suspended " + reason + " " + program.getName() + " " + s.getLine());
		try {
			while ((reason = command(commands.take())) == null)
				;
		} catch (InterruptedException e) {
			throw new CancellationException();
		}
		session.setStatus(ProcessStatus.RUNNING);
		send("resumed " + reason);
	}

	/** Carries out a command (null: none); gives how the program goes on for resume and step, else null. */
	private String command(String c) {
		String[] w = c == null ? new String[] { "" } : c.split(" ", 3);
		switch (w[0]) {
		case "terminate":
			throw new CancellationException();
		case "resume":
			return "client";
		case "step":
			step = true;
			return "step";
		case "suspend":
			suspend = true;
			break;
		case "break":
			breakpoints.merge(w[1] + " " + Paths.get(w[2]).getFileName(), 1, Integer::sum);
			break;
		case "clear":
			breakpoints.computeIfPresent(w[1] + " " + Paths.get(w[2]).getFileName(), (k, n) -> n > 1 ? n - 1 : null);
			break;
		case "set":
			try {
				if (!session.force(w[1], w[2]))
					println("No input " + w[1]);
			} catch (IllegalStateException | NumberFormatException e) {
				println("Cannot read '" + w[2] + "' for input " + w[1] + ": " + e.getMessage());
			}
			break;
		}
		return null;
	}

	private String names() {
		return session.programs.isEmpty() ? "Project " + params.programName : session.programs.stream().map(p -> "PROGRAM " + p.getName()).collect(Collectors.joining(", "));
	}

	private void send(String event) {
		if (events != null)
			events.println(event);
	}

	private void println(String line) {
		try {
			out.append(line).append('\n');
		} catch (IOException e) {
			Log.error("cannot print " + line, e);
		}
	}

	private static void close(ServerSocket s) {
		try {
			if (s != null)
				s.close();
		} catch (IOException e) {
			// closed
		}
	}
}
