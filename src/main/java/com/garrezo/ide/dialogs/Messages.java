/*
 * Holds the localized strings for the licence dialogs as public static fields, filled once when
 * the class is loaded.
 */
package com.garrezo.ide.dialogs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Names the properties bundle; NLS matches each static String field below to the key with the
	 * same name in that bundle.
	 */
	private static final String BUNDLE_NAME = "com.garrezo.ide.dialogs.messages"; //$NON-NLS-1$
	public static String GebMessageDialog_Pro;
	public static String GebMessageDialog_Lic;
	public static String LicenceAboutProfDialog_OK;
	public static String LicenceAboutProfDialog_ProfLic;
	public static String LicenceAboutProfDialog_ProfMod;
	public static String LicenceAboutProfNotValidDialog_ProbMsg;
	public static String LicenceAboutProfNotValidDialog_ContinueInStudentMode;
	public static String LicenceAboutProfNotValidDialog_EnterNew;
	public static String LicenceAboutProfNotValidDialog_LicValFailed;
	public static String LicenceAboutStudentDialog_ContStud;
	public static String LicenceAboutStudentDialog_MustRegist;
	public static String LicenceAboutStudentDialog_RegistPro;
	public static String LicenceAboutStudentDialog_StudLic;
	public static String LicenceAboutStudentDialog_StudMode;
	public static String LicenceNoConnectionDialog_Retry;
	public static String LicenceNoConnectionDialog_ContStud;
	public static String LicenceNoConnectionDialog_UnableConn;
	public static String LicenceNoConnectionDialog_UnableConnMsg;
	public static String LicenceNotValidDialog_Continue;
	public static String LicenceNotValidDialog_EnterNewLicNumber;
	public static String LicenceNotValidDialog_LicServerProblem;
	public static String LicenceNotValidDialog_LicValidationFailed;
	public static String RegisterLicenceDialog_Cancel;
	public static String RegisterLicenceDialog_OK;
	public static String RegisterLicenceDialog_GotoSite;

	static {
		// Runs once at class load, so the fields are filled before any dialog can read them
		// through this class.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private because the class only holds static fields and is never instantiated.
	 */
	private Messages() {
	}
}
