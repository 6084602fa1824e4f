/*
 * Holds the handlers' localized strings as public static fields filled by Eclipse NLS. On first
 * use of the class, the static initializer loads the bundle named by BUNDLE_NAME. It assigns each
 * field the value whose key equals the field's name, so a field and its key must be renamed
 * together.
 */
package com.garrezo.ide.handlers;

import org.eclipse.osgi.util.NLS;

/**
 * Extends NLS only for its loading mechanism; the class is never instantiated.
 */
public class Messages extends NLS {
    /**
     * Base name of the properties bundle: NLS resolves it to messages.properties in this package,
     * plus locale variants such as messages_de.properties.
     */
    private static final String BUNDLE_NAME = "com.garrezo.ide.handlers.messages"; //$NON-NLS-1$
    
    /**
     * The fields are plain mutable Strings that code reads like constants; those passed to
     * MessageFormat carry placeholders such as {0} that the callers fill.
     */
    public static String CheckForUpdatesHandler_AlreadyApplied;
    public static String CheckForUpdatesHandler_BadState;
    public static String CheckForUpdatesHandler_Cancel;
    public static String CheckForUpdatesHandler_Cancelled;
    public static String CheckForUpdatesHandler_CannotCheck;
    public static String CheckForUpdatesHandler_CheckConn;
    public static String CheckForUpdatesHandler_CloseIDE;
    public static String CheckForUpdatesHandler_ContinueWithDis;
    public static String CheckForUpdatesHandler_CouldnConnect;
    public static String CheckForUpdatesHandler_Failed;
    public static String CheckForUpdatesHandler_FilesDownloaded;
    public static String CheckForUpdatesHandler_HasFailed;
    public static String CheckForUpdatesHandler_IdeBadStarted;
    public static String CheckForUpdatesHandler_IdeBadStarted3;
    public static String CheckForUpdatesHandler_IdeBadStartedDetail2;
    public static String CheckForUpdatesHandler_IdeBadStartedMsg;
    public static String CheckForUpdatesHandler_JobDone;
    public static String CheckForUpdatesHandler_NewAvail;
    public static String CheckForUpdatesHandler_NewerVersion;
    public static String CheckForUpdatesHandler_NewVersion;
    public static String CheckForUpdatesHandler_NewVersionReleased;
    public static String CheckForUpdatesHandler_NoNew;
    public static String CheckForUpdatesHandler_NotDownloaded;
    public static String CheckForUpdatesHandler_NotUpdated;
    public static String CheckForUpdatesHandler_NoVersionAvail;
    public static String CheckForUpdatesHandler_NoVersionAvailDetail;
    public static String CheckForUpdatesHandler_Pending;
    public static String CheckForUpdatesHandler_Preparing;
    public static String CheckForUpdatesHandler_ProblemsConn;
    public static String CheckForUpdatesHandler_ProblemsConnecting;
    public static String CheckForUpdatesHandler_ReadyToInstall;
    public static String CheckForUpdatesHandler_Retry;
    public static String CheckForUpdatesHandler_RetryOrDownload;
    public static String CheckForUpdatesHandler_RunningLatest;
    public static String CheckForUpdatesHandler_ShouldClose;

    public static String CheckForUpdatesHandler_Start;
    public static String CheckForUpdatesHandler_StartingDownload;
    public static String CheckForUpdatesHandler_Starting;
    public static String CheckForUpdatesHandler_StartingUpdate;
    public static String CheckForUpdatesHandler_UnexpectedErr;
    public static String CheckForUpdatesHandler_UnexpectedError;
    public static String CheckForUpdatesHandler_UnexpectedError2;
    public static String CheckForUpdatesHandler_UpdaterDisabled;
    public static String CheckForUpdatesHandler_UpdaterNotEnabled;
    public static String GenerateBinHandler_ErrorCurProj;
    public static String GenerateCHandler_ErrorGenC;
    /**
     * Bundle keys with no matching field are reported by NLS, and a field with no key gets a
     * placeholder text naming the missing key instead of staying null.
     */
    public static String TransferBinHandler_ErrorCurProj;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private, so the class stays a holder of static fields only.
     */
    private Messages() {}
    
}
