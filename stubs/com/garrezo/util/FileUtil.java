package com.garrezo.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the maker's com.garrezo.util library (not available): file and download helpers. The
 * methods throw no checked exceptions; an I/O failure is an UncheckedIOException.
 */
public class FileUtil {

	/** A print stream on the log file, geb-debug.log in the temporary folder. */
	public static PrintStream createDebugPrintStream() {
		try {
			return new PrintStream(new FileOutputStream(getLogFilePath(), true), true);
		} catch (FileNotFoundException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The absolute path, or null for no file. */
	public static String getPath(File file) {
		return file == null ? null : file.getAbsolutePath();
	}

	/** The file a debug version writes its log to. */
	public static String getLogFilePath() {
		return new File(System.getProperty("java.io.tmpdir"), "geb-debug.log").getAbsolutePath();
	}

	/** Whether the text holds only printable ASCII characters, no spaces. */
	public static boolean isPlainAscii(String s) {
		return s.chars().allMatch(c -> c > ' ' && c < 127);
	}

	public static File urlToFile(URL url) {
		try {
			return uriToFile(url.toURI());
		} catch (URISyntaxException e) {
			// a file: URL with spaces or other characters a URI does not take
			return new File(url.getPath());
		}
	}

	public static File uriToFile(URI uri) {
		return new File(uri);
	}

	public static BufferedReader openReader(File file) {
		try {
			return Files.newBufferedReader(file.toPath(), StringUtil.TEXT_CHARSET);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void loadProperties(File file, Properties props) {
		try (Reader in = openReader(file)) {
			props.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The text of a file in the default charset. */
	public static String readFile(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StringUtil.DEFAULT_CHARSET);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void writeFile(String path, String content, Charset charset) {
		try {
			Files.write(new File(path).toPath(), content.getBytes(charset));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Deletes what the folder holds, and the folders in it too when recursive; the folder itself stays
	 * unless removeDir. A missing folder is created.
	 */
	public static void clearDirectory(File dir, boolean recursive, boolean removeDir) {
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files) {
				if (f.isDirectory() && recursive)
					clearDirectory(f, true, true);
				else if (f.isFile())
					f.delete();
			}
		if (removeDir)
			dir.delete();
		else
			dir.mkdirs();
	}

	/** Unpacks the zip file into the folder. */
	public static void unzip(Path zip, Path destDir) {
		try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				Path target = destDir.resolve(e.getName()).normalize();
				if (!target.startsWith(destDir.normalize()))
					throw new IOException("Zip entry outside its folder: " + e.getName());
				if (e.isDirectory()) {
					Files.createDirectories(target);
				} else {
					Files.createDirectories(target.getParent());
					Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Downloads the URL into the file, with the time-outs in seconds. Returns 0 when downloaded, 1 when
	 * the server cannot be reached, 2 when it has no such file, 3 for any other answer of the server.
	 */
	public static int download(Path file, URL url, int connectTimeoutSecs, int readTimeoutSecs) {
		try {
			URLConnection con = url.openConnection();
			con.setConnectTimeout(connectTimeoutSecs * 1000);
			con.setReadTimeout(readTimeoutSecs * 1000);
			if (con instanceof HttpURLConnection) {
				int code = ((HttpURLConnection) con).getResponseCode();
				if (code == HttpURLConnection.HTTP_NOT_FOUND)
					return 2;
				if (code != HttpURLConnection.HTTP_OK)
					return 3;
			}
			try (InputStream in = con.getInputStream()) {
				Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
			}
			return 0;
		} catch (FileNotFoundException e) {
			return 2;
		} catch (IOException e) {
			return 1;
		}
	}
}
