package com.garrezo.ide.debug;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourcePathComputerDelegate;

/**
 * computes the source container to be added to the source lookup director.
 * 
 * @see GebSourceLookupDirector
 * @see GebSourceContainer
 */
public class GebSourcePathComputerDelegate implements ISourcePathComputerDelegate {

	/**
	 * Each call returns one new container and ignores the configuration.
	 */
	@Override
	public ISourceContainer[] computeSourceContainers(ILaunchConfiguration configuration, 
					IProgressMonitor monitor) {

		GebSourceContainer container = new GebSourceContainer();
		return new ISourceContainer[] {container};
	}
}
