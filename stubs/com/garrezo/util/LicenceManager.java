package com.garrezo.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import com.garrezo.iec61131.compiler.CompilationResult;

/**
 * Stand-in for the maker's com.garrezo.util library (not available): the licence the IDE runs under.
 * The licence number is kept in the IDE's configuration area (com.garrezo.licence/licence.key). With
 * none the IDE runs in Student mode; a stored professional number is checked with the licence
 * server, whose stand-in refuses it. A device that supports a hardware action needs a granted licence.
 */
public class LicenceManager {
	private static LicenceManager instance;
	private final LicenceDetails details = new LicenceDetails();
	private Licence licence = Licence.parse(null);
	private final File folder;

	private LicenceManager(File folder) {
		this.folder = folder;
		refresh();
	}

	public static synchronized LicenceManager getInstance() {
		if (instance == null)
			instance = new LicenceManager(new File(configurationArea(), "com.garrezo.licence"));
		return instance;
	}

	private static File configurationArea() {
		String area = System.getProperty("osgi.configuration.area");
		try {
			return area == null ? new File(System.getProperty("user.home")) : new File(new URL(area).getPath());
		} catch (MalformedURLException e) {
			return new File(area);
		}
	}

	private File keyFile() {
		return new File(folder, "licence.key");
	}

	/** Reads the stored licence number again and has it checked. */
	public synchronized void refresh() {
		String key = null;
		try {
			if (keyFile().isFile())
				key = new String(Files.readAllBytes(keyFile().toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Log.error("Cannot read the licence", e);
		}
		licence = Licence.parse(key);
		details.setLicence(licence);
		if (licence.isMissing())
			details.setVerdict(LicenceVerdict.NO_LICENCE);
		else if (!Licence.isProfessional(licence.type))
			details.setVerdict(LicenceVerdict.NOT_PROFESSIONAL);
		else
			details.setVerdict(LicenceServer.check(licence));
	}

	public synchronized void storeLicence(String key) {
		try {
			folder.mkdirs();
			Files.write(keyFile().toPath(), key.trim().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			Log.error("Cannot store the licence", e);
		}
		refresh();
	}

	public Licence getLicence(boolean reload) {
		if (reload)
			refresh();
		return licence;
	}

	public boolean hasLicence() {
		return !licence.isMissing();
	}

	/** Ends this manager; the next getInstance() reads the stored licence anew. */
	public void close() {
		synchronized (LicenceManager.class) {
			instance = null;
		}
	}

	public LicenceDetails getDetails() {
		return details;
	}

	public LicenceState getLicenceState() {
		if (licence.isMissing() || !Licence.isProfessional(licence.type))
			return LicenceState.STUDENT;
		if (details.getVerdict() == LicenceVerdict.VALID)
			return LicenceState.PROFESSIONAL;
		return details.getVerdict().isValid() ? LicenceState.VALIDATION_FAILED : LicenceState.VALIDATION_PENDING;
	}

	public boolean isSplashEnabled() {
		return true;
	}

	public OemInfo getInfo() {
		return OemInfo.getInstance();
	}

	/** Null when the licence allows the device, else why not; a device that is not found is not allowed. */
	public String getUnavailableReason(CompilationResult device) {
		if (device == null)
			return "the device is not found";
		if (!device.isProfessional() || getLicenceState() == LicenceState.PROFESSIONAL)
			return null;
		return "device " + device.getName() + " needs a professional licence";
	}

	/** Where the IDE notes how long it was used. */
	public UsageLog getUsageLog() {
		return new UsageLog();
	}

	public class UsageLog {
		public void write(String line) throws IOException {
			folder.mkdirs();
			Files.write(new File(folder, "usage.log").toPath(), (Log.timestamp() + " " + line + "\n").getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
	}
}
