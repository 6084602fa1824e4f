/*
 * Lists the licence situations a dialog can present, each with a primary and a secondary button
 * label and the DialogResult each button yields. getButtonLabels drops the secondary button when
 * its label is empty. getMessages builds the body text from the licence details and returns it
 * together with the version info. Bodies are assembled with the CRLF constants of LicenceChecker.
 */
package com.garrezo.ide;

import java.text.MessageFormat;

import com.garrezo.core.AppInfo;
import com.garrezo.ide.dialogs.DialogResult;
import com.garrezo.util.LicenceDetails;
import com.garrezo.util.OemInfo;
import com.garrezo.util.StringUtil;

public enum LicenceStatus {
	// no network connectivity
	NO_CONNECTION (Messages.LicenceWizards2_Retry, DialogResult.RETRY, Messages.LicenceWizards2_Exit, DialogResult.EXIT),
	// Free licence but not enrolled any key
	TRIAL_NOLICENCE(Messages.LicenceWizards2_RegisterLicKey, DialogResult.REGISTER, Messages.LicenceWizards2_Exit, DialogResult.EXIT),

	// Valid professional license key
	VALID (Messages.LicenceWizards2_OK, DialogResult.OK, Messages.LicenceWizards2_RegNewProfLic,DialogResult.REGISTER),
	// InValid license key
	INVALID (Messages.LicenceWizards2_RegNewLic, DialogResult.REGISTER, Messages.LicenceWizards2_Exit,DialogResult.EXIT),
	// Revoked license key
	REVOKED (Messages.LicenceWizards2_RegisterNewLic, DialogResult.REGISTER, Messages.LicenceWizards2_Cancel,DialogResult.EXIT),
	// Register form (after pressing register button)
	REGISTER_FORM (Messages.LicenceWizards2_RegisterNewLic, DialogResult.REGISTER, Messages.LicenceWizards2_Cancel,DialogResult.CANCEL),

	// no network connectivity (during registration process)
	REGISTER_RESPONSE_NO_CONNECTION (Messages.LicenceWizards2_Back, DialogResult.BACK, "", DialogResult.NONE), //$NON-NLS-1$
	// Valid professional license key was successfully registered
	REGISTER_RESPONSE_VALID (Messages.LicenceWizards2_OK, DialogResult.OK, "", DialogResult.NONE), //$NON-NLS-1$
	// Invalid license key while registering
	REGISTER_RESPONSE_INVALID (Messages.LicenceWizards2_Back, DialogResult.BACK, "", DialogResult.NONE), //$NON-NLS-1$
	// Revoked license key while registering
	REGISTER_RESPONSE_REVOKED (Messages.LicenceWizards2_Back, DialogResult.BACK, "", DialogResult.NONE), //$NON-NLS-1$


	// An update is mandatory
	UPDATE_MANDATORY (Messages.LicenceWizards2_ExitIde, DialogResult.EXIT, "", DialogResult.NONE), //$NON-NLS-1$
	;

	final String primaryLabel;
	final String secondaryLabel;
	final DialogResult primaryResult;
	final DialogResult secondaryResult;

	/**
	 * Arguments run primary label, primary result, secondary label, secondary result; an empty
	 * secondary label with NONE marks a single-button status.
	 */
	private LicenceStatus(String primaryLabel, DialogResult primaryResult, String secondaryLabel, DialogResult secondaryResult) {
		this.primaryLabel = primaryLabel;
		this.secondaryLabel = secondaryLabel;
		this.primaryResult = primaryResult;
		this.secondaryResult = secondaryResult;
	}

	/**
	 * Returns only the primary label when the secondary one is empty, as for the REGISTER_RESPONSE
	 * statuses and UPDATE_MANDATORY; otherwise it returns both, primary first.
	 */
	public String[] getButtonLabels() {
		if (StringUtil.isEmpty(secondaryLabel)) {
			return new String[] { primaryLabel };
		}
		return new String[] { primaryLabel, secondaryLabel };
	}

	/**
	 * Closing help text shared by INVALID, REVOKED and REGISTER_RESPONSE_REVOKED, made of two
	 * lines joined by a single CRLF.
	 */
	private static String getHelpText() {
		StringBuilder sb;
		sb = new StringBuilder();
		sb.append("In order to get a license key you can contact an OEM that distributes licenses or go to www.ide-vendor.example.");	//$NON-NLS-1$
		sb.append(LicenceChecker.NEWLINE);
		sb.append("To register a license key please press the 'Register license key' button");	//$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * Returns a two-element array holding the body built here and AppInfo.getVersionInfo(false,
	 * true). Key, distributor and motive are read up front for every status, so details and its
	 * licence must be non-null even for statuses that use none of them.
	 */
	public String[] getMessages(LicenceDetails details, OemInfo oemInfo) {
		String licenceKey = details.getLicence().getKey();
		String distributor = details.getLicence().getDistributor();
		String motive = details.getMotive();
		StringBuilder sb = new StringBuilder();
		switch (this) {

		case TRIAL_NOLICENCE:
			sb.append(Messages.LicenceWizards2_NoLicFound);
			break;

		case VALID:
			// The distributor value ACADEM selects the academic wording in place of the name; any
			// other non-empty distributor is named, and an empty one adds no line.
			if ("ACADEM".equals(distributor)) { //$NON-NLS-1$
				sb.append("Academic/Trial license").append(LicenceChecker.DOUBLE_NEWLINE);	//$NON-NLS-1$
			} else if (StringUtil.hasText(distributor)) {
				sb.append(MessageFormat.format("License distributed by: {0}", distributor)).append(LicenceChecker.DOUBLE_NEWLINE);	//$NON-NLS-1$
			}
			sb.append(MessageFormat.format("Use authorized. License Key is valid. Key: {0}", licenceKey)).append(LicenceChecker.NEWLINE);	//$NON-NLS-1$
			sb.append("Press the OK button to continue.");	//$NON-NLS-1$
			break;
		case INVALID:
			sb.append("Invalid license key").append(LicenceChecker.DOUBLE_NEWLINE);	//$NON-NLS-1$
			sb.append("License Key is invalid.").append(LicenceChecker.NEWLINE);	//$NON-NLS-1$
			sb.append(MessageFormat.format("Invalid License Key:{0}", licenceKey)).append(LicenceChecker.DOUBLE_NEWLINE); //$NON-NLS-1$
			sb.append(getHelpText());
			break;
		case REVOKED:
			// Distributor, the details' motive and the key each end with a blank line before the
			// help text.
			sb.append(MessageFormat.format("License revoked :{0}", distributor)).append(LicenceChecker.DOUBLE_NEWLINE); //$NON-NLS-1$
			sb.append(MessageFormat.format("Motive: {0}", motive)).append(LicenceChecker.DOUBLE_NEWLINE); //$NON-NLS-1$
			sb.append(MessageFormat.format("Revoked key:{0}", licenceKey)).append(LicenceChecker.DOUBLE_NEWLINE); 	//$NON-NLS-1$
			sb.append(getHelpText());
			break;
		// The only body that itself ends in a blank line.
		case NO_CONNECTION:
			sb.append("Use NOT authorized. Unable to connect to license server.").append(LicenceChecker.NEWLINE); //$NON-NLS-1$
			sb.append("In order to work the IDE must be able to connect with the license server https://www.ide-vendor.example/lic/").append(LicenceChecker.DOUBLE_NEWLINE); //$NON-NLS-1$
			sb.append("Please check your Internet connection and try again.").append(LicenceChecker.DOUBLE_NEWLINE); //$NON-NLS-1$
			sb.append("More help at https://www.ide-vendor.example/help/faq.html") //$NON-NLS-1$
			.append(LicenceChecker.DOUBLE_NEWLINE);
			break;
		case REGISTER_FORM:
			sb.append(Messages.LicenceWizards2_EnterLicKey);
			break;

		case REGISTER_RESPONSE_NO_CONNECTION:
			sb.append("Cannot register the license key. Motive: Unable to connect to license server").append(LicenceChecker.NEWLINE); //$NON-NLS-1$
			sb.append("In order to register the license key the IDE must be able to connect with our license service").append(LicenceChecker.DOUBLE_NEWLINE); //$NON-NLS-1$
			sb.append("Please check your Internet connection.");	//$NON-NLS-1$
			break;

		case REGISTER_RESPONSE_VALID:
			// Same distributor handling as VALID, but here the distributor line has no colon.
			if ("ACADEM".equals(distributor)) { //$NON-NLS-1$
				sb.append("Academic/Trial license").append(LicenceChecker.DOUBLE_NEWLINE);	//$NON-NLS-1$
			} else if (StringUtil.hasText(distributor)) {
				sb.append(MessageFormat.format("License distributed by {0}", distributor)).append(LicenceChecker.DOUBLE_NEWLINE);	//$NON-NLS-1$
			}
			sb.append("License Key has been successfully registered. The IDE will now work without any limitations.").append(LicenceChecker.DOUBLE_NEWLINE);	//$NON-NLS-1$
			sb.append("Press the 'OK' button to continue.");	//$NON-NLS-1$
			break;

		case REGISTER_RESPONSE_INVALID:
			sb.append(Messages.LicenceWizards2_InvalidLicKey);
			break;

		case REGISTER_RESPONSE_REVOKED:
			sb.append(MessageFormat.format("License revoked :{0}", distributor)).append(LicenceChecker.DOUBLE_NEWLINE);	//$NON-NLS-1$
			sb.append(getHelpText());
			break;

		case UPDATE_MANDATORY:
			sb.append(Messages.LicenceWizards2_NewVersionAvailable);
			break;

		default:
			break;
		}
		// The version text is the second element for every status, including any that reach
		// default.
		String versionInfo = AppInfo.getVersionInfo(false, true);
		return new String[] { sb.toString(), versionInfo };
	}
}
