package com.garrezo.debug;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.garrezo.iec61131.compiler.SourceCompiler;
import com.garrezo.iec61131.scopes.ProgramScope;
import com.garrezo.util.Checksum;
import com.garrezo.util.Log;

/**
 * The device stand-in: a PLC on the network as BinaryManager reaches it, a program of its own that runs outside the
 * IDE too (see the README). It listens on 127.0.0.1, keeps the binaries it is sent in its folder and runs them with the
 * simulator's engine: it compiles the ST sources a binary carries with the compiler stand-in, runs the PROGRAMs
 * cyclically and sends what they print back over the connection of the run; in debug mode the engine's debug port
 * takes the IDE's debugger as in the simulator.
 */
public class DeviceServer implements Closeable {
	private final ServerSocket server;
	private final File dir;

	/** Listens on the port (0: a free one), keeping the binaries in the folder. */
	public DeviceServer(int port, File dir) throws IOException {
		this.dir = dir;
		dir.mkdirs();
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	/** java com.garrezo.debug.DeviceServer [port] [folder]: the device on that port (default 9601), its binaries in the folder (default device). */
	public static void main(String[] args) throws IOException {
		DeviceServer device = new DeviceServer(args.length > 0 ? Integer.parseInt(args[0]) : BinaryManager.DEFAULT_PORT,
				new File(args.length > 1 ? args[1] : "device"));
		System.out.println("Device listening on 127.0.0.1:" + device.getPort() + ", binaries in " + device.dir.getAbsolutePath());
		device.serve();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Takes connections until closed, each on a thread of its own. */
	public void serve() {
		try {
			while (true) {
				Socket socket = server.accept();
				Thread t = new Thread(() -> handle(socket), "IEC device command");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	private void handle(Socket socket) {
		try (socket) {
			InputStream in = socket.getInputStream();
			PrintStream out = new PrintStream(socket.getOutputStream(), true, StandardCharsets.UTF_8);
			String[] w = line(in).split("\t");
			try {
				File bin = new File(dir, w[1] + ".bin");
				if (w[0].equals("HAS")) {
					out.println(bin.isFile() ? "OK " + Checksum.toHex(Checksum.digest(bin)) : "NO");
				} else if (w[0].equals("UPLOAD")) {
					byte[] bytes = in.readNBytes(Integer.parseInt(w[2]));
					Files.write(bin.toPath(), bytes);
					Log.info("Device: stored " + bin + ", " + bytes.length + " bytes");
					out.println("OK " + Checksum.toHex(MessageDigest.getInstance("SHA-1").digest(bytes)));
				} else if (w[0].equals("RUN")) {
					run(w, bin, in, out);
				} else {
					out.println("ERR unknown command " + w[0]);
				}
			} catch (Exception e) {
				out.println("ERR " + e.getMessage());
			}
		} catch (IOException e) {
			Log.error("Device: connection failed", e);
		}
	}

	/** One line of the command, without its end. */
	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0 && b != '\n';)
			line.write(b);
		return line.toString(StandardCharsets.UTF_8);
	}

	/** Runs the binary's program until it ends or the connection closes. */
	private void run(String[] w, File bin, InputStream in, PrintStream out) throws Exception {
		LaunchParams params = new LaunchParams();
		params.projectName = params.programName = w[1];
		params.timesToRun = Integer.parseInt(w[2]);
		params.cycleMsecs = Integer.parseInt(w[3]);
		params.verboseLevel = Integer.parseInt(w[4]);
		params.showVariables = Boolean.parseBoolean(w[5]);
		params.startPaused = Boolean.parseBoolean(w[6]);
		params.programFile = w.length > 8 ? w[8] : "";
		InterpreterSession session = new InterpreterSession(w[1], load(w[1], bin), Boolean.parseBoolean(w[7]));
		InterpreterRunner runner = new InterpreterRunner(session, params);
		session.setRunner(runner);
		runner.setStreams(out);
		Thread program = new Thread(runner, "IEC device program");
		// the program prints after the answer
		synchronized (out) {
			program.start();
			runner.awaitInit();
			out.println("OK " + runner.getPort());
		}
		Thread stop = new Thread(() -> {
			try {
				while (in.read() >= 0)
					;
			} catch (IOException e) {
				// closed
			}
			runner.terminate();
		}, "IEC device stop");
		stop.setDaemon(true);
		stop.start();
		program.join();
	}

	/** The standard library and the ST sources the binary carries, compiled; the C code is for the device's own compiler. */
	private ProgramScope load(String name, File bin) throws IOException {
		File sources = new File(dir, name);
		sources.mkdirs();
		ProgramScope scopes = new ProgramScope();
		new SourceCompiler(scopes, "m__STDLIB__", StandardCharsets.UTF_8).compile();
		SourceCompiler compiler = new SourceCompiler(scopes, name, StandardCharsets.UTF_8);
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(bin))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;)
				if (!e.getName().endsWith(".c")) {
					File f = new File(sources, new File(e.getName()).getName());
					Files.copy(zip, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
					compiler.addSourceUris(f.toURI());
				}
		}
		if (!compiler.compile())
			throw new IOException("the program of " + bin.getName() + " does not compile: " + compiler.result.getCompilation().getErrorMessage());
		return scopes;
	}
}
