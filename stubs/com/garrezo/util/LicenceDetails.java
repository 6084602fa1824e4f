package com.garrezo.util;

/**
 * Stand-in for the maker's com.garrezo.util library (not available): the outcome of the last licence
 * check.
 */
public class LicenceDetails {
	private LicenceVerdict verdict = LicenceVerdict.NO_LICENCE;
	private boolean busy;

	public LicenceVerdict getVerdict() {
		return verdict;
	}

	void setVerdict(LicenceVerdict verdict) {
		this.verdict = verdict;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public boolean isBusy() {
		return busy;
	}
}
