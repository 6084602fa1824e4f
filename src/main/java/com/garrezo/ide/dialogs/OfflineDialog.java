package com.garrezo.ide.dialogs;

/**
 * 
 * Dialog informing user that he is currently running in student mode
 * 
 * User can also register new licence.
 * 
 * 
 */
public class OfflineDialog extends GebMessageDialog {

	private static final String[] buttonLabels = new String[] {
			Messages.LicenceAboutStudentDialog_RegistPro,
			Messages.LicenceAboutStudentDialog_ContStud };
	/**
	 * Index 1, continuing as a student, is the default button.
	 */
	private static final int defaultIndex = 1;
	private static final DialogResult[] buttonActions = new DialogResult[] {
		DialogResult.REGISTER,
		DialogResult.CONTINUE
	};

	protected OfflineDialog(String dialogTitle, String message,
			String[] buttonLabels, DialogResult[] buttonActions, int defaultIndex) {
		super(dialogTitle, message, buttonLabels, buttonActions, defaultIndex);
		// showImage keeps its default true, so the OEM image appears when OemInfo provides one.
		defaultAction = DialogResult.CONTINUE;
	}

	/**
	 * Creates new instance of Student mode dialog
	 * 
	 * @return dialog informing the user about running in student mode
	 */
	public static OfflineDialog createStudentMode() {
		OfflineDialog dialog = new OfflineDialog(
				Messages.LicenceAboutStudentDialog_StudLic, Messages.LicenceAboutStudentDialog_StudMode, buttonLabels, buttonActions,
				defaultIndex);
		// The link is shown under the separator, and clicks go to InfoLinkListener.
		dialog.setLinkText(Messages.LicenceAboutStudentDialog_MustRegist);
		return dialog;
	}
}
