/*
 * Checks the state of the IDE after start-up: the main window's title, the plug-in bundle's state
 * and the Geb console. The title is read on the UI thread through syncExec every 200 ms until it
 * matches or 60 s have passed, since the window is titled some time after the test starts.
 */
package com.garrezo.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;

import com.garrezo.ide.testing.PlatformRunner;

@RunWith(PlatformRunner.class)
public class GebStartupTest {

	/** The IDE comes up with the plug-in active, in Student mode, with its console. */
	@Test
	public void startsInStudentModeWithTheGebConsole() throws Exception {
		// The install directory comes from the system property geb.install, whose version.txt
		// holds the version that is trimmed into the expected title.
		String version = Files.readString(Path.of(System.getProperty("geb.install"), "version.txt")).trim();
		String expected = "Geb IDE " + version + " - " + Messages.GprIde_Student;
		String[] title = new String[1];
		long end = System.currentTimeMillis() + 60_000;
		// do-while, so the title is read at least once before the deadline is checked.
		do {
			Thread.sleep(200);
			PlatformUI.getWorkbench().getDisplay().syncExec(() -> title[0] = IdeUtil.getWorkbenchWindow().getShell().getText());
		} while (!expected.equals(title[0]) && System.currentTimeMillis() < end);
		assertEquals(expected, title[0]);
		assertEquals(Bundle.ACTIVE, GebPlugin.getInstance().getBundle().getState());
		assertTrue(Arrays.stream(ConsolePlugin.getDefault().getConsoleManager().getConsoles())
				.anyMatch(c -> c.getName().equals(Messages.GebPlugin_GebConsole)));
	}
}
