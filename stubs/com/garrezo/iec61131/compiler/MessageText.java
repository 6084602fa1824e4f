package com.garrezo.iec61131.compiler;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): turns a reason into the text shown to the user.
 */
public class MessageText {

	public static String format(String reason) {
		return reason == null ? "" : Character.toUpperCase(reason.charAt(0)) + reason.substring(1) + ".";
	}
}
