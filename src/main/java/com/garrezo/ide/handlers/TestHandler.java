/*
 * Developer command that exercises IDE plumbing. Executing it writes test lines to the log and to
 * the plugin's message and error console writers, then logs plugin details from Diagnose. The
 * other public methods run a licence fetch, a text dialog, or a series of licence dialogs,
 * printing each dialog's DialogResult to standard output.
 */
package com.garrezo.ide.handlers;

import com.garrezo.ide.GebPlugin;
import com.garrezo.ide.LicenceChecker;
import com.garrezo.ide.IdeUtil;
import com.garrezo.ide.dialogs.DialogResult;
import com.garrezo.ide.dialogs.InvalidLicenceDialog;
import com.garrezo.ide.dialogs.LicenceInfoDialog;
import com.garrezo.ide.dialogs.LicenceKeyDialog;
import com.garrezo.ide.dialogs.LicenceMessageDialog;
import com.garrezo.ide.dialogs.OfflineDialog;
import com.garrezo.ide.dialogs.RegisterDialog;
import com.garrezo.ide.dialogs.RegisterResultDialog;
import com.garrezo.ide.dialogs.TrialDialog;
import com.garrezo.util.Licence;
import com.garrezo.util.LicenceManager;
import com.garrezo.util.LicenceVerdict;
import com.garrezo.util.Log;
import com.garrezo.util.OemInfo;

import java.io.IOException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;

public class TestHandler extends AbstractHandler implements IHandler {

	public TestHandler() {
	}

	@Override
	public Object execute(final ExecutionEvent event) {
		// Only the console check runs here; the other test methods run only when called directly.
		testConsole();
		return null;
	}

	public void testSplash() {
		// Licence.init runs before the manager instance is fetched. The manager is closed right
		// after fetchLicence whatever the verdict, and an invalid verdict only logs a line.
		Licence.init();
		final LicenceManager licenceManager = LicenceManager.getInstance();
		final LicenceChecker checker = new LicenceChecker(IdeUtil.getActiveShell(), licenceManager);
		final LicenceVerdict res = checker.fetchLicence("testing");
		licenceManager.close();
		if (!res.isValid()) {
			Log.info("Closing program because no connection");
		}
	}

	public void testTextDialog(final ExecutionEvent event) {
		IdeUtil.showTextDialog("hi title", "hi info",
				"hi line1 \nhi line2 \nhi line3 asd sad sad asd ads asdasd asd asd asd asd asd asd ads asd as\nhi line4 \n");

	}

	public void testConsole() {

		// An IOException from the message writer skips the error writer and the Diagnose line; it
		// is printed here and never reaches execute.
		try {
			Log.info("testing console");
			GebPlugin.getDefault().getConsoleMsgWriter().write("testing out console\n");
			GebPlugin.getDefault().getConsoleErrWriter().write("testing err console\n");
			Log.info(Diagnose.getPluginsInfo());
		} catch (final IOException e) {
			e.printStackTrace();
		}

	}

	public void testAllLicenceDialogs() {
		// Each dialog's result is printed before the next dialog is created. Any exception,
		// including one from parsing the key, is printed and stops the remaining dialogs.
		try {
			final Licence lic = Licence.parse("22222-22222-86086-22222");

			DialogResult resp = RegisterResultDialog.createNoConnection(lic).showAndGetAction();
			System.out.println("response LicenceNoConnectionDialog:" + resp);
			resp = InvalidLicenceDialog.createLicenceNotValid("bla bla", lic).showAndGetAction();

			System.out.println("response LicenceNotValidDialog:" + resp);

			resp = LicenceKeyDialog.createRegisterDialog().showAndGetAction();
			System.out.println("response RegisterLicenceDialog:" + resp);

			resp = OfflineDialog.createStudentMode().showAndGetAction();
			System.out.println("response LicenceAboutStudentDialog:" + resp);

			resp = TrialDialog.createOemLicence(OemInfo.getInstance()).showAndGetAction();
			System.out.println("response LicenceAboutOemDialog:" + resp);

			resp = RegisterDialog.createProfLicence(lic).showAndGetAction();
			System.out.println("response LicenceAboutProfDialog:" + resp);

			resp = LicenceMessageDialog.createProfLicenceNotValid("Licence was revoked", lic).showAndGetAction();
			System.out.println("response LicenceAboutProfNotValidDialog:" + resp);

			resp = LicenceInfoDialog.createStudentNoConnection("", lic).showAndGetAction();
			System.out.println("response LicenceAboutProfNotVerifiedDialog:" + resp);
		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

}
