/*
 * Loads the localized strings used by the remove contribution item into its public static fields
 * from the messages bundle when the class initializes.
 */
package com.garrezo.ide.contributions;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.garrezo.ide.contributions.messages"; //$NON-NLS-1$
	public static String RemoveGebContributionItem_Remove;
	public static String RemoveGebContributionItem_RemoveSelectedFavItems;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
