package com.garrezo.ide.dialogs;

import com.garrezo.util.Licence;

/**
 * Dialog informing user that we could not connect with the licence server
 * 
 * 
 */
public class RegisterResultDialog extends GebMessageDialog {

	private static final String[] buttonLabels = new String[] {
			Messages.LicenceNoConnectionDialog_Retry,
			Messages.LicenceNoConnectionDialog_ContStud };
	/**
	 * Index 1, continuing as a student, is the default button.
	 */
	private static final int defaultIndex = 1;
	private static final DialogResult[] buttonActions = new DialogResult[] {
		DialogResult.RETRY,
		DialogResult.CONTINUE
	};

	protected RegisterResultDialog(String dialogTitle, String message,
			String[] buttonLabels, DialogResult[] buttonActions, int defaultIndex) {
		super(dialogTitle, message, buttonLabels, buttonActions, defaultIndex);
		// Closing the window returns CONTINUE; showImage stays true.
		defaultAction = DialogResult.CONTINUE;
	}

	/**
	 * Creates new dialog
	 * 
	 * @return dialog informing the user that we could not connect with server
	 */
	public static RegisterResultDialog createNoConnection(Licence licence) {
		// Licence description, a blank line, then the connection failure text.
		String message = describeLicence(licence) + "\n\n" //$NON-NLS-1$
				+ Messages.LicenceNoConnectionDialog_UnableConnMsg;
		RegisterResultDialog dialog = new RegisterResultDialog(
				Messages.LicenceNoConnectionDialog_UnableConn, message, buttonLabels,
				buttonActions, defaultIndex);
		dialog.enableImage();
		return dialog;
	}
}
