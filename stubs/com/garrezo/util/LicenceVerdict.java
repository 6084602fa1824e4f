package com.garrezo.util;

/**
 * Stand-in for the maker's com.garrezo.util library (not available): the licence server's answer.
 */
public enum LicenceVerdict {
	VALID, INVALID, NO_LICENCE, NO_CONNECTION, NOT_PROFESSIONAL, REVOKED, EXPIRED, REGISTERED;

	/** Whether the server gave a definite answer. */
	public boolean isValid() {
		return this != NO_CONNECTION && this != NO_LICENCE;
	}
}
