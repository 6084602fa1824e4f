package com.garrezo.core;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.garrezo.util.LicenceManager;

/**
 * Stand-in for the maker's com.garrezo.core library (not available): facts about the running install.
 * The install root holds version.txt, devices/ and ide/ (see install/assemble.sh).
 */
public class AppInfo {
	private static final String APP_NAME = "Geb IDE";
	private static IdeLocations locations;

	public static void setInstallInfo(IdeLocations info) {
		locations = info;
	}

	/** The install root, the folder that holds ide/ and version.txt. */
	public static File getMainDir() {
		return locations == null ? new File(System.getProperty("user.dir")) : locations.getInstallDir();
	}

	public static File getDevicesDir() {
		return locations == null ? new File(getMainDir(), "devices") : locations.getDevicesDir();
	}

	/** The version written in the install's version.txt. */
	public static String getVersion() {
		try {
			return new String(Files.readAllBytes(new File(getMainDir(), "version.txt").toPath()),
					StandardCharsets.UTF_8).trim();
		} catch (IOException e) {
			return "0.0.0";
		}
	}

	/** Development mode, switched on by the system property geb.devel. */
	public static boolean isDebugVersion() {
		return Boolean.getBoolean("geb.devel");
	}

	public static String getAppName(boolean withVersion) {
		return withVersion ? APP_NAME + " " + getVersion() : APP_NAME;
	}

	public static String getAppTitle(boolean withPath, boolean withVersion) {
		String title = getAppName(withVersion);
		return withPath ? title + " (" + getMainDir().getAbsolutePath() + ")" : title;
	}

	public static String getHeader(boolean withSystem) {
		return withSystem ? getAppName(true) + " " + getSystemInfo() : getAppName(true);
	}

	public static String getVersionInfo(boolean withSystem, boolean withRuntime) {
		String info = "Version " + getVersion();
		if (withSystem)
			info += ", " + getSystemInfo();
		if (withRuntime)
			info += ", Java " + System.getProperty("java.version");
		return info;
	}

	public static File getWorkingDir() {
		return new File(System.getProperty("user.dir"));
	}

	public static String getSystemInfo() {
		return System.getProperty("os.name") + " " + System.getProperty("os.version") + " "
				+ System.getProperty("os.arch");
	}

	public static boolean isJre64() {
		return System.getProperty("os.arch").contains("64");
	}

	public static String getRuntimeVersion() {
		return System.getProperty("java.runtime.version");
	}

	/** The folder for temporary files. */
	public static File getTmpDir() {
		return new File(System.getProperty("java.io.tmpdir"));
	}

	/** The first of the maker's library classes the IDE needs that does not load, or null. */
	public static String getUnloadableClassName() {
		for (String name : new String[] { "com.garrezo.util.LicenceManager", "com.garrezo.iec61131.compiler.SourceCompiler",
				"com.garrezo.debug.BinaryService", "com.garrezo.plcopen.TestJAXB" })
			try {
				Class.forName(name, false, AppInfo.class.getClassLoader());
			} catch (ClassNotFoundException | LinkageError e) {
				return name;
			}
		return null;
	}

	/** The stored licence number. */
	public static String getLicenceData() {
		return LicenceManager.getInstance().getLicence(false).getKey();
	}

	/** The operating system as the update server names it: win, mac or linux. */
	public static String getOsName() {
		String os = System.getProperty("os.name").toLowerCase();
		return os.startsWith("win") ? "win" : os.startsWith("mac") ? "mac" : "linux";
	}
}
