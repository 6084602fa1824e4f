package com.garrezo.iec61131.variable;

import java.util.Locale;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): AT addresses, such as %IX0.0 (an input
 * bit), %QW2 (an output word) or %MD4 (a memory double word).
 */
public class VariableUtil {

	/** The address in upper case, without blanks. */
	public static String normalize(String address) {
		return address.toUpperCase(Locale.ROOT).replaceAll("\\s", "");
	}

	/** Whether the address holds one bit: its size is X, or it has no size letter (%I0.1) and that counts as a bit. */
	public static boolean isBool(String address, boolean noSizeIsBit) {
		char size = address.length() > 2 ? address.charAt(2) : ' ';
		return size == 'X' || noSizeIsBit && Character.isDigit(size);
	}

	/** The area of the address: I (inputs), Q (outputs) or M (memory). */
	public static String location(String address) {
		return normalize(address).substring(1, 2);
	}

	public static boolean isInput(String location) {
		return location.equals("I");
	}
}
