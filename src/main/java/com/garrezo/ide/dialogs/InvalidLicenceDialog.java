package com.garrezo.ide.dialogs;

import com.garrezo.util.Licence;

import java.text.MessageFormat;

/**
 *
 * Displayed when licence is not valid
 * 
 * Inform user that his professional licence is not valid
 * 
 * User can also register new licence.
 * 
 *
 */
public class InvalidLicenceDialog extends GebMessageDialog {

	private static final String[] buttonLabels = new String[] {
			Messages.LicenceNotValidDialog_EnterNewLicNumber,
			Messages.LicenceNotValidDialog_Continue };
	/**
	 * Index 1, continuing, is the default button.
	 */
	private static final int defaultIndex = 1;
	private static final DialogResult[] buttonActions = new DialogResult[] {
			DialogResult.REGISTER,
			DialogResult.CONTINUE
	};

	protected InvalidLicenceDialog(String dialogTitle, String message,
			String[] buttonLabels, DialogResult[] buttonActions, int defaultIndex) {
		super(dialogTitle, message, buttonLabels, buttonActions, defaultIndex);
		// Closing the window returns CONTINUE; showImage stays true.
		defaultAction = DialogResult.CONTINUE;
	}
	
	/**
	 * Creates new instance of the dialog
	 * @param reason 
	 * 			Problem encountered when validating licence
	 * @return dialog informing the user that validation of professional licence failed
	 */
	public static InvalidLicenceDialog createLicenceNotValid(String reason, Licence licence) {
		// The reason is passed unwrapped as {1}; MessageFormat renders a null reason as the text
		// "null". Apostrophes in the bundle pattern must be doubled.
		String message = MessageFormat.format(
				Messages.LicenceNotValidDialog_LicServerProblem,
				describeLicence(licence), reason);
		InvalidLicenceDialog dialog = new InvalidLicenceDialog(
				Messages.LicenceNotValidDialog_LicValidationFailed, message, buttonLabels, buttonActions,
				defaultIndex);
		dialog.enableImage();
		return dialog;
	}
}
