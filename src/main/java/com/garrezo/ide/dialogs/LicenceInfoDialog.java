package com.garrezo.ide.dialogs;

import com.garrezo.util.Licence;
import com.garrezo.util.StringUtil;

import java.text.MessageFormat;

/**
 *
 * Dialog informing user that the licence server could not be reached
 * 
 *
 */
public class LicenceInfoDialog extends GebMessageDialog {
	
	/**
	 * Literal labels, not localised through Messages.
	 */
	private static final String[] buttonLabels = new String[] {
			"Retry", //$NON-NLS-1$
			"Continue in Student mode" //$NON-NLS-1$
	};
	private static final int defaultIndex = 1;
	private static final DialogResult[] buttonActions = new DialogResult[] {
		DialogResult.RETRY,
		DialogResult.CONTINUE
	};

	protected LicenceInfoDialog(String dialogTitle, String message,
			String[] buttonLabels, DialogResult[] buttonActions, int defaultIndex) {
		super(dialogTitle, message, buttonLabels, buttonActions, defaultIndex);
		defaultAction = DialogResult.CONTINUE;
		// The factory never calls enableImage, so no OEM image is shown.
		showImage = false;
	}
	
	/**
	 * Creates new dialog
	 * @param reason 
	 * 			Problem that we encountered while licence validation
	 * @return dialog informing the user about problems with licence
	 */
	public static LicenceInfoDialog createStudentNoConnection(String reason, Licence licence) {
		// The suffix is empty unless StringUtil.isNotEmpty accepts the reason; "timeout" becomes "
		// (timeout)".
		String extraMsg = StringUtil.isNotEmpty(reason) ? (
				" (" + reason + ")" ) : ( "" ); //$NON-NLS-1$ //$NON-NLS-2$
		// This literal is a MessageFormat pattern, so any apostrophe added to it must be doubled.
		// {0} is the description and {1} the suffix; braces inside the reason are not parsed.
		String message = MessageFormat.format("{0}\n" + //$NON-NLS-1$
				"\n" + //$NON-NLS-1$
				"We could not connect with the license server at https://www.ide-vendor.example/lic/ \n" + //$NON-NLS-1$
				"{1}\n" + //$NON-NLS-1$
				"\n" + //$NON-NLS-1$
				"Until the licence is verified the IDE will not work in Professional mode. Please check your Internet connection and try again.\n" + //$NON-NLS-1$
				"\n" + //$NON-NLS-1$
				"More help in http://www.ide-vendor.example/help/faq.html \n" + //$NON-NLS-1$
				"\n"  //$NON-NLS-1$
				,describeLicence(licence) ,extraMsg);
		// Fixed literal title.
		return new LicenceInfoDialog("Student mode (Professional licence invalid)", message, buttonLabels, buttonActions, //$NON-NLS-1$
				defaultIndex);
	}
}
