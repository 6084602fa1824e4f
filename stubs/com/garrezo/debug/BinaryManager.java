package com.garrezo.debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.garrezo.core.GebCorePreferences;
import com.garrezo.iec61131.compiler.CompileRequest;
import com.garrezo.iec61131.compiler.ExecutionJob;
import com.garrezo.util.Checksum;

/**
 * Stand-in for the maker's runtime and debugger library (not available): builds the binary of a program from its
 * project's generated C code, transfers it to the device at the launch's target address (HOST or HOST:PORT) and runs
 * it there. The binary, &lt;project&gt;.bin beside the C file, is a zip image of the C code and of the ST sources,
 * which the device runs with the simulator's engine. The device (DeviceServer stands in for it) takes one command a
 * connection, a line of tab-parted words: HAS NAME, answered OK SHA1 or NO; UPLOAD NAME SIZE and the bytes, answered
 * OK SHA1; RUN NAME CYCLES MSECS VERBOSITY SHOWVARS PAUSED DEBUG FILE, answered OK DEBUGPORT (0 without debugger)
 * and then the program's output until it ends, which closing the connection brings about. A failure is answered ERR
 * MESSAGE, the message running to the end of the connection.
 */
public class BinaryManager {
	/** The device's port when the address names none. */
	public static final int DEFAULT_PORT = 9601;
	private static final BinaryManager instance = new BinaryManager();

	public static BinaryManager getInstance() {
		return instance;
	}

	/** Writes the binary, unless forced only when it is older than the C code or a source. */
	public BinaryResult build(CompileRequest request, boolean force) {
		File c = request.getCFile(), bin = request.getBinaryFile();
		if (c == null || !c.isFile())
			return BinaryResult.failed("no C code generated for " + request.getName());
		boolean upToDate = !force && bin.lastModified() > c.lastModified();
		for (File s : request.getSources())
			upToDate &= bin.lastModified() > s.lastModified();
		if (upToDate)
			return print(BinaryResult.ok("Binary " + bin + " is up to date"));
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bin))) {
			add(zip, c);
			for (File s : request.getSources())
				add(zip, s);
		} catch (IOException e) {
			return BinaryResult.failed("cannot write " + bin + ": " + e.getMessage());
		}
		return print(BinaryResult.ok("Binary " + bin + " written, " + bin.length() + " bytes"));
	}

	private static void add(ZipOutputStream zip, File file) throws IOException {
		zip.putNextEntry(new ZipEntry(file.getName()));
		zip.write(Files.readAllBytes(file.toPath()));
		zip.closeEntry();
	}

	/** Sends the binary to the device, unless forced only when the device has another. */
	public BinaryResult transfer(CompileRequest request, boolean force) {
		String address = request.getSettings().getTargetAddress();
		try {
			byte[] bytes = Files.readAllBytes(request.getBinaryFile().toPath());
			String sha = Checksum.toHex(MessageDigest.getInstance("SHA-1").digest(bytes));
			if (!force && command(request, "HAS\t" + request.getName(), null).equals("OK " + sha))
				return print(BinaryResult.ok("The device at " + address + " has the binary already"));
			String answer = command(request, "UPLOAD\t" + request.getName() + "\t" + bytes.length, bytes);
			if (!answer.equals("OK " + sha))
				return BinaryResult.failed("the device at " + address + " answered " + answer);
			return print(BinaryResult.ok("Binary " + request.getBinaryFile().getName() + " transferred to " + address));
		} catch (Exception e) {
			return BinaryResult.failed("cannot transfer to " + address + ": " + e);
		}
	}

	/** Starts the program on the device; its job follows it. */
	public BinaryResult run(CompileRequest request) {
		LaunchParams p = request.getSettings();
		Socket socket = null;
		try {
			socket = connect(p);
			socket.getOutputStream().write(String.join("\t", "RUN", request.getName(), "" + p.timesToRun, "" + p.cycleMsecs,
					"" + p.verboseLevel, "" + p.showVariables, "" + p.startPaused, "" + p.debug, p.programFile + "\n")
					.getBytes(StandardCharsets.UTF_8));
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			String answer = String.valueOf(in.readLine());
			if (!answer.startsWith("OK ")) {
				for (String more; (more = in.readLine()) != null;)
					answer += "\n" + more;
				close(socket);
				return print(BinaryResult.failed("the device at " + p.getTargetAddress() + " answered " + answer));
			}
			socket.setSoTimeout(0);
			ConnectionInfo debugger = ConnectionInfo.create(host(p), Integer.parseInt(answer.substring(3)));
			return new BinaryResult(null, "Running on " + p.getTargetAddress(), new ExecutionJob(socket, in, debugger));
		} catch (IOException e) {
			close(socket);
			return BinaryResult.failed("cannot run on " + p.getTargetAddress() + ": " + e);
		}
	}

	/** The device's answer to the command, sent with the bytes. */
	private static String command(CompileRequest request, String command, byte[] bytes) throws IOException {
		try (Socket socket = connect(request.getSettings())) {
			OutputStream out = socket.getOutputStream();
			out.write((command + "\n").getBytes(StandardCharsets.UTF_8));
			if (bytes != null)
				out.write(bytes);
			out.flush();
			return String.valueOf(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine());
		}
	}

	/** A connection to the device, with the network timeouts of the core settings. */
	private static Socket connect(LaunchParams p) throws IOException {
		String address = p.getTargetAddress();
		int colon = address.lastIndexOf(':');
		GebCorePreferences prefs = new GebCorePreferences();
		Socket socket = new Socket();
		socket.connect(new InetSocketAddress(host(p), colon < 0 ? DEFAULT_PORT : Integer.parseInt(address.substring(colon + 1))),
				prefs.getStoreCore().getInt("geb.pref.core.NET_TIMEOUT_MSECS_CONN_INIT"));
		socket.setSoTimeout(prefs.getStoreCore().getInt("geb.pref.core.NET_TIMEOUT_MSECS_COMM"));
		return socket;
	}

	private static String host(LaunchParams p) {
		String address = p.getTargetAddress();
		return address.contains(":") ? address.substring(0, address.lastIndexOf(':')) : address;
	}

	private static void close(Socket socket) {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			// closed
		}
	}

	/** The result, its message printed to the Geb console. */
	private static BinaryResult print(BinaryResult result) {
		BinaryService.getInstance().print(result.message + "\n");
		return result;
	}
}
