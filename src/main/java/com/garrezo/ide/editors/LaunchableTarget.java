package com.garrezo.ide.editors;

import org.eclipse.core.resources.IProject;

/**
 * Represents information about a launchable st compilation unit
 */
public class LaunchableTarget implements LaunchableInfo {
	final String fileName;
	final IProject project;
	/**
	 * Unlike the other fields this one stays mutable after construction, so the shared null
	 * instance can also be changed through setFromMultiple.
	 */
	boolean fromMultiple = false;

	/**
	 * Shared placeholder meaning "nothing to launch"; callers test isLaunchableNull rather than
	 * comparing against null.
	 */
	public static final LaunchableTarget NULL_INSTANCE = new LaunchableTarget();

	final boolean nullState;

	/**
	 * create launchable st unit with name and project
	 * 
	 * @param fileName
	 * @param project
	 */
	public LaunchableTarget(String fileName, IProject project) {
		this.fileName = fileName;
		this.project = project;
		this.nullState = false;
	}

	/**
	 * private constructor for the null instance without file name and project
	 */
	private LaunchableTarget() {
		fileName = null;
		project = null;
		nullState = true;
	}

	@Override
	public String getLaunchableFileName() {
		// The null instance reports an empty file name instead of null so callers can use the
		// result without checking it.
		return fileName == null ? "" : fileName;//$NON-NLS-1$
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public boolean isLaunchableNull() {
		return nullState;
	}

	@Override
	public boolean isLaunchableFromMultiple() {
		return fromMultiple;
	}

	/**
	 * set launchable from multiple?
	 * 
	 * @param fromMultiple
	 */
	public void setFromMultiple(boolean fromMultiple) {
		this.fromMultiple = fromMultiple;
	}
}
