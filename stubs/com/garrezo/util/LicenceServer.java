package com.garrezo.util;

/**
 * Stand-in for the maker's licence server (not available): it refuses every licence.
 */
class LicenceServer {

	static LicenceVerdict check(Licence licence) {
		return LicenceVerdict.INVALID;
	}
}
