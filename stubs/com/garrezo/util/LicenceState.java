package com.garrezo.util;

/**
 * Stand-in for the maker's com.garrezo.util library (not available): the mode the IDE runs in.
 */
public enum LicenceState {
	/** No licence: the unlicensed mode. */
	STUDENT,
	OEM,
	PROFESSIONAL,
	/** A professional licence that the licence server refused. */
	VALIDATION_FAILED,
	/** A professional licence the licence server has not answered for yet. */
	VALIDATION_PENDING
}
