/*
 * Checks two Help commands inside the running platform. Diagnose must open a dialog whose text
 * holds a report with the version, licence mode, device entries, start script setting and JAXB
 * check, and whose text must widen with the dialog. Test10 must leave both its out and err test
 * lines in the console text read back for console 0.
 */
package com.garrezo.ide.handlers;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.garrezo.core.AppInfo;
import com.garrezo.ide.testing.PlatformRunner;
import com.garrezo.ide.Ui;

/**
 * Help > Diagnose and Help > Test10.
 */
@RunWith(PlatformRunner.class)
public class DiagnoseTest {

	/** Help > Diagnose shows the report of the install in a text that fills the dialog. */
	@Test
	public void diagnoseShowsTheReportOfTheInstall() throws Exception {
		CountDownLatch done = Ui.run("com.garrezo.ide.commands.diagnose");
		Shell dialog = Ui.shell(t -> t.startsWith("Diagnostics: "));
		// One-element arrays carry the report and the width out of the lambda, because locals
		// captured by a lambda must be effectively final.
		String[] report = new String[1];
		int[] width = new int[1];
		// SWT widgets may only be touched on their display's thread, so the text is read and the
		// dialog resized inside syncExec.
		Ui.display().syncExec(() -> {
			Text text = Ui.find(dialog, Text.class, t -> true);
			report[0] = text.getText();
			// Resizing to 1000 by 600 and laying out again makes the width check independent of
			// the dialog's first size.
			dialog.setSize(1000, 600);
			dialog.layout(true, true);
			width[0] = text.getSize().x;
		});
		// Over 800 of 1000 pixels means the text takes the dialog's width, leaving at most 200 for
		// margins and trim.
		assertTrue("the report is " + width[0] + " wide in a dialog 1000 wide", width[0] > 800);
		Ui.press(dialog, "OK");
		Ui.await(done);
		// The lines are checked only after OK, against the report copied before the dialog closed.
		for (String line : new String[] { "version " + AppInfo.getVersion(), "Licence mode: STUDENT", " [GebPLC *] ", " [Simulator] ",
				"gebstartScript=", "JAXB classloading : OK" })
			assertTrue(line + " missing in\n" + report[0], report[0].contains(line));
	}

	@Test
	public void test10WritesToTheConsoles() throws Exception {
		Ui.await(Ui.run("com.garrezo.ide.commands.test10"));
		String console = Ui.gebConsole(0, "testing err console");
		// Both lines must be present, each ended by a newline.
		assertTrue(console, console.contains("testing out console\n") && console.contains("testing err console\n"));
	}
}
