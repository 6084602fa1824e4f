package com.garrezo.util;

/**
 * Stand-in for the maker's com.garrezo.util library (not available): the outcome of the last licence
 * check.
 */
public class LicenceDetails {
	private LicenceVerdict verdict = LicenceVerdict.NO_LICENCE;
	private Licence licence = Licence.parse(null);

	public LicenceVerdict getVerdict() {
		return verdict;
	}

	void setVerdict(LicenceVerdict verdict) {
		this.verdict = verdict;
	}

	/** The licence the verdict is about. */
	public Licence getLicence() {
		return licence;
	}

	void setLicence(Licence licence) {
		this.licence = licence;
	}

	/** Why the server revoked the licence; its stand-in gives no reason. */
	public String getMotive() {
		return "";
	}

	/** Marks a check in progress; nothing in the stand-in waits on it. */
	public void setBusy(boolean busy) {
	}
}
