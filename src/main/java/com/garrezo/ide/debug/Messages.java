/*
 * Holds the localized launch and source lookup messages in public static fields, filled from the
 * debug messages bundle when the class initializes; the private constructor prevents
 * instantiation.
 */
package com.garrezo.ide.debug;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.garrezo.ide.debug.messages"; //$NON-NLS-1$
	public static String GebSourceLookupDirector_participants;
	public static String GebSourceLookupDirector_sourcelemen;
	public static String GebLaunchConfigurationDelegate_CompileErrors;
	public static String GebLaunchConfigurationDelegate_NoProgs;
	public static String GebLaunchConfigurationDelegate_NotCompiled;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
