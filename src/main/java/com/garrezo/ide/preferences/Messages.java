package com.garrezo.ide.preferences;

import org.eclipse.osgi.util.NLS;

/**
 * Messages from properties file for internationalization.
 *
 */
public class Messages extends NLS {
    /**
     * Base name of the properties bundle; its keys must match the public static field names below.
     */
    private static final String BUNDLE_NAME = "com.garrezo.ide.preferences.messages"; //$NON-NLS-1$


    /**
     * @see GebPreferencePage#GebPreferencePage()
     */
    public static String GebPreferencePage_GlobalPrefs;


    /**
     * @see GebPreferencePage#createFieldEditors()
     */
    public static String GebPreferencePage_ShowPopupMsgSuccess;


    /**
     * @see GebPreferencePage#createFieldEditors()
     */
    public static String GebPreferencePage_ShowGridDefault;


    /**
     * @see GebPreferencePage#createFieldEditors()
     */
    public static String GebPreferencePage_DisplayModeIDebugIOVars;




    // init
    static {
        // Fills each public static String field from the bundle entry of the same name when the
        // class loads.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Only the static fields are used, so no instances are needed.
     */
    private Messages() { // block from instantiating this class
    }
}
