package com.garrezo.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.garrezo.core.AppInfo;

/**
 * Stand-in for the maker's com.garrezo.util library (not available): the OEM data of the install, read
 * from the settings file oem.properties in the install root (keys name, id, code, image,
 * updateCheckUrl, updateRepoUrl). An install without that file has no OEM data, which is valid.
 */
public class OemInfo {
	private static OemInfo instance;
	private final Properties props = new Properties();
	private final List<String> errors = new ArrayList<String>();
	private byte[] image;

	public static synchronized OemInfo getInstance() {
		if (instance == null)
			instance = new OemInfo(new File(AppInfo.getMainDir(), "oem.properties"));
		return instance;
	}

	OemInfo(File file) {
		if (!file.isFile())
			return;
		try {
			FileUtil.loadProperties(file, props);
		} catch (RuntimeException e) {
			errors.add("cannot read " + file + ": " + e.getMessage());
			return;
		}
		StringUtil.trimValues(props);
		if (!getOemCode().matches("[a-z0-9_]+"))
			errors.add("code must be lower-case letters, digits or _: '" + getOemCode() + "'");
		if (!StringUtil.hasText(getName()))
			errors.add("name is missing");
		if (!props.getProperty("id", "0").matches("\\d+"))
			errors.add("id must be a number: '" + props.getProperty("id") + "'");
		for (String key : new String[] { "updateCheckUrl", "updateRepoUrl" })
			if (StringUtil.hasText(props.getProperty(key)))
				try {
					new URL(props.getProperty(key));
				} catch (MalformedURLException e) {
					errors.add(key + " is no URL: " + e.getMessage());
				}
		String img = props.getProperty("image");
		if (StringUtil.hasText(img))
			try {
				image = Files.readAllBytes(new File(file.getParentFile(), img).toPath());
			} catch (IOException e) {
				errors.add("cannot read image " + img);
			}
	}

	public boolean isValid() {
		return errors.isEmpty();
	}

	public String getErrors() {
		return String.join("\n", errors);
	}

	public String getOemCode() {
		return props.getProperty("code", "");
	}

	public String getName() {
		return props.getProperty("name", "");
	}

	public String getId() {
		return props.getProperty("id", "0");
	}

	public boolean hasImage() {
		return image != null && image.length > 0;
	}

	public byte[] getImageData() {
		return image;
	}

	/** The URL the update check asks first; may be blank. */
	public String getUpdateCheckUrl() {
		return props.getProperty("updateCheckUrl", "");
	}

	/** The URL of the update repository; may be blank. */
	public String getUpdateRepoUrl() {
		return props.getProperty("updateRepoUrl", "");
	}

	@Override
	public String toString() {
		return props.isEmpty() ? "none" : "code=" + getOemCode() + " name=" + getName() + " id=" + getId()
				+ (isValid() ? "" : " errors: " + getErrors());
	}
}
