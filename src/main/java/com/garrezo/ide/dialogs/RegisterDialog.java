package com.garrezo.ide.dialogs;

import com.garrezo.util.Licence;

/**
 *
 * Informs the user that the IDE runs with a professional licence.
 * 
 *
 */
public class RegisterDialog extends GebMessageDialog {

	private static final String[] buttonLabels = new String[] {
			Messages.LicenceAboutProfDialog_OK
	};
	private static final int defaultIndex = 0;
	private static final DialogResult[] buttonActions = new DialogResult[] {
		DialogResult.OK
	};

	protected RegisterDialog(String dialogTitle, String message,
			String[] buttonLabels, DialogResult[] buttonActions, int defaultIndex) {
		super(dialogTitle, message, buttonLabels, buttonActions, defaultIndex);
		// The OK button returns OK, but closing the window returns CONTINUE, so callers can tell
		// the two apart.
		defaultAction = DialogResult.CONTINUE;
		// The factory never calls enableImage, so this dialog shows no OEM image.
		showImage = false;
	}

	/**
	 * Professional licence dialog
	 * 
	 * @param licence
	 * @return dialog with information about professional licence
	 */
	public static RegisterDialog createProfLicence(Licence licence) {
		// Licence description, a blank line, then the professional-mode text.
		String message = describeLicence(licence) + "\n\n" //$NON-NLS-1$
				+ Messages.LicenceAboutProfDialog_ProfMod;
		RegisterDialog dialog = new RegisterDialog(
				Messages.LicenceAboutProfDialog_ProfLic, message, buttonLabels,
				buttonActions, defaultIndex);
		return dialog;
	}
}
