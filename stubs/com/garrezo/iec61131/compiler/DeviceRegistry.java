package com.garrezo.iec61131.compiler;

import java.io.File;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import com.garrezo.core.AppInfo;
import com.garrezo.util.FileUtil;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): the devices of the install, one file devices/&lt;name&gt;.properties each.
 */
public class DeviceRegistry {
	private static DeviceRegistry instance;
	private final Map<String, CompilationResult> devices = new TreeMap<String, CompilationResult>();
	private final File dir;
	private String lastErrorMessage = "";

	private DeviceRegistry(File dir) {
		this.dir = dir;
		File[] files = dir.listFiles((d, n) -> n.endsWith(".properties"));
		if (files != null)
			for (File f : files) {
				Properties p = new Properties();
				FileUtil.loadProperties(f, p);
				String name = f.getName().substring(0, f.getName().length() - ".properties".length());
				devices.put(name, new CompilationResult(name, p));
			}
	}

	public static synchronized DeviceRegistry getInstance() {
		if (instance == null)
			instance = new DeviceRegistry(AppInfo.getDevicesDir());
		return instance;
	}

	public String[] getDeviceNames() {
		return devices.keySet().toArray(new String[0]);
	}

	/** The device of that name, or null. */
	public CompilationResult getDevice(String name) {
		CompilationResult device = name == null ? null : devices.get(name);
		if (device == null)
			lastErrorMessage = "there is no " + new File(dir, name + ".properties");
		return device;
	}

	/** Why the last lookup found no device. */
	public String getLastErrorMessage() {
		return lastErrorMessage;
	}

	/** The device marked default, else the first; null without devices. */
	public CompilationResult getDefaultDevice() {
		for (CompilationResult d : devices.values())
			if (d.isDefault())
				return d;
		return devices.isEmpty() ? null : devices.values().iterator().next();
	}
}
