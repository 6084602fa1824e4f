package com.garrezo.util;

import java.util.regex.Pattern;

/**
 * Stand-in for the maker's com.garrezo.util library (not available): a licence number. A well-formed
 * number has four groups of five digits (12345-12345-12345-12345) and stands for a professional
 * licence; whether it is granted is for the licence server alone to say.
 */
public class Licence {
	private static final Pattern FORMAT = Pattern.compile("\\d{5}(-\\d{5}){3}");
	public LicenceType type;
	private final String key;

	private Licence(String key, LicenceType type) {
		this.key = key;
		this.type = type;
	}

	/** Never null: a missing or malformed key gives a licence that is missing or not valid. */
	public static Licence parse(String key) {
		String k = key == null ? "" : key.trim();
		return new Licence(k, FORMAT.matcher(k).matches() ? LicenceType.PROFESSIONAL : null);
	}

	/** Nothing to prepare: the stand-in reads licence numbers with a pattern. */
	public static void init() {
	}

	/** Null when the text is a well-formed licence number, else what is wrong with it. */
	public static String validate(String text, boolean allowEmpty, boolean professional) {
		String k = text == null ? "" : text.trim();
		if (k.isEmpty())
			return allowEmpty ? null : "Enter the licence number.";
		if (!FORMAT.matcher(k).matches())
			return "A licence number has four groups of five digits: 12345-12345-12345-12345.";
		return null;
	}

	public static boolean isProfessional(LicenceType type) {
		return type == LicenceType.PROFESSIONAL;
	}

	public boolean isMissing() {
		return key.isEmpty();
	}

	public boolean isValid() {
		return type != null;
	}

	public String getKey() {
		return key;
	}

	/** Licence numbers carry no distributor. */
	public String getDistributor() {
		return null;
	}

	@Override
	public String toString() {
		return isMissing() ? "no licence" : key;
	}
}
