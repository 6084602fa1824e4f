package com.garrezo.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the maker's com.garrezo.util library (not available): text helpers.
 */
public class StringUtil {
	public static final Charset PRIMARY_CHARSET = StandardCharsets.UTF_8;
	public static final Charset SECONDARY_CHARSET = StandardCharsets.ISO_8859_1;
	public static final Charset DEFAULT_CHARSET = PRIMARY_CHARSET;
	public static final Charset TEXT_CHARSET = PRIMARY_CHARSET;

	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence s) {
		return !isEmpty(s);
	}

	/** Not null and holds a character other than white space. */
	public static boolean hasText(CharSequence s) {
		return s != null && !s.toString().isBlank();
	}

	/** Null or white space only. */
	public static boolean isBlank(CharSequence s) {
		return !hasText(s);
	}

	public static CharSequence join(char sep, String[] items) {
		return String.join(String.valueOf(sep), items);
	}

	public static CharSequence join(char sep, Collection<String> items) {
		return String.join(String.valueOf(sep), items);
	}

	/** Splits at each separator, keeping empty tokens; an empty text gives an empty list. */
	public static List<String> split(String s, char sep) {
		List<String> tokens = new ArrayList<String>();
		if (isEmpty(s))
			return tokens;
		int start = 0;
		for (int i = s.indexOf(sep); i >= 0; i = s.indexOf(sep, start)) {
			tokens.add(s.substring(start, i));
			start = i + 1;
		}
		tokens.add(s.substring(start));
		return tokens;
	}

	public static void trimValues(Properties props) {
		for (String key : props.stringPropertyNames())
			props.setProperty(key, props.getProperty(key).trim());
	}
}
