/*
 * Carries the state of one launch between the steps of GebLaunchDelegate; prepareLaunch fills
 * settings, project and scope from the configuration.
 */
package com.garrezo.ide.debug;

import com.garrezo.debug.LaunchParams;
import com.garrezo.debug.LaunchOptions;
import com.garrezo.debug.GebLaunch;
import com.garrezo.iec61131.scopes.ProgramScope;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

/*
 * Data of a single launch
 */
public class LaunchContext {

	public LaunchContext(GebLaunchDelegate delegate,
	        ILaunchConfiguration configuration, 
	        String mode, 
	        ILaunch launch,
	        IProgressMonitor monitor) {
		this.delegate = delegate;
		// Starts empty and is filled from the configuration attributes by prepareLaunch.
		this.settings = new LaunchParams();
		// The state and force flags all start false.
		this.initialized = false;
		this.forceBuild = false;
		this.forceTransfer = false;
		this.configuration = configuration;
		this.mode = mode;
		this.launch = launch;
		this.monitor = monitor;
	}

	/**
	 * Fixed for the lifetime of the launch.
	 */
	final GebLaunchDelegate delegate;

	ILaunchConfiguration configuration;
	String mode;
	LaunchParams settings;
	ILaunch launch;
	String programName;
	LaunchOptions options;
    boolean initialized;
    IProgressMonitor monitor;
    IProject project;
    ProgramScope scope;
    GebLaunch gebLaunch;
    
	boolean forceBuild;
	boolean forceTransfer;

}
