package com.garrezo.ide.editors;

import org.eclipse.osgi.util.NLS;

/**
 * messages for this package
 * 
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.garrezo.ide.editors.messages"; //$NON-NLS-1$
	/**
	 * Filled from the messages bundle by NLS when the class loads; the field name must match a key
	 * in that bundle.
	 */
	public static String StAnnotationHover_0;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
