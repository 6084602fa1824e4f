/*
 * Drives the licence dialogs of the IDE. checkLicence gets a verdict either from fetchLicence,
 * which runs a modal progress dialog whose DelayedRunnable marks the manager busy and waits, or
 * from reloadLicence. It then maps the verdict to a dialog through showLicenceDialog and acts on
 * the chosen DialogResult by retrying, exiting, registering or accepting. registerLicence asks for
 * a key, stores it, then fetches and shows the verdict again. checkLicence, fetchLicence and
 * reloadLicence are synchronized on the checker, and the manager field is shared with
 * DelayedRunnable and LicenceProgressDialog.
 */
package com.garrezo.ide;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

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
import com.garrezo.util.LicenceState;
import com.garrezo.util.LicenceVerdict;
import com.garrezo.util.Log;
import com.garrezo.util.OemInfo;

public class LicenceChecker {
	/**
	 * Package-visible so DelayedRunnable and LicenceProgressDialog can reach the licence details
	 * through the checker.
	 */
	final LicenceManager manager;
	private final Shell shell;
	private final OemInfo info;
	/**
	 * Delay in milliseconds handed to DelayedRunnable on each fetch, so every fetch holds the
	 * progress dialog for about two seconds.
	 */
	private final static int TIMEOUT_MS = 2000;
	/**
	 * CRLF breaks used to build dialog texts here, in LicenceProgressDialog and in LicenceStatus.
	 */
	static String NEWLINE = "\r\n"; // windows style
	static String DOUBLE_NEWLINE = "\r\n\r\n"; // windows style

	public LicenceChecker(Shell shell, LicenceManager mgr) {
		this.shell = shell;
		this.manager = mgr;
		this.info = this.manager.getInfo();

		// Refreshes the licence info display as soon as a checker exists; several methods below
		// repeat this after the verdict may have changed.
		IdeUtil.showLicenseInfo();
	}

	/**
	 * Loops until the dialog gives a result other than RETRY; fetch chooses a fresh check through
	 * the progress dialog over reloadLicence. EXIT calls saveAllAndExit and, if that returns, the
	 * method returns false. REGISTER returns whatever registerLicence reports. Any other result
	 * returns true only for OK, so NONE, given for a non-professional licence, yields false.
	 */
	public synchronized boolean checkLicence(String msg, boolean fetch, boolean canRegister) {
		LicenceVerdict verdict;
		DialogResult dr;
		boolean retry = true;
		boolean doRegister;
		boolean r = false;
		while (retry) {
			if (fetch) {
				verdict = fetchLicence(msg);
			} else {
				verdict = reloadLicence(msg);
			}
			dr = showLicenceDialog(verdict, canRegister);
			retry = false;
			if (dr == DialogResult.RETRY) {
				retry = true;
			} else if (dr == DialogResult.EXIT) {
				IdeUtil.saveAllAndExit();
			} else if (dr == DialogResult.REGISTER) {
				doRegister = true;
				while (doRegister) {
					doRegister = false;
					r = registerLicence();
				}
			} else {
				r = dr == DialogResult.OK;
			}
		}
		return r;
	}

	/**
	 * Runs the progress dialog with fork and cancelable both false, so DelayedRunnable executes on
	 * the calling thread while the dialog is open. Exceptions from the run are dropped, and the
	 * verdict is read from the manager either way.
	 */
	public synchronized LicenceVerdict fetchLicence(String msg) {
		LicenceProgressDialog dlg;
		IRunnableWithProgress progress;
		try {
			progress = createProgress(TIMEOUT_MS);
			dlg = new LicenceProgressDialog(this, shell, info, msg);
			// not cancelable
			dlg.run(false, false, progress);
		} catch (InvocationTargetException e) {
			// nothing
		} catch (InterruptedException e) {
			// nothing
		}
		IdeUtil.showLicenseInfo();
		return manager.getDetails().getVerdict();
	}

	/**
	 * Clears the busy flag without starting a progress run and returns the verdict the manager
	 * already holds.
	 */
	public synchronized LicenceVerdict reloadLicence(String msg) {
		manager.getDetails().setBusy(false);
		IdeUtil.showLicenseInfo();

		return manager.getDetails().getVerdict();
	}

	private IRunnableWithProgress createProgress(long timeoutMillis) {
		// In case the round-trip to the licence server is fast, make sure
		// the "checking licence" dialog is displayed at least for timeoutMillis.
		return new DelayedRunnable(this,timeoutMillis);
	}

	/**
	 * A licence whose type is not professional returns NONE before the verdict is looked at. For a
	 * professional licence, VALID returns OK directly, or lets the user choose in the register
	 * dialog when registration is allowed. The six failing verdicts share one invalid-licence
	 * dialog whose text differs only for REVOKED, REGISTERED shows the register result dialog, and
	 * any other verdict throws.
	 */
	private DialogResult showLicenceDialog(LicenceVerdict v, boolean canRegister) {
		Licence l;
		l = manager.getLicence(false);
		IdeUtil.showLicenseInfo();
		if (!Licence.isProfessional(l.type)) {
			Log.debug("licence not professional");
			return DialogResult.NONE;
		}

		switch (v) {
		case VALID:
			// licence valid
			if (canRegister) {
				return RegisterDialog.createProfLicence(l).showAndGetAction();
			} else {
				return DialogResult.OK;
			}
		case INVALID:
		case NO_LICENCE:
		case NO_CONNECTION:
		case NOT_PROFESSIONAL:
		case REVOKED:
		case EXPIRED:
			String msg;
			if (v == LicenceVerdict.REVOKED) {
				// revoked
				msg = Messages.LicenceWizards2_LicRevoked1;
			} else {
				msg = Messages.LicenceWizards2_NotValidProf;
			}
			return InvalidLicenceDialog.createLicenceNotValid(msg, l).showAndGetAction();
		case REGISTERED:
			// responded good
			return RegisterResultDialog.createNoConnection(l).showAndGetAction();
		default:
			throw new RuntimeException(Messages.LicenceWizards2_Unexpected + v);
		}
	}

	/**
	 * Repeats the key prompt until the user leaves it with anything but OK, which returns false at
	 * once. A key whose parsed licence is missing, invalid or not professional shows a message and
	 * prompts again. A good key is stored before it is checked. Fetching and showing then repeat
	 * while the answer is RETRY, REGISTER starts the prompt over, and true is returned only when
	 * the final answer is OK.
	 */
	public boolean registerLicence() {
		boolean doCheck;
		LicenceKeyDialog dlg;
		DialogResult dr;
		boolean retry = true;
		Licence lic;
		String key;
		boolean r = false;
		LicenceVerdict v;
		while (retry) {
			retry = false;
			dlg = LicenceKeyDialog.createRegisterDialog();
			if (dlg.showAndGetAction() != DialogResult.OK) {
				return false;
			}
			key = dlg.getValue();
			lic = Licence.parse(key);
			if (lic.isMissing() || !lic.isValid()) {
				retry = true;
				IdeUtil.showMessage(Messages.LicenceWizards2_LicNotValid, Messages.LicenceWizards2_EnterValid);
			} else if (!Licence.isProfessional(lic.type)) {
				retry = true;
				IdeUtil.showMessage(Messages.LicenceWizards2_NotProf, Messages.LicenceWizards2_NotProfDetail);
			} else {
				// licence good for CE use, and hopefully professional
				manager.storeLicence(key);
				doCheck = true;

				while (doCheck) {
					v = fetchLicence(Messages.LicenceWizards2_CheckingNewLic);
					dr = showLicenceDialog(v, true);
					if (dr == DialogResult.RETRY) {
						// With doCheck still true, this repeats the fetch and the dialog.
						continue;
					}

					doCheck = false;
					retry = dr == DialogResult.REGISTER;
					r = dr == DialogResult.OK;
				}
			}
		}
		return r;
	}

	private void registerIfNeeded() {
		boolean doCheck = false;
		if (doCheck) {
			registerLicence();
		}
	}

	@Deprecated
	protected void legacyHook() {
	}

	/**
	 * Shows the dialog for the current licence state, then starts registration on REGISTER or, on
	 * RETRY, a fetching check that allows registration; any other result ends the method.
	 */
	public void recheckLicence() {
		DialogResult result;
		result = determineLicenceState();
		if (result == DialogResult.REGISTER) {
			registerLicence();
		}
		if (result == DialogResult.RETRY) {
			checkLicence(Messages.LicenceWizards2_RecheckingOnDemand, true, true);
		}
	}

	/**
	 * Reads the licence, verdict and state from the LicenceManager singleton and picks a dialog by
	 * state. In the two validation states, a verdict that is not valid returns the no-connection
	 * info dialog's result at once. A valid one chooses the revoked text for REVOKED and the
	 * not-valid text otherwise, and VALIDATION_PENDING then replaces either with the
	 * not-validated-yet text.
	 */
	private DialogResult determineLicenceState() {
		DialogResult dr = DialogResult.NONE;
		LicenceManager lm = LicenceManager.getInstance();
		Licence l = lm.getLicence(false);
		LicenceVerdict v = lm.getDetails().getVerdict();
		LicenceState s = lm.getLicenceState();
		String msg;
		switch (s) {
		case STUDENT:
			// offline
			dr = OfflineDialog.createStudentMode().showAndGetAction();
			break;
		case OEM:
			// trial
			dr = TrialDialog.createOemLicence(lm.getInfo()).showAndGetAction();
			break;
		case PROFESSIONAL:
			// no license
			dr = RegisterDialog.createProfLicence(l).showAndGetAction();
			break;
		// Falls through into VALIDATION_PENDING, so both states share the message logic below.
		case VALIDATION_FAILED:
			// invalid
		case VALIDATION_PENDING:
			// not validated yet
			if (v.isValid()) {
				msg = v == LicenceVerdict.REVOKED ? Messages.LicenceWizards2_Revoked : Messages.LicenceWizards2_NotValidProf;
			} else {
				return LicenceInfoDialog.createStudentNoConnection("", l).showAndGetAction();
			}
			if (s == LicenceState.VALIDATION_PENDING) {
				// not validated yet
				msg = Messages.LicenceWizards2_NotValidatedYet;
			}
			dr = LicenceMessageDialog.createProfLicenceNotValid(msg, l).showAndGetAction();
			break;
		default:
			throw new RuntimeException(Messages.LicenceWizards2_Unexpected2 + lm.getLicenceState());
		}

		return dr;
	}

	/**
	 * Runs the start-up licence check when the splash is enabled.
	 */
	public static void showSplashScreen() {
		LicenceManager manager;
		manager = LicenceManager.getInstance();
		if (manager.isSplashEnabled()) {
			try {
				// Builds a new checker on each call with fetch true and canRegister false, so a
				// VALID verdict returns OK without the register dialog. Any exception from the
				// check is logged and leads to saveAllAndExit.
				new LicenceChecker(IdeUtil.getActiveShell(), manager).checkLicence("",true, false);
			} catch (Exception e) {
				Log.error("error in splash", e);
				IdeUtil.saveAllAndExit();
			}
		}
		// Refreshes the licence info whether or not the check ran.
		IdeUtil.showLicenseInfo();
	}

}
