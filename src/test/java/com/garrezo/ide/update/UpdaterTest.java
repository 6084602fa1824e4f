/*
 * Drives the IDE's update checks and start-up checks against a separate update server process,
 * answering their message dialogs from a watcher thread. The server is started once per class on a
 * port it picks. Its first output line gives the check and repo URLs, the offered label and its
 * version. Each test puts its own Updater into the plug-in by reflection, and the shipped one is
 * put back when the class ends. The updates folder under the install root is removed after every
 * test, so each starts without scripts or downloads.
 */
package com.garrezo.ide.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.garrezo.core.AppInfo;
import com.garrezo.ide.GebPlugin;
import com.garrezo.ide.IdeUtil;
import com.garrezo.ide.Ui;
import com.garrezo.ide.handlers.CheckForUpdatesHandler;
import com.garrezo.ide.testing.PlatformRunner;
import com.garrezo.util.OemInfo;

/** The update jobs against the update server stand-in, started here on a free port. */
@RunWith(PlatformRunner.class)
public class UpdaterTest {
	/**
	 * Shared by all tests of the class and filled once in startServer.
	 */
	private static Process server;
	private static String checkUrl, repoUrl, label, newer;
	/**
	 * The updater the plug-in had at start, kept so that stopServer can put it back.
	 */
	private static Updater shipped;
	private static final Path root = UpdateConfig.getInstallRoot();

	@BeforeClass
	public static void startServer() throws Exception {
		// The server runs in a child JVM with the built bundle as its class path. Its arguments
		// are the install root, port 0 so that it takes a free port, and the bundle path. Its
		// error output is merged into the output read below.
		server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("geb.bundle"),
				"com.garrezo.util.UpdateServer", root.toString(), "0", System.getProperty("geb.bundle")).redirectErrorStream(true).start();
		// Blocks until the server prints its first line. Only that line is read.
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		// Groups are the check URL, the repo URL, the offered label, and the part between the
		// label's last two underscores, because the first \S+ is greedy. A label
		// geb_ide_2.0.0_linux gives newer 2.0.0. String.valueOf turns a null line into "null", so
		// the assertion reports it instead of failing on null.
		Matcher m = Pattern.compile("check (\\S+) repo (\\S+) offers (\\S+_(\\S+)_\\S+)").matcher(String.valueOf(line));
		assertTrue(line, m.find());
		checkUrl = m.group(1);
		repoUrl = m.group(2);
		label = m.group(3);
		newer = m.group(4);
		// the start-up checks of the platform are done once the window has the Geb title and is enabled
		long end = System.currentTimeMillis() + 60_000;
		boolean[] ready = new boolean[1];
		// Polls every 200 ms for at most 60 seconds. If the window never becomes ready, the tests
		// still go on.
		while (!ready[0] && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			Ui.display().syncExec(() -> {
				IWorkbenchWindow window = IdeUtil.getWorkbenchWindow();
				ready[0] = window != null && window.getShell().getText().startsWith("Geb IDE") && window.getShell().isEnabled();
			});
		}
		shipped = GebPlugin.getInstance().getUpdater();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		use(shipped);
		server.destroy();
	}

	@After
	public void removeUpdates() throws Exception {
		try (Stream<Path> files = Files.walk(root.resolve("updates"))) {
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	/** Check for updates: CURRENT, NEW_AVAIL (cancelled) and the Retry dialog when the server is not there. */
	@Test
	public void checkReportsCurrentNewerAndUnreachable() throws Exception {
		// Setting the installed version to the offered one makes the server have nothing newer, so
		// the check must show only "No update available".
		use(new Updater(config(newer, checkUrl, repoUrl)));
		assertEquals(Arrays.asList("No update available"), titles(answering(UpdaterTest::checkForUpdates, null, "OK")));

		// With the real installed version the server's offer is newer, and Cancel ends the flow
		// after that single dialog.
		use(new Updater(config(AppInfo.getVersion(), checkUrl, repoUrl)));
		List<String> seen = answering(UpdaterTest::checkForUpdates, null, "Cancel");
		assertEquals(1, seen.size());
		assertTrue(seen.get(0), seen.get(0).startsWith("New version available") && seen.get(0).contains(newer));

		String none;
		// Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
		// so the updater's connection is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			none = "http://127.0.0.1:" + s.getLocalPort();
		}
		use(new Updater(config(AppInfo.getVersion(), none + "/check", none + "/repo")));
		assertEquals(Arrays.asList("Could not connect to the update server"), titles(answering(UpdaterTest::checkForUpdates, null, "Cancel")));
	}

	/** Start update downloads the new files, checks them and writes a doupdate.sh that moves them in. */
	@Test
	public void downloadPreparesTheUpdateScript() throws Exception {
		use(new Updater(config(AppInfo.getVersion(), checkUrl, repoUrl)));
		// The download goes on after the handler returns, so the watcher keeps answering until
		// "Update ready to install" appears. "Start update" answers the first dialog and OK the
		// second.
		List<String> seen = answering(UpdaterTest::checkForUpdates, "Update ready to install", "Start update", "OK");
		assertEquals(Arrays.asList("New version available", "Update ready to install"), titles(seen));

		Path download = root.resolve("updates/download/" + label);
		String jar = "com.garrezo.ide_" + newer + ".jar";
		String script = Files.readString(root.resolve("updates/doupdate.sh"));
		assertTrue(Files.isRegularFile(download.resolve("ide/plugins/" + jar)));
		assertTrue(script, script.contains("mv -f '" + download.resolve("ide/plugins/" + jar) + "' '" + root.resolve("ide/plugins/" + jar) + "'"));
		assertTrue(script, script.contains("mv -f '" + download.resolve("version.txt") + "' '" + root.resolve("version.txt") + "'"));
		assertTrue(script, script.contains("updates/updatedone.txt'"));
		// every plugin of the install is in the new version: none is moved to the trash
		assertFalse(script, script.contains("trash/ide/plugins"));
	}

	/** The start-up checks: a bad last start, a pending update, an applied one, and a normal start that asks nothing. */
	@Test
	public void startUpChecks() throws Exception {
		Updater updater = new Updater(config(newer, checkUrl, repoUrl));
		use(updater);
		// A recorded problem makes the next start-up check ask about it. Choosing to continue with
		// updates disabled must disable the updater and clear the problem.
		updater.recordProblem("killed");
		assertEquals(Arrays.asList("Problem at the last start of the IDE"),
				titles(answering(CheckForUpdatesHandler::doChecksAtStartup, null, "Continue with updates disabled")));
		assertFalse(updater.isEnabled());
		assertEquals(null, updater.getStartupProblem());

		use(updater = new Updater(config(newer, checkUrl, repoUrl)));
		// Only the script's presence matters here. Cancel must leave it in place.
		Files.writeString(root.resolve("updates/doupdate.sh"), "#!/bin/sh\n");
		assertEquals(Arrays.asList("Update waiting to be installed"), titles(answering(CheckForUpdatesHandler::doChecksAtStartup, null, "Cancel")));
		assertTrue(Files.exists(root.resolve("updates/doupdate.sh")));

		// updatedone.txt next to the script marks the update as applied. The check must report the
		// new version and remove both files.
		Files.writeString(root.resolve("updates/updatedone.txt"), "done\n");
		List<String> seen = answering(CheckForUpdatesHandler::doChecksAtStartup, null, "OK");
		assertEquals(1, seen.size());
		assertTrue(seen.get(0), seen.get(0).startsWith("Geb IDE updated") && seen.get(0).contains("updated to version " + AppInfo.getVersion()));
		assertFalse(Files.exists(root.resolve("updates/doupdate.sh")) || Files.exists(root.resolve("updates/updatedone.txt")));

		// No buttons and no last title: a normal start must open no dialog at all.
		assertEquals(Arrays.asList(), answering(CheckForUpdatesHandler::doChecksAtStartup, null));
		assertEquals(null, updater.getStartupProblem());
	}

	/** An ended updater may go only to FATAL_ERROR, so not again to ENDING. */
	@Test
	public void endingDoesNotReenterItself() throws Exception {
		Updater updater = new Updater(config(newer, checkUrl, repoUrl));
		updater.finishState();
		// finishState ends the updater directly, and the state it reaches must refuse a further
		// ENDING.
		assertFalse(updater.state.canTransitionTo(UpdaterState.ENDING));
	}

	private static UpdateConfig config(String version, String check, String repo) {
		return new UpdateConfig(root, OemInfo.getInstance().getOemCode(), check, repo, version, AppInfo.getOsName(), false);
	}

	private static void checkForUpdates() {
		try {
			// Checked exceptions are wrapped so the call fits a Runnable.
			new CheckForUpdatesHandler().execute(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Makes the updater the plug-in's one, as GebPlugin.start makes it. */
	private static void use(Updater updater) throws Exception {
		// The plug-in's updater field is private, so it is set by reflection.
		Field f = GebPlugin.class.getDeclaredField("updater");
		f.setAccessible(true);
		f.set(GebPlugin.getInstance(), updater);
	}


	private static List<String> titles(List<String> seen) {
		// Each entry of seen is a title followed by its label texts on new lines, so the first
		// line is the title.
		return Arrays.asList(seen.stream().map(s -> s.split("\n")[0]).toArray(String[]::new));
	}

	/**
	 * Runs the action on the UI thread and answers each message dialog it opens, and after it the ones up to
	 * the one titled last, with the first of the buttons named that it has, else by closing it.
	 * @return each dialog's title and texts
	 */
	private static List<String> answering(Runnable action, String last, String... buttons) throws Exception {
		// Written by the watcher and read by the waiting test thread, so it is a thread-safe list.
		List<String> seen = new CopyOnWriteArrayList<String>();
		AtomicBoolean done = new AtomicBoolean();
		Thread watcher = new Thread(() -> {
			long end = System.currentTimeMillis() + 120_000;
			// Keeps polling until the action has returned and, when last is given, a dialog with
			// that title has been seen, or until 120 seconds pass.
			while (!(done.get() && (last == null || titles(seen).contains(last))) && System.currentTimeMillis() < end) {
				// While the action sits in a modal dialog, that dialog's event loop runs this
				// syncExec, so the watcher can see and answer the dialog.
				Ui.display().syncExec(() -> {
					for (Shell shell : Ui.display().getShells())
						if (shell.isVisible() && shell.getData() instanceof MessageDialog) {
							StringBuilder text = new StringBuilder(shell.getText());
							List<Button> found = new CopyOnWriteArrayList<Button>();
							collect(shell, text, found);
							seen.add(text.toString());
							// The names in buttons are tried in order, each against the dialog's
							// buttons with & mnemonics removed. The first name the dialog has
							// wins, so one list can answer several dialogs.
							Button press = Arrays.stream(buttons).flatMap(b -> found.stream().filter(f -> f.getText().replace("&", "").equals(b)))
									.findFirst().orElse(null);
							if (press != null)
								press.notifyListeners(SWT.Selection, new Event());
							else
								shell.close();
						}
				});
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// Being interrupted ends the watcher early.
					return;
				}
			}
		});
		watcher.start();
		try {
			Ui.display().syncExec(action);
		} finally {
			// Set in finally so the watcher can stop even when the action throws. The join then
			// waits for its last poll before seen is returned.
			done.set(true);
			watcher.join();
		}
		return seen;
	}

	/**
	 * Depth-first walk in child order. Each label's text is appended on a new line and each button
	 * is collected, and every composite, buttons included, is searched in turn.
	 */
	private static void collect(Composite parent, StringBuilder text, List<Button> buttons) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Label)
				text.append('\n').append(((Label) c).getText());
			else if (c instanceof Button)
				buttons.add((Button) c);
			if (c instanceof Composite)
				collect((Composite) c, text, buttons);
		}
	}
}
