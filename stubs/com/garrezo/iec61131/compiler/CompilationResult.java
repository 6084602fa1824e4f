package com.garrezo.iec61131.compiler;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.garrezo.iec61131.PlcLibrary;
import com.garrezo.iec61131.dataType.DataTypeEntry;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): the result of a compilation, and also a compiled device description (a file
 * devices/&lt;name&gt;.properties with the keys description, default, libraries and library.&lt;name&gt;, and for the
 * actions: unsupported, a list of run, debug, genbin, debugbin and txbin, and remote, whether they need the device's
 * address).
 */
public class CompilationResult {
	/** Marks a device the licence does not allow. */
	private static final String UNAVAILABLE_MARK = " *";
	/** The actions on a device: a run or debug run on it, a binary, a debug binary and a transfer. */
	private static final List<String> HARDWARE_ACTIONS = List.of("run", "debug", "genbin", "debugbin", "txbin");
	private final String name;
	private final Properties device;
	final List<CompileError> errors = new ArrayList<CompileError>();

	CompilationResult(String name, Properties device) {
		this.name = name;
		this.device = device;
	}

	public static boolean isValid(CompilationResult r) {
		return r != null && r.getErrorMessage().isEmpty();
	}

	public static String markUnavailable(String deviceName) {
		return deviceName + UNAVAILABLE_MARK;
	}

	public static boolean isMarkedUnavailable(String label) {
		return label.endsWith(UNAVAILABLE_MARK);
	}

	public static String removeUnavailableMark(String label) {
		return isMarkedUnavailable(label) ? label.substring(0, label.length() - UNAVAILABLE_MARK.length()) : label;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return device.getProperty("description", name);
	}

	/** Whether the device needs a professional licence: it does when it supports any hardware action. */
	public boolean isProfessional() {
		return !unsupported().containsAll(HARDWARE_ACTIONS);
	}

	boolean isDefault() {
		return Boolean.parseBoolean(device.getProperty("default"));
	}

	List<PlcLibrary> getLibraries() {
		List<PlcLibrary> libs = new ArrayList<PlcLibrary>();
		for (String lib : device.getProperty("libraries", "").split(","))
			if (!lib.isBlank())
				libs.add(new PlcLibrary(lib.trim(), device.getProperty("library." + lib.trim(), lib.trim())));
		return libs;
	}

	public CompiledOutput getRunOutput(boolean debug) {
		return output(debug ? "debug" : "run");
	}

	public CompiledOutput getBinaryOutput(boolean debug) {
		return output(debug ? "debugbin" : "genbin");
	}

	public CompiledOutput getTxbinOutput() {
		return output("txbin");
	}

	private CompiledOutput output(String action) {
		return new CompiledOutput(unsupported().contains(action), Boolean.parseBoolean(device.getProperty("remote")));
	}

	private List<String> unsupported() {
		return List.of(device.getProperty("unsupported", "").split(","));
	}

	public List<CompileError> getErrors() {
		return errors;
	}

	/** The entry of the file's graphical POU; the stand-in reads text sources only. */
	public DataTypeEntry getEntry(URI file) {
		return null;
	}

	/** The errors, one a line; empty when there are none. */
	public String getErrorMessage() {
		StringBuilder sb = new StringBuilder();
		for (CompileError e : errors)
			if (e.getSeverity() == Severity.ERROR)
				sb.append(e).append('\n');
		return sb.toString();
	}

	@Override
	public String toString() {
		return name;
	}
}
