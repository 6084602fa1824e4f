package com.garrezo.ide.dialogs;

/**
 * Opens the registration site of the licence key dialog's link, as the other licence dialogs' links.
 */
class RegisterSiteLinkListener extends InfoLinkListener {

	RegisterSiteLinkListener(LicenceKeyDialog dialog) {
		// Adds no behaviour; only the constructor narrows the dialog to a LicenceKeyDialog.
		super(dialog);
	}
}
