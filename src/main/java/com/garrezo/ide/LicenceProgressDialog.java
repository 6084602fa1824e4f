/*
 * Modal progress dialog shown while fetchLicence runs its DelayedRunnable. It shows a header built
 * from the current licence and the caller's message, an optional image decoded from the OEM info,
 * and a fixed connecting line, and it has no buttons. The image is created in createDialogArea and
 * disposed both when the shell is disposed and in close.
 */
package com.garrezo.ide;

import java.io.ByteArrayInputStream;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import com.garrezo.core.AppInfo;
import com.garrezo.util.Licence;
import com.garrezo.util.OemInfo;
import com.garrezo.util.StringUtil;

class LicenceProgressDialog extends ProgressMonitorDialog {
	private final String message;
	private final OemInfo info;
	Image image;

	final LicenceChecker owner;

	public LicenceProgressDialog(LicenceChecker owner, Shell shell, OemInfo info, String message) {
		super(shell);
		this.owner = owner;
		this.message = message;
		this.info = info;
		// Replaces the inherited shell style with application-modal plus border only.
		setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container;
		GridData gd;
		Label text;
		Label imageLabel;

		text = new Label(container = (Composite) super
				.createDialogArea(parent), SWT.NONE);
		// Each row added here spans two cells with centred alignment, so the rows stack one under
		// another.
		text.setText(buildMessage(info,message));
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan = 2;
		gd.horizontalAlignment = SWT.CENTER;
		text.setLayoutData(gd);

		if (info!=null && info.hasImage()) {
			byte[] bytes = info.getImageData();
			// More than one byte is required before decoding; otherwise image stays null and the
			// image label below is skipped.
			if (bytes!=null && bytes.length>1) {
				image = new Image(getShell().getDisplay(), new ByteArrayInputStream(bytes));
				// Ties disposal of the image to the shell's lifetime.
				getShell().addDisposeListener(new ImageDisposeListener(this));
			}
		}
		if (image!=null) {
			imageLabel = new Label(container, SWT.BORDER);
			gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			gd.horizontalSpan = 2;
			gd.horizontalAlignment = SWT.CENTER;
			imageLabel.setImage(image);
			imageLabel.setLayoutData(gd);
		}

		// message
		text = new Label(container, SWT.NONE);
		text.setText(Messages.LicenceWizards2_ConnectingToLicServer);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan = 2;
		gd.horizontalAlignment = SWT.CENTER;
		text.setLayoutData(gd);

		return container;
	}

	/**
	 * Appends the header line, then the no-licence text if the licence is missing, then a line
	 * break. The distributor line follows only for a present licence with a distributor, and the
	 * caller's message comes last after a blank line when it has text. Example: a present licence
	 * with no distributor and an empty msg gives header + CRLF + CRLF.
	 */
	private String buildMessage(OemInfo info,String msg) {
		Licence l;
		String d;
		l = owner.manager.getLicence(false);
		StringBuilder sb = new StringBuilder();
		sb.append(AppInfo.getHeader(false)).append(LicenceChecker.NEWLINE);
		if (l.isMissing()) {
			sb.append(Messages.LicenceWizards2_NoLicence);
		}
		sb.append(LicenceChecker.NEWLINE);
		d = l.getDistributor();
		if (StringUtil.hasText(d) && !l.isMissing()) {
			sb.append(Messages.LicenceWizards2_LicDistributedBy).append(d).append(LicenceChecker.NEWLINE);
		}
		if (StringUtil.hasText(msg)) {
			sb.append(LicenceChecker.DOUBLE_NEWLINE).append(msg).append("\r\n");	//$NON-NLS-1$
		}
		return sb.toString();
	}

	/**
	 * Replaces the progress dialog's buttons with none, so the running check cannot be cancelled
	 * from the dialog.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// Nothing
	}

	/**
	 * Releases the OEM image when the dialog closes.
	 */
	@Override
	public boolean close() {
		if (image!=null) {
			image.dispose();
		}
		return super.close();
	}
}
