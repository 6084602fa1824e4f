package com.garrezo.ide.editors;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.ui.actions.ILaunchable;

/**
 * Used when an st compilation unit can be launched.
 * 
 */
public interface LaunchableInfo extends ILaunchable {
	/**
	 * Return the file name of the launchable st unit.
	 * 
	 * @return String the launchable file name
	 */
	String getLaunchableFileName();

	/**
	 * Return the project of the launchable st unit.
	 * 
	 * @return IProject the launchable project
	 */
	IProject getProject();

	/**
	 * Return true if this launchable is "the null one".
	 * 
	 * @return true, if it's "the null one"
	 */
	boolean isLaunchableNull();

	/**
	 * Returns true if this launchable is a file that was launched from a list of elements.
	 * 
	 * @return true, if launchable is a file that was launched from a list of elements
	 */
	boolean isLaunchableFromMultiple();

}
