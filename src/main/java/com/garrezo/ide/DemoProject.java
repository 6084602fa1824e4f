package com.garrezo.ide;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

/**
 * A project that exists only in memory, with the references it is given, for trying out the
 * ordering of ProjectFiles.getProjectOrder.
 */
class DemoProject extends Project {
	private final List<IProject> references = new ArrayList<IProject>();

	DemoProject(String name) {
		// The path is the name under the root, e.g. "demo" gives "/demo"; the workspace is cast to
		// the internal type the superclass needs.
		super(Path.ROOT.append(name), (Workspace) ResourcesPlugin.getWorkspace());
	}

	void addReferencedProject(IProject project) {
		references.add(project);
	}

	@Override
	public boolean isAccessible() {
		// Reported accessible even though nothing exists on disk.
		return true;
	}

	@Override
	public IProject[] getReferencedProjects() {
		// A fresh array on each call, in insertion order, duplicates included.
		return references.toArray(new IProject[0]);
	}

	@Override
	public String toString() {
		return getName();
	}
}
