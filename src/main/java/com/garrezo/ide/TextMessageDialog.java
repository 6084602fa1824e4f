/*
 * Message dialog with a single OK button that shows a resizable, scrollable multi-line text field
 * below its message; the error flag picks the error or the information icon.
 */
package com.garrezo.ide;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

class TextMessageDialog extends MessageDialog {

	private final CharSequence text;

	public TextMessageDialog(Shell parent, String title, String message, CharSequence text) {
		this(parent, title, message, text, false);
	}

	public TextMessageDialog(Shell parent, String title, String message, CharSequence text, boolean error) {
		super(parent, title, null,
				message, error ? MessageDialog.ERROR : MessageDialog.INFORMATION,

				new String[] { "OK", }, 0);
		// Adds RESIZE and MAX to the inherited style so a long text can be read in a larger
		// window.
		this.setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
		// Null becomes empty so createDialogArea can call toString without a check.
		this.text = text == null ? "" : text;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.BEGINNING;
		// Sets a preferred width of 500 pixels; grabbing excess horizontal space still lets the
		// field widen when the dialog is resized.
		gd.widthHint = 500;
		Text label = new Text(container, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		label.setLayoutData(gd);
		label.setText(text.toString());
		return container;
	}
}
