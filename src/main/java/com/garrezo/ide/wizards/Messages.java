/*
 * Holds the localized strings shown by this package's wizards as public static fields, filled from
 * a resource bundle when the class is first loaded. NLS.initializeMessages matches each field to
 * the bundle key with the same name. Renaming a field therefore needs the matching key in the
 * properties file renamed too. Callers read them as Messages.X and never create an instance.
 */
package com.garrezo.ide.wizards;

import org.eclipse.osgi.util.NLS;

/**
 * Localized descriptions for strings we display.
 */
public class Messages extends NLS {
    /**
     * Base name of the properties bundle, resolved on the classpath as messages.properties in the
     * com/garrezo/ide/wizards folder; locale variants with a suffix such as _de are chosen by the
     * current locale.
     */
    private static final String BUNDLE_NAME = "com.garrezo.ide.wizards.messages"; //$NON-NLS-1$

	private Messages() {
		// Do not instantiate
	}

	/**
	 * A field whose key is absent from the bundle is given an NLS text that reports the missing
	 * key, not null.
	 */
	public static String ExportPlcopenWizardPage_Browse;
    public static String ExportPlcopenWizardPage_CantExport;
    public static String ExportPlcopenWizardPage_Exp;
    public static String ExportPlcopenWizardPage_Exporting;
    public static String ExportPlcopenWizardPage_ExpProj;
    public static String ExportPlcopenWizardPage_SelProj;
    public static String ExportPlcopenWizardPage_SelTgt;
    public static String ExportPlcopenWizardPage_SelTgtFile;
    public static String ExportPlcopenWizardPage_WizExpl;
    public static String GebImportFileWizard_FileImpWiz;
    public static String GebImportFileWizard_SrcImp;
    public static String GebImportFileWizardPage_Import;
    public static String GebImportFileWizardPage_newFilename;
    public static String GebImportFileWizardPage_SelectFile;
    public static String GebNewProjectWizard_OnlyAlphanumeric;
    public static String ImportPlcopenWizardPage_AlreadyExists;
    /**
     * Used as a MessageFormat pattern with the file and the exception message as arguments, so its
     * text refers to them as {0} and {1} and must double any literal apostrophe.
     */
    public static String ImportPlcopenWizardPage_ErrorImporting;
    public static String ImportPlcopenWizardPage_Errors;
    public static String ImportPlcopenWizardPage_ERRORS;
    public static String ImportPlcopenWizardPage_ErrWarn;
    public static String ImportPlcopenWizardPage_ExistsDescr;
    public static String ImportPlcopenWizardPage_Failed;
    public static String ImportPlcopenWizardPage_FailedSee;
    public static String ImportPlcopenWizardPage_File;
    public static String ImportPlcopenWizardPage_FillName;
    /**
     * Also a MessageFormat pattern, as are ErrWarn and ProjProps below; each takes its counts or
     * properties as numbered arguments.
     */
    public static String ImportPlcopenWizardPage_ImportedPous;
    public static String ImportPlcopenWizardPage_InfoMsg;
    public static String ImportPlcopenWizardPage_PressFinish;
    public static String ImportPlcopenWizardPage_ProjName;
    public static String ImportPlcopenWizardPage_ProjProps;
    public static String ImportPlcopenWizardPage_Res;
    public static String ImportPlcopenWizardPage_Warnings;
    public static String ImportPlcopenWizardPage_WARNS;
    public static String PlcOpenExportWizard_CoudntExp;
    public static String PlcOpenExportWizard_Error;
    public static String PlcOpenExportWizard_Export;
    public static String PlcOpenExportWizard_MustSel;
    public static String PlcOpenExportWizard_NotSel;
    public static String PlcOpenImportWizard_ImportPlcOpen;
    public static String SelectPlcopenFileWizardPage_Browse;
    public static String SelectPlcopenFileWizardPage_SelFile;
    public static String SelectPlcopenFileWizardPage_SelFileXml;
    public static String SelectPlcopenFileWizardPage_WizExpl;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
