package com.garrezo.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the maker's com.garrezo.util library (not available): SHA-1 file digests, as the update
 * file list (list2.txt) gives them.
 */
public class Checksum {

	public static byte[] digest(File file) {
		try (InputStream in = Files.newInputStream(file.toPath())) {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] buf = new byte[65536];
			for (int n = in.read(buf); n > 0; n = in.read(buf))
				md.update(buf, 0, n);
			return md.digest();
		} catch (IOException | NoSuchAlgorithmException e) {
			throw new IllegalStateException("Cannot compute the checksum of " + file, e);
		}
	}

	/** Lower-case hexadecimal. */
	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
