package com.garrezo.util;

/**
 * Stand-in for the maker's com.garrezo.util library (not available): the kinds of licence.
 */
public enum LicenceType {
	PROFESSIONAL, OEM
}
