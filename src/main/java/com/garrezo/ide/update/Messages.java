/*
 * Localized texts for the updater. On class load, the static block makes NLS fill each public
 * static String field from the properties bundle by matching keys to field names, so renaming a
 * field needs the same rename in the bundle. Some texts are MessageFormat patterns whose
 * placeholders the callers fill. Others are prefixes that callers join to a value by
 * concatenation.
 */
package com.garrezo.ide.update;

import org.eclipse.osgi.util.NLS;

/**
 * Messages from properties files for internationalization, supporting also substitution
 * parameters and multiple languages.
 * 
 */
public class Messages extends NLS {
	/**
	 * This is a base name in dotted form: NLS resolves it to a messages properties file in this
	 * package.
	 */
	private static final String BUNDLE_NAME = "com.garrezo.ide.update.messages"; //$NON-NLS-1$

	/**
	 * Formatted in fetchVersionFile with four arguments: dyn or stat, the download return code,
	 * the URL and the resulting status.
	 */
	public static String CheckForUpdates_Attempting;
	/**
	 * Used as a prefix; the numeric download return code is appended right after it.
	 */
	public static String CheckForUpdates_ConnFail;
	/**
	 * Used as a prefix for the exception message when prepareDirectories cannot delete, clear or
	 * create the temporary files.
	 */
	public static String CheckForUpdates_ErrCleanup;
	public static String CheckForUpdates_ErrDownFilesList;
	public static String CheckForUpdates_ErrDownList;
	public static String CheckForUpdates_ErrorDown;
	/**
	 * Formatted with the length in bytes of a list2.txt file shorter than 60 bytes.
	 */
	public static String CheckForUpdates_ErrorDownTooSmall;
	public static String CheckForUpdates_FilesDown;
	public static String CheckForUpdates_Preparing;
	/**
	 * Stored with NOINFO when the version file download returns 2.
	 */
	public static String CheckForUpdates_VersFileNotFound;
	public static String UpdateProcess_Comment;
	public static String UpdateProcess_CouldnDown;
	public static String UpdateProcess_Done;
	public static String UpdateProcess_DoneDashes;
	public static String UpdateProcess_DoneDownPrep;
	public static String UpdateProcess_DoneMarker;
	public static String UpdateProcess_Downloading;
	public static String UpdateProcess_DownPrepEnded;
	public static String UpdateProcess_EndDown;
	public static String UpdateProcess_Error;
	public static String UpdateProcess_ErrorDown;
	public static String UpdateProcess_ErrReadingResList;
	public static String UpdateProcess_FailedRetr;
	public static String UpdateProcess_FileNotFound;
	public static String UpdateProcess_IsKept;
	public static String UpdateProcess_IsNew;
	public static String UpdateProcess_PreparedScript;
	public static String UpdateProcess_PrepScript;
	public static String UpdateProcess_ReadingRes;
	public static String UpdateProcess_RemObsolete;
	public static String UpdateProcess_ReplacedScript;
	public static String UpdateProcess_ReplacedToTrash;
	public static String UpdateProcess_ResFilled;
	public static String UpdateProcess_StartDown;
	public static String UpdateProcess_Timeout;
	public static String UpdateProcess_UnzipNoDir;
	public static String UpdateProcess_Unzipping;
	public static String UpdateProcess_Update;
	public static String UpdateProcess_UpdScriptDyn;
	public static String UpdateProcess_WillBeDeleted;
	public static String Updater_AlreadyUpd;
	public static String Updater_CannotCheck;
	public static String Updater_CannotCheckOnline;
	public static String Updater_CannotOnline;
	public static String Updater_CouldntInit;
	public static String Updater_CurUpdating;
	public static String Updater_CurWorking;
	public static String Updater_CurWorkRetr;
	public static String Updater_JustDone;
	public static String Updater_NoAvail;

	public static String Updater_NotConfig;
	public static String Updater_NotEnabled;
	public static String Updater_NotEnabled2;
	public static String Updater_UpdOnline;

	public static String UpdaterHelper_BadSha;
	public static String UpdaterHelper_CouldNotPrep;
	public static String UpdaterHelper_CouldntDown;
	public static String UpdaterHelper_ErrDow;
	public static String UpdaterHelper_ErrDown;
	public static String UpdaterHelper_SizeMismatch;
	public static String UpdaterHelper_UnexpErr;

	// Init.
	static {
		// Runs once, on first use of the class, so every field is filled before any caller reads
		// it.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	// Block from instantiating this class
	private Messages() {
	}
}
