package com.garrezo.debug;

/**
 * Stand-in for the maker's runtime and debugger library (not available): where a running program's debugger
 * listens.
 */
public class ConnectionInfo {
	public final String host;
	public final int port;

	private ConnectionInfo(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public static ConnectionInfo create(String host, int port) {
		return new ConnectionInfo(host, port);
	}

	@Override
	public String toString() {
		return host + ":" + port;
	}
}
