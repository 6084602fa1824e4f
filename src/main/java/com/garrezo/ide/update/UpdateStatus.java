package com.garrezo.ide.update;

/**
 * Standard status codes, for successful and error outcomes.
 * 
 *
 */
public enum UpdateStatus {

	/**
	 * Indicates a network failure (including timeout)
	 */
	ERROR_NETWORK,

	/**
	 * Any other unexpected error, except network
	 */
	ERROR_OTHER,


	/**
	 * Indicates that retry attempts should be stopped
	 */
	ERROR_NORETRY,

	
	/**
	 * There is a newer version available, and it is reflected in a list2.txt file located in the appropriate
	 * (incremental) sub-folder of the update files tree.
	 */
	NEW_AVAIL,

	
	/**
	 * There is a newer version available, but the incremental update might not be
	 * applicable
	 */
	NEW_AVAIL_NOT_INCREMENTAL,

	/**
	 * We already have the latest
	 */
	CURRENT,

	/**
	 * No version information available
	 */
	NOINFO,

	/**
	 * Not done
	 */
	NOTDONE;



	/**
	 * Only ERROR_NETWORK and ERROR_OTHER count as errors; ERROR_NORETRY does not.
	 */
	boolean isError() {
		if( this==ERROR_NETWORK  ||  this==ERROR_OTHER ) {
			return true;
		} else {
			return false;
		}
	}



}
