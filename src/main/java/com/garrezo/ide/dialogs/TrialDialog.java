/*
 * Shows an OEM licence notice with one OK button, titled and described from an OemInfo's name and
 * id. It reuses GebMessageDialog's info area and appends a separator and a fixed application-name
 * label under it.
 */
package com.garrezo.ide.dialogs;

import com.garrezo.util.OemInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * OEM licence information dialog.
 * 
 *
 */
public class TrialDialog extends GebMessageDialog {
	
	private static final String[] buttonLabels = new String[] {
		"OK" //$NON-NLS-1$
	};

	private static final int defaultIndex = 0;

	private static final DialogResult[] buttonActions = new DialogResult[] {
		DialogResult.OK
	};

	protected TrialDialog(String dialogTitle, String message,
			String[] buttonLabels, DialogResult[] buttonActions, int defaultIndex) {
		super(dialogTitle, message, buttonLabels, buttonActions, defaultIndex);
		// A close without a button press maps to OK, the same as the only button.
		defaultAction = DialogResult.OK;
	}

	/**
	 * @param parent
	 * @return my created composite
	 */
	@Override
	protected Composite createInfoArea(Composite parent) {
		// The base area is built first, so the separator and name label go below the description,
		// any link and any image.
		Composite composite = super.createInfoArea(parent);

		Label label2 = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd2 = new GridData(SWT.FILL, SWT.TOP, true, false);
		label2.setLayoutData(gd2);

		// Application name
		{
			Label label1 = new Label(composite, SWT.NULL);
			String s = "Acme Studio IDE - OEM License";//$NON-NLS-1$
			label1.setText(s);
			GridData gd = new GridData(SWT.CENTER, SWT.CENTER, true, false);
			label1.setLayoutData(gd);
		}
		return composite;
	}

	/**
	 * OEM Licence dialog
	 * 
	 * @param info
	 * @return dialog with information about OEM Licence
	 */
	public static TrialDialog createOemLicence(OemInfo info) {
		TrialDialog dialog = new TrialDialog(
				"OEM licence", //$NON-NLS-1$
				"OEM Lic - " + info.getName() + " (" + info.getId() + ")", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				buttonLabels, buttonActions, defaultIndex);
		// Keeps the secondary image enabled; the base area still shows it only when the
		// environment reports image data longer than one byte.
		dialog.enableImage();
		return dialog;
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		return createInfoArea(parent);
	}
}
