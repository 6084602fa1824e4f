package com.garrezo.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.garrezo.core.AppInfo;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the maker's update server (not available): serves over HTTP on 127.0.0.1, at the paths of
 * the install's update URLs (oem.properties), one newer version computed from a built install: the check
 * answer version.txt (at the check URL and at repo/&lt;oem&gt;_lastversion_&lt;os&gt;/version.txt), and in
 * repo/&lt;oem&gt;_&lt;newer&gt;_&lt;os&gt;/ the file list list2.txt and its files. The newer version is the
 * installed one with its third number raised by one; it holds every plugin of the install, the Geb plug-in
 * rebuilt as com.garrezo.ide_&lt;newer&gt;.jar (its Bundle-Version set to the newer version) and a new
 * version.txt. Runs outside the platform:
 * <pre>java -cp target/classes com.garrezo.util.UpdateServer &lt;install dir&gt; [port, 0 for any free one] [plug-in jar or folder]</pre>
 * The port defaults to the one of the install's update URLs, the plug-in to the install's
 * ide/plugins/com.garrezo.ide_&lt;version&gt;.jar. Prints the URLs it serves, then serves until stopped.
 */
public class UpdateServer {
	/** generated content by URL path */
	private final Map<String, byte[]> generated = new HashMap<String, byte[]>();
	/** files of the install by URL path */
	private final Map<String, Path> files = new HashMap<String, Path>();
	private final HttpServer server;
	private final String newVersion;

	UpdateServer(Path install, int port, Path bundle) throws IOException {
		OemInfo oem = new OemInfo(install.resolve("oem.properties").toFile());
		URI check = URI.create(oem.getUpdateCheckUrl());
		URI repo = URI.create(oem.getUpdateRepoUrl());
		String version = new String(Files.readAllBytes(install.resolve("version.txt")), StandardCharsets.UTF_8).trim();
		String[] v = version.split("\\.");
		newVersion = v[0] + "." + v[1] + "." + (Integer.parseInt(v[2]) + 1);
		Path plugins = install.resolve("ide/plugins");
		List<Path> jars;
		try (Stream<Path> s = Files.list(plugins)) {
			jars = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
		if (bundle == null)
			bundle = jars.stream().filter(p -> p.getFileName().toString().startsWith("com.garrezo.ide_")).findFirst()
					.orElseThrow(() -> new IOException("No com.garrezo.ide_*.jar in " + plugins));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port < 0 ? repo.getPort() : port), 0);

		String os = AppInfo.getOsName();
		String label = oem.getOemCode() + "_" + newVersion + "_" + os;
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		String dir = repo.getPath() + "/" + label + "/";
		byte[] answer = ("version=" + newVersion + "\nversion2=" + version + "\ndate=" + LocalDate.now() + "\nrepoLabel=" + label
				+ "\nurlDownload=" + base + dir + "\nmsg=Geb IDE " + newVersion + " from the update server stand-in\n")
				.getBytes(StandardCharsets.UTF_8);
		generated.put(check.getPath(), answer);
		generated.put(repo.getPath() + "/" + oem.getOemCode() + "_lastversion_" + os + "/version.txt", answer);

		StringBuilder list = new StringBuilder();
		generated.put(dir + "version.txt", (newVersion + "\n").getBytes(StandardCharsets.UTF_8));
		list.append(listLine("version.txt", generated.get(dir + "version.txt")));
		for (Path jar : jars) {
			String name = jar.getFileName().toString();
			if (name.startsWith("com.garrezo.ide_"))
				continue;
			files.put(dir + "ide/plugins/" + name, jar);
			list.append(listLine("ide/plugins/" + name, Files.readAllBytes(jar)));
		}
		String ide = "ide/plugins/com.garrezo.ide_" + newVersion + ".jar";
		generated.put(dir + ide, rebuild(bundle, newVersion));
		list.append(listLine(ide, generated.get(dir + ide)));
		generated.put(dir + "list2.txt", list.toString().getBytes(StandardCharsets.UTF_8));

		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] data = generated.get(path);
			if (data == null && files.containsKey(path))
				data = Files.readAllBytes(files.get(path));
			if (data == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, data.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(data);
				}
			}
			exchange.close();
		});
		System.out.println("Update server stand-in: check " + base + check.getPath() + " repo " + base + repo.getPath()
				+ " offers " + label);
	}

	/** A line of list2.txt: path, size and lower-case SHA-1, separated by tabs. */
	private static String listLine(String path, byte[] data) {
		try {
			return path + "\t" + data.length + "\t" + Checksum.toHex(MessageDigest.getInstance("SHA-1").digest(data)) + "\n";
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The plug-in (a jar or a folder) as a jar whose Bundle-Version is the given version. */
	private static byte[] rebuild(Path bundle, String version) throws IOException {
		try (FileSystem zip = Files.isDirectory(bundle) ? null : FileSystems.newFileSystem(bundle)) {
			Path root = zip == null ? bundle : zip.getPath("/");
			Manifest mf;
			try (java.io.InputStream in = Files.newInputStream(root.resolve("META-INF/MANIFEST.MF"))) {
				mf = new Manifest(in);
			}
			mf.getMainAttributes().putValue("Bundle-Version", version);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (JarOutputStream jar = new JarOutputStream(bytes, mf); Stream<Path> s = Files.walk(root)) {
				for (Iterator<Path> it = s.sorted().iterator(); it.hasNext();) {
					Path p = it.next();
					String name = root.relativize(p).toString().replace(File.separatorChar, '/');
					if (name.isEmpty() || name.equals("META-INF/MANIFEST.MF") || name.equals("META-INF"))
						continue;
					if (Files.isDirectory(p)) {
						jar.putNextEntry(new JarEntry(name.endsWith("/") ? name : name + "/"));
					} else {
						jar.putNextEntry(new JarEntry(name));
						Files.copy(p, jar);
					}
					jar.closeEntry();
				}
			}
			return bytes.toByteArray();
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("Usage: UpdateServer <install dir> [port, 0 for any free one] [plug-in jar or folder]");
			System.exit(2);
		}
		new UpdateServer(Paths.get(args[0]).toAbsolutePath(), args.length > 1 ? Integer.parseInt(args[1]) : -1,
				args.length > 2 ? Paths.get(args[2]).toAbsolutePath() : null).server.start();
	}
}
