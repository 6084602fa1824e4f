package com.garrezo.ide.dialogs;

import com.garrezo.util.Licence;
import com.garrezo.util.StringUtil;

import java.text.MessageFormat;

/**
 * Dialog informing a user that validation of his professional licence failed
 *
 * User can either:
 * - get back and enter the new licence
 * - continue work in Student mode
 *
 */
public class LicenceMessageDialog extends GebMessageDialog {

	private static final String[] buttonLabels = new String[] {
			Messages.LicenceAboutProfNotValidDialog_EnterNew,
			Messages.LicenceAboutProfNotValidDialog_ContinueInStudentMode };
	/**
	 * Index 1, continuing in student mode, is the default button.
	 */
	private static final int defaultIndex = 1;
	private static final DialogResult[] buttonActions = new DialogResult[] {
			DialogResult.REGISTER,
			DialogResult.CONTINUE };
	/**
	 * Read once when the class loads, after Messages has been initialised.
	 */
	private static final String licValFailedTitle = Messages.LicenceAboutProfNotValidDialog_LicValFailed;

	protected LicenceMessageDialog(String dialogTitle, String message,
			String[] buttonLabels, DialogResult[] buttonActions,
			int defaultIndex) {
		super(dialogTitle, message, buttonLabels, buttonActions, defaultIndex);
		defaultAction = DialogResult.CONTINUE;
		// The factory calls enableImage afterwards, so dialogs built through it still show the OEM
		// image.
		showImage = false;
	}

	/**
	 * Creates new instance of the dialog
	 *
	 * @param reason
	 *            Error that we have encountered when we tried to validate the
	 *            licence
	 * @return Whole dialog
	 */
	public static LicenceMessageDialog createProfLicenceNotValid(String reason,
			Licence licence) {
		// A reason only appears when StringUtil.isNotEmpty accepts it, so there are no empty
		// brackets; "timeout" becomes " (timeout)".
		String extraMsg = StringUtil.isNotEmpty(reason) ? (
				" (" + reason + ")" ) : ( "" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// {0} is the licence description and {1} the suffix; apostrophes in the bundle pattern
		// must be doubled for MessageFormat.
		String message = MessageFormat.format(
				Messages.LicenceAboutProfNotValidDialog_ProbMsg,
				describeLicence(licence), extraMsg);
		LicenceMessageDialog dialog = new LicenceMessageDialog(
				licValFailedTitle, message, buttonLabels, buttonActions,
				defaultIndex);
		dialog.enableImage();
		return dialog;
	}
}
