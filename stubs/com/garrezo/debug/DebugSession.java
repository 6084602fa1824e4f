package com.garrezo.debug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the maker's runtime and debugger library (not available): a debug link to a running program whose
 * events go to a handler.
 */
public class DebugSession extends DebugContext {
	private SessionEventHandler handler;

	public void setHandler(SessionEventHandler handler) {
		this.handler = handler;
	}

	/** Connects to the program's debug port; each line the program sends then goes to the handler. */
	void connect(ConnectionInfo info) throws IOException {
		Socket socket = new Socket(info.host, info.port);
		setLink(new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true));
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		Thread reader = new Thread(() -> {
			try (socket) {
				for (String line; (line = in.readLine()) != null;)
					handler.handle(line);
			} catch (IOException e) {
				// the link is closed
			}
			setLink(null);
			handler.handle("terminated");
		}, "IEC debug events");
		reader.setDaemon(true);
		reader.start();
	}
}
