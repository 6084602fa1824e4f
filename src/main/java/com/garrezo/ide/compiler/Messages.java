/*
 * Holds the builders' localised texts: the static block has NLS fill each public static String
 * field from the messages bundle, matching each field name to a key.
 */
package com.garrezo.ide.compiler;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Base name NLS resolves the properties bundle from.
	 */
	private static final String BUNDLE_NAME = "com.garrezo.ide.compiler.messages"; //$NON-NLS-1$

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	public static String GebBuilder_Compiling;
	public static String GebBuilder_CannotBuild;
	public static String GebBuilder_CannotBuildCycles;

	public static String GebBuilder_NoProjectSelected;
	public static String GebBuilder_NoProjectSelectedDescr;

	public static String GebBuilder_ExceptionCompiling;
	public static String GebBuilder_ErrorsCompiling;
	public static String GebBuilder_ErrorsCompilingDescr;

	public static String GebBuilder_Compile;
	public static String GebBuilder_RereshingFile;

	public static String GebBuilderWithDeps_CyclesNotAllowed;
	public static String GebBuilderWithDeps_ErrorBuilding;
	public static String GebBuilderWithDeps_CouldntFindDevice;

	/**
	 * Private, as the class is used only through its static fields.
	 */
	private Messages() {
	}
}
