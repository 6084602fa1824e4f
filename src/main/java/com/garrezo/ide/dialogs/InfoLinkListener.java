package com.garrezo.ide.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/**
 * Opens the address of a licence dialog's link in the system browser; without one, the address is
 * shown so that the user can copy it.
 */
class InfoLinkListener extends SelectionAdapter {
	final Window dialog;

	InfoLinkListener(Window dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// e.text is the link's href, or its text when it has none; when no program opens it, the
		// address is shown in a dialog titled like the licence dialog.
		if (!Program.launch(e.text)) {
			MessageDialog.openInformation(dialog.getShell(), dialog.getShell().getText(), e.text);
		}
	}
}
