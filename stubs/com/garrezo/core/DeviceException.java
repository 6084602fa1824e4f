package com.garrezo.core;

/**
 * Stand-in for the maker's com.garrezo.core library (not available): a device that cannot be loaded.
 */
public class DeviceException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public DeviceException(String message) {
		super(message);
	}
}
