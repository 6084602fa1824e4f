package com.garrezo.ide.dialogs;

import com.garrezo.core.AppInfo;
import com.garrezo.ide.IdeUtil;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * Input dialog for new professional licence
 *
 */
public class LicenceKeyDialog extends InputDialog {
	/**
	 * The order follows the button ids InputDialog returns from open(): OK_ID is 0 and CANCEL_ID
	 * is 1.
	 */
	private static final DialogResult[] buttonActions = new DialogResult[] {
			DialogResult.OK,
			DialogResult.CANCEL
	};

	protected LicenceKeyDialog(Shell shell, String dialogTitle, String dialogMessage) {
		// Starts empty; the validator runs on every edit, and InputDialog disables OK while it
		// returns an error message.
		super(shell, dialogTitle, dialogMessage, "", new LicenceInputValidator()); //$NON-NLS-1$
	}
	
	/**
	 * Creates new dialog
	 * @return input dialog for new professional licence
	 */
	public static LicenceKeyDialog createRegisterDialog() {
		String buildNum = AppInfo.getVersionInfo(false, true);
		LicenceKeyDialog dialog = new LicenceKeyDialog(
				IdeUtil.getActiveShell(), //
				"Register new professional licence", //$NON-NLS-1$
				buildNum + "\n\n" //$NON-NLS-1$
						+ "Enter your professional licence:"); //$NON-NLS-1$
		return dialog;
	}
	
	/**
	 * @return result from dialog
	 */
	public DialogResult showAndGetAction() {
		// Any return code other than 0 or 1 gives NONE; no defaultAction applies here.
		int index = open();
		if (index >= 0 && index < buttonActions.length) {
			return buttonActions[index];
		} else {
			return DialogResult.NONE;
		}
	}

	/**
	 * Creates the OK and Cancel button in this button bar.
	 * 
	 * @param parent
	 *            the parent composite to contain the button bar.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The buttons exist only after super creates them; getButton would return null before
		// that.
		super.createButtonsForButtonBar(parent);
		// set text OK
		Button ok = getButton(IDialogConstants.OK_ID);
		ok.setText(Messages.RegisterLicenceDialog_OK);
		// Recomputes the width hint for the new label so longer text is not clipped.
		setButtonLayoutData(ok);
		// set text Cancel
		Button cancel = getButton(IDialogConstants.CANCEL_ID);
		cancel.setText(Messages.RegisterLicenceDialog_Cancel);
		setButtonLayoutData(cancel);
	}

	/**
	 * Adds redirection link (helpful extension)
	 * @param parent - parent composite
	 * @return newly created composite
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// The message, text field and error line come from super; the separators and link are
		// appended after them.
		Composite composite = (Composite) super.createDialogArea(parent);

		Label label = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Link redirLabel = new Link(composite, SWT.WRAP | SWT.READ_ONLY);
		redirLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		redirLabel.setText(Messages.RegisterLicenceDialog_GotoSite);
		redirLabel.addSelectionListener(new RegisterSiteLinkListener(this));

		Label label2 = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		label2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		return composite;
	}
}
