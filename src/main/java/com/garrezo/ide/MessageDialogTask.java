package com.garrezo.ide;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;

/**
 * Runnable for syncExec that opens a message dialog of the given kind (information by default) on
 * the active shell; details, if any, follow the message.
 */
class MessageDialogTask implements Runnable {
	private final String title;
	private final String message;
	private final String details;
	private int kind = MessageDialog.INFORMATION;

	MessageDialogTask(String title, String message, String details) {
		this.title = title;
		this.message = message;
		this.details = details;
	}

	/**
	 * Takes a MessageDialog kind constant; it must be set before run.
	 */
	void setKind(int kind) {
		this.kind = kind;
	}

	@Override
	public void run() {
		// A blank line separates message and details; with null details the message is shown
		// alone.
		MessageDialog.open(kind, IdeUtil.getActiveShell(), title,
				details == null ? message : message + "\n\n" + details, SWT.NONE);
	}
}
