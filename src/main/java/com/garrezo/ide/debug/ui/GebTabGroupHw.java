/*
 * Gives the launch configuration dialog a single tab, a GebLaunchMainTab built with false and the
 * launch mode.
 */
package com.garrezo.ide.debug.ui;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 *  Defines a set of tabs for a GEB launch configuration.
 */
public class GebTabGroupHw extends AbstractLaunchConfigurationTabGroup{

	  public GebTabGroupHw() {
	    super();

	    }


	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// Matches GebTabGroup except for the first constructor argument, which is false here.
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[] {
				new GebLaunchMainTab(false,mode)
		};
		setTabs(tabs);

	}


}
