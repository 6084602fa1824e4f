package com.garrezo.iec61131.compiler;

import java.util.ArrayList;
import java.util.Collection;

import com.garrezo.iec61131.PlcLibrary;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): the optional libraries of each device.
 */
public class LibraryRegistry {
	private static final LibraryRegistry instance = new LibraryRegistry();

	public static LibraryRegistry getInstance() {
		return instance;
	}

	/** The device's libraries; none for an unknown device. */
	public Collection<PlcLibrary> getLibraries(String deviceName) {
		CompilationResult device = DeviceRegistry.getInstance().getDevice(deviceName);
		return device == null ? new ArrayList<PlcLibrary>() : device.getLibraries();
	}
}
