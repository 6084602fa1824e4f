/*
 * Drives the licence commands as the menus would and answers each dialog from the test thread
 * through Ui. Ui.run starts the command on the UI thread and returns a latch, Ui.shell waits for a
 * dialog by title, Ui.press clicks a button, and Ui.await checks that the command returned. The
 * tests share the stored key file and LicenceManager's singleton state, so the step after each
 * test deletes the key and a key stored by one test does not reach the next.
 */
package com.garrezo.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.garrezo.ide.dialogs.Messages;
import com.garrezo.ide.testing.PlatformRunner;
import com.garrezo.util.LicenceManager;
import com.garrezo.util.LicenceState;

/**
 * The licence boxes of Help > About and Help > Licence information, key registration and the
 * start-up check. The licence server stand-in refuses every key.
 */
@RunWith(PlatformRunner.class)
public class LicenceCommandsTest {
	/** Well-formed, so only the licence server can refuse it. */
	private static final String KEY = "12345-12345-12345-12345";

	@After
	public void forgetKey() throws Exception {
		// The configuration area property holds a URL, so its path part is taken before the key
		// file is built; delete just returns false when no key was stored.
		new File(new URL(System.getProperty("osgi.configuration.area")).getPath(), "com.garrezo.licence/licence.key").delete();
		IdeUtil.showLicenseInfo();
	}

	@Test
	public void aboutShowsTheStudentBox() throws Exception {
		CountDownLatch done = Ui.run("com.garrezo.ide.commands.about");
		Ui.press(Ui.shell(Messages.LicenceAboutStudentDialog_StudLic), Messages.LicenceAboutStudentDialog_ContStud);
		Ui.await(done);
	}

	/** The key dialog refuses an empty and a malformed key; the server refuses a well-formed one. */
	@Test
	public void licenceInformationRegistersAKeyThatTheServerRefuses() throws Exception {
		CountDownLatch done = Ui.run("com.garrezo.ide.commands.licenceInfo");
		Ui.press(Ui.shell(Messages.LicenceAboutStudentDialog_StudLic), Messages.LicenceAboutStudentDialog_RegistPro);
		Shell keyDialog = Ui.shell(t -> t.startsWith("Register new professional licence"));
		// An empty key and a malformed key leave OK disabled; only the well-formed key enables it.
		assertFalse(registerEnabled(keyDialog, ""));
		assertFalse(registerEnabled(keyDialog, "1234-abc"));
		assertTrue(registerEnabled(keyDialog, KEY));
		Ui.press(keyDialog, Messages.RegisterLicenceDialog_OK);
		Ui.press(Ui.shell(Messages.LicenceNotValidDialog_LicValidationFailed), Messages.LicenceNotValidDialog_Continue);
		Ui.await(done);
		// The refused key is still stored, and the manager records the refusal.
		assertEquals(KEY, LicenceManager.getInstance().getLicence(false).getKey());
		assertEquals(LicenceState.VALIDATION_FAILED, LicenceManager.getInstance().getLicenceState());
	}

	@Test
	public void startUpCheckRefusesAStoredProfessionalKey() throws Exception {
		LicenceManager.getInstance().storeLicence(KEY);
		// The stored key is checked here; the latch opens only after its refusal dialog is
		// answered.
		CountDownLatch done = Ui.run(LicenceChecker::showSplashScreen);
		Ui.press(Ui.shell(Messages.LicenceNotValidDialog_LicValidationFailed), Messages.LicenceNotValidDialog_Continue);
		Ui.await(done);
		// One-slot array, because the UI-thread lambda cannot assign a local.
		String[] title = new String[1];
		Ui.display().syncExec(() -> title[0] = IdeUtil.getWorkbenchWindow().getShell().getText());
		assertTrue(title[0], title[0].endsWith(com.garrezo.ide.Messages.GprIde_ProfValidationFailed));
	}

	private static boolean registerEnabled(Shell dialog, String key) {
		boolean[] enabled = new boolean[1];
		Ui.display().syncExec(() -> {
			// The key field is found as the first Text that is not read-only; setText sends a
			// Modify event, so OK's state is read after the dialog reacts.
			Ui.find(dialog, Text.class, t -> (t.getStyle() & SWT.READ_ONLY) == 0).setText(key);
			enabled[0] = Ui.find(dialog, Button.class, b -> b.getText().equals(Messages.RegisterLicenceDialog_OK)).isEnabled();
		});
		return enabled[0];
	}
}
