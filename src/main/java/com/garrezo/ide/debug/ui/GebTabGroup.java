/*
 * Gives the launch configuration dialog a single tab, a GebLaunchMainTab built with true and the
 * launch mode.
 */
package com.garrezo.ide.debug.ui;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 *  Defines a set of tabs for a GEB launch configuration.
 */
public class GebTabGroup extends AbstractLaunchConfigurationTabGroup {

    public GebTabGroup() {
        super();
    }

    @Override
    public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
        // GebTabGroupHw builds the same single tab with false instead of true, and that argument
        // is the only difference between the two groups.
        ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[] { new GebLaunchMainTab(true,mode)};
        setTabs(tabs);
    }


}
