/*
 * Message holder for the NLS mechanism. The static block runs when the class loads and fills each
 * public static String field from the com.garrezo.ide.messages properties bundle, matching
 * property keys to field names. Reading any field triggers that load, so the values are ready on
 * first use. A key without a matching field, or a field without a key, is reported by NLS instead
 * of failing.
 */
package com.garrezo.ide;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Resolves to messages.properties in the com/garrezo/ide package, with locale variants picked
	 * by NLS.
	 */
	private static final String BUNDLE_NAME = "com.garrezo.ide.messages";
	/**
	 * Each field name must match a key exactly; renaming a field without renaming its key leaves
	 * the field without its text.
	 */
	public static String GebPlugin_BadComputerDate;
	public static String GebStartup_ErrorInOemData;
	public static String GebStartup_IdeWillClose;
	public static String GebStartup_OemDataHasErrors;
	public static String GebStartup_StartingIde;
	public static String GprIde_FatalError;
	public static String GprIde_FatalErrorWillClose;
	public static String GprIde_Professional;
	public static String GprIde_ProfValidationFailed;
	public static String GprIde_ProfValidationPending;
	public static String GprIde_Student;
	public static String LicenceWizards2_Back;
	public static String LicenceWizards2_Cancel;
	public static String LicenceWizards2_CheckingNewLic;
	public static String LicenceWizards2_ConnectingToLicServer;
	public static String LicenceWizards2_EnterLicKey;
	public static String LicenceWizards2_EnterValid;
	public static String LicenceWizards2_Exit;
	public static String LicenceWizards2_ExitIde;
	public static String LicenceWizards2_InvalidLicKey;
	public static String LicenceWizards2_LicDistributedBy;
	public static String LicenceWizards2_LicNotValid;
	public static String LicenceWizards2_LicRevoked1;
	public static String LicenceWizards2_NewVersionAvailable;
	public static String LicenceWizards2_NoLicence;
	public static String LicenceWizards2_NoLicFound;
	public static String LicenceWizards2_NotProf;
	public static String LicenceWizards2_NotProfDetail;
	public static String LicenceWizards2_NotValidatedYet;
	public static String LicenceWizards2_NotValidProf;
	public static String LicenceWizards2_OK;
	public static String LicenceWizards2_RecheckingOnDemand;
	public static String LicenceWizards2_RegisterLicKey;
	public static String LicenceWizards2_RegisterNewLic;
	public static String LicenceWizards2_RegNewLic;
	public static String LicenceWizards2_RegNewProfLic;
	public static String LicenceWizards2_Retry;
	public static String LicenceWizards2_Revoked;
	public static String LicenceWizards2_Unexpected;
	public static String LicenceWizards2_Unexpected2;
	public static String ProjectPropertiesPage_AdditionalLibs;
	public static String ProjectPropertiesPage_DeviceDetails;
	public static String ProjectPropertiesPage_DeviceNotEnabled;
	public static String ProjectPropertiesPage_DeviceSelected;
	public static String ProjectPropertiesPage_IfYouPressOk;
	public static String ProjectPropertiesPage_NoAdditionalLibs;
	public static String ProjectPropertiesPage_NoTargetDevSel;
	/**
	 * GebPlugin copies this value into a static field when GebPlugin loads, so the main console
	 * name is fixed from then on.
	 */
	public static String GebPlugin_GebConsole;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor means the class is never instantiated; it only carries static
	 * fields.
	 */
	private Messages() {
	}
}
