package com.garrezo.ide.dialogs;

import com.garrezo.core.AppInfo;
import com.garrezo.ide.IdeUtil;
import com.garrezo.util.Licence;
import com.garrezo.util.OemInfo;

import java.io.ByteArrayInputStream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

/**
 *
 * Base class for licence info dialogs.
 * Special MessageDialog with customized text
 *
 *
 */
public abstract class GebMessageDialog extends MessageDialog {

	/**
	 * The environment instance.
	 */
	protected OemInfo environment;
	/**
	 * Description of licence
	 */
	private String description;
	/**
	 * Do we display secondary image (when exists)
	 */
	protected boolean showImage = true;
	/**
	 * An image set before the info area is built stops the environment's image from being loaded.
	 */
	protected Image image;
	/**
	 * Text of the optional link
	 */
	protected String linkText = null;
	/**
	 * Indexed by button position; buttons without an entry, and closing the window, give
	 * defaultAction.
	 */
	protected DialogResult[] buttonActions;
	/**
	 * Action returned when the dialog is closed without pressing a button
	 */
	protected DialogResult defaultAction = DialogResult.NONE;

	/**
	 * Licence dialogs ctor
	 *
	 * @param dialogTitle
	 *            Title of the dialog
	 * @param dialogMessage
	 *            Message displayed in dialog
	 * @param buttons
	 *            Labels of buttons inside dialog
	 * @param buttonActions
	 *            Results returned for the buttons
	 * @param defaultIndex
	 *            Index of default button
	 */
	protected GebMessageDialog(String dialogTitle, String dialogMessage,
			String[] buttons, DialogResult[] buttonActions, int defaultIndex) {
		// No icon and an empty message are passed here; the message field is replaced just below
		// and the description goes into the custom area.
		super(IdeUtil.getActiveShell(), dialogTitle, null, "", MessageDialog.NONE,
				buttons, defaultIndex);
		this.buttonActions = buttonActions;
		// Read once per dialog; it decides whether a secondary image can be loaded.
		environment = OemInfo.getInstance();
		// The standard message area always shows version info; the caller's dialogMessage is shown
		// as the description instead.
		message = AppInfo.getVersionInfo(false, false); // default message to be displayed
		description = dialogMessage;
	}
	
	/**
	 * @return result from dialog
	 */
	public DialogResult showAndGetAction() {
		// open() returns the pressed button index; any value outside buttonActions, such as
		// closing the window, falls back to defaultAction. For example, with two buttons index 1
		// gives buttonActions[1].
		int index = open();
		if (index >= 0 && index < buttonActions.length) {
			return buttonActions[index];
		} else {
			return defaultAction;
		}
	}

	/**
	 * Uses a fixed modal shell style with a title
	 * @param newShellStyle
	 * 				ignored
	 */
	@Override
	protected void setShellStyle(int newShellStyle) {
		// The requested style is discarded, so every licence dialog is application modal with only
		// a title bar and no close or resize trim.
		super.setShellStyle(SWT.APPLICATION_MODAL | SWT.TITLE);
	}

	/**
	 * Creates area that replaces standard message composite
	 * @param parent
	 *            parent composite
	 * @return my created composite
	 */
	protected Composite createInfoArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// A single column, so description, separator, link and image stack vertically.
		GridLayout layout = new GridLayout(1, true);
		composite.setLayout(layout);
		GridData gdata = new GridData(SWT.CENTER, SWT.CENTER, true,
				true);
		// Fixed preferred width of the info column, so long descriptions are laid out within 520
		// pixels.
		gdata.widthHint = 520;
		composite.setLayoutData(gdata);
		composite.setFont(parent.getFont());
		// label with description
		Label label1 = new Label(composite, SWT.NULL);
		// The description must not be null, since SWT labels reject null text.
		label1.setText(description);
		gdata = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		label1.setLayoutData(gdata);
		// separator
		Label label2 = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		gdata = new GridData(SWT.FILL, SWT.TOP, true, false);
		label2.setLayoutData(gdata);
		// optional link
		if (linkText != null) {
			// A wrapping link whose anchors are opened by InfoLinkListener.
			Link link = new Link(composite, SWT.WRAP);
			gdata = new GridData(SWT.FILL, SWT.END, true, false);
			link.setLayoutData(gdata);
			link.setText(linkText);
			link.addSelectionListener(new InfoLinkListener(this));
		}
		// optional image
		if (image == null && showImage && environment.hasImage()) {
			// Loaded only when no image was set, images are enabled and the environment has one.
			byte[] imageData = environment.getImageData();
			// Empty or single-byte data is skipped rather than decoded.
			if (imageData != null && imageData.length > 1) {
				image = new Image(this.getShell().getDisplay(),
						new ByteArrayInputStream(imageData));
				// Only an image created here is disposed with the shell; one passed to setImage
				// stays owned by the caller.
				this.getShell().addDisposeListener(
						new ImageDisposeListener(this));
			}
		}
		// Shown whether set by the caller or loaded above; showImage does not hide a caller's
		// image.
		if (image != null) {
			Label label3 = new Label(composite, SWT.NONE);
			gdata = new GridData(SWT.CENTER, SWT.CENTER, true, false);
			// A 30 pixel gap above the image.
			gdata.verticalIndent = 30;
			label3.setLayoutData(gdata);
			label3.setImage(image);
		}
		return composite;
	}
	
	/**
	 * Takes effect only if called before the dialog area is built.
	 */
	public void setImage(Image image) {
		this.image = image;
	}


	/**
	 * Call if we want to display secondary image (if exists) in dialog
	 */
	public void enableImage() {
		// Subclass constructors may clear showImage; factories call this afterwards, so the last
		// call decides.
		showImage = true;
	}

	/**
	 * @param s
	 *            the linkText to set
	 */
	public void setLinkText(String s) {
		// Read when the info area is built, so it must be set before open; null means no link.
		linkText = s;
	}
	
	/**
	 * @param licence
	 *            licence to describe
	 * @return string with licence description
	 */
	protected static String describeLicence(Licence licence) {
		// Gives the Pro or generic prefix, a space, then the licence key.
		return (Licence.isProfessional(licence.type) ? 
				Messages.GebMessageDialog_Pro
				: Messages.GebMessageDialog_Lic)
				+ " " + licence.getKey();
	}

	@Override
	protected int getMinimumMessageWidth() {
		// Lower bound for the message width, in pixels.
		return 300;
	}
	
	@Override
	protected Control createCustomArea(Composite parent) {
		// The info area takes the custom area slot below the version message.
		return createInfoArea(parent);
	}
}
