/*
 * Exposes the localized strings of the launch tab as static fields. NLS fills each field at class
 * load from the messages bundle in this package, matching field names to property keys. Renaming a
 * field therefore needs the same key renamed in the properties files.
 */
package com.garrezo.ide.debug.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Resolves to messages.properties next to this class, with locale-suffixed variants chosen by
     * NLS.
     */
    private static final String BUNDLE_NAME = "com.garrezo.ide.debug.ui.messages"; //$NON-NLS-1$
    public static String GebLaunchMainTab_TargetDev;
    public static String GebLaunchMainTab_BadFile;
    public static String GebLaunchMainTab_Main;
    public static String GebLaunchMainTab_Project;
    public static String GebLaunchMainTab_MustBeSource;
    public static String GebLaunchMainTab_File;
    public static String GebLaunchMainTab_SelectFile;
    public static String GebLaunchMainTab_ipOrCom;
    public static String GebLaunchMainTab_AppLaunch;
	public static String GebLaunchMainTab_TargetAddress;
	public static String GebLaunchMainTab_NumRuns;
	public static String GebLaunchMainTab_TimesToRun;
	public static String GebLaunchMainTab_ZeroInf;
	public static String GebLaunchMainTab_StartPaused;
	public static String GebLaunchMainTab_Verbosity;
	public static String GebLaunchMainTab_ShowVars;
	public static String GebLaunchMainTab_ColdBoot;
	public static String GebLaunchMainTab_NotValid;
	public static String GebLaunchMainTab_DebugModeBin;
	public static String GebLaunchMainTab_CycleDuration;

  public static String GebLaunchMainTab_error;

  public static String GebLaunchMainTab_Error2;

  public static String GebLaunchMainTab_errorFillingForm;

  public static String GebLaunchMainTab_errorFillingPars;

  public static String GebLaunchMainTab_minDur;

  public static String GebLaunchMainTab_MsescShould;

  public static String GebLaunchMainTab_VerboseShould;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so the class holds only its static strings.
     */
    private Messages() {
    }
}
