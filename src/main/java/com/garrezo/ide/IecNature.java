package com.garrezo.ide;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

import com.garrezo.ide.compiler.IecProjectBuilder;

/**
 * The nature com.garrezo.ide.IecNature of IEC 61131-3 projects: it puts the IEC builder in the project's
 * build spec, and takes it out again.
 */
public class IecNature implements IProjectNature {
	/**
	 * Set by the platform through setProject before configure or deconfigure is called.
	 */
	private IProject project;

	@Override
	public void configure() {
		IecProjectBuilder.addBuilder(project);
	}

	@Override
	public void deconfigure() {
		IecProjectBuilder.removeBuilder(project);
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
