/*
 * Supplies a two-level workspace tree: the root lists its projects, and each project lists only
 * its direct files. When sourceFilesOnly is set, a project lists only files whose names
 * ProjectFiles accepts as source files. getElements and getChildren both go through childrenOf,
 * and hasChildren calls it too, so a project shows as expandable only when it has at least one
 * listed file. A project whose members cannot be read shows no children.
 */
package com.garrezo.ide.debug.ui;

import com.garrezo.ide.ProjectFiles;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

class WorkspaceContentProvider implements ITreeContentProvider {
	/**
	 * Shared empty result returned for leaves, for non-resources and for a null project.
	 */
	private static final Object[] EMPTY = new Object[0];
	private boolean sourceFilesOnly;

	public WorkspaceContentProvider(boolean sourceFilesOnly) {
		this.sourceFilesOnly = sourceFilesOnly;
	}

	public Object[] getChildren(Object element) {
		return childrenOf(element, true);
	}

	/**
	 * Only the workspace root and projects have children; files, folders and non-resource elements
	 * all yield EMPTY.
	 */
	public Object[] childrenOf(Object element, boolean filtered) {
		if (element instanceof IResource) {
			IResource resource = (IResource) element;
			if (resource instanceof IWorkspaceRoot) {
				return ((IWorkspaceRoot) resource).getProjects();
			} else if (resource instanceof IProject) {
				return projectChildren((IProject) resource, true);
			}
		}
		return EMPTY;
	}

	private Object[] projectChildren(IProject project, boolean filtered) {
		if (project == null) {
			return EMPTY;
		}

		List<IResource> result = new ArrayList<IResource>();

		try {
			// members() returns direct children only, and the FILE test drops folders, so files
			// inside folders never appear.
			for (IResource res : project.members()) {
				if ((res.getType() == IResource.FILE)
						&& (!sourceFilesOnly || matchesFilter(res))) {
					result.add(res);
				}
			}
		} catch (CoreException e) {
			// ignored: the project then shows no children
		}

		return result.toArray(new IResource[0]);
	}

	private static boolean matchesFilter(IResource res) {
		return ProjectFiles.isSourceFileName(res.getName());
	}

	/**
	 * The element must be an IResource or the cast throws. A file maps to its project, which
	 * matches projectChildren listing only a project's direct files.
	 */
	public Object getParent(Object element) {
		IResource res = (IResource) element;
		if (res instanceof IFile) {
			IFile file = (IFile) res;
			return file.getProject();
		} else if (res instanceof IWorkspaceRoot) {
			return null;
		} else if (res instanceof IProject) {
			IProject proj = (IProject) res;
			// A project's parent is the workspace root, the tree's top.
			return proj.getParent();
		} else {
			return null;
		}
	}

	/**
	 * Builds the whole child list to answer, so every call reads the project's members again.
	 */
	public boolean hasChildren(Object element) {
		return (childrenOf(element, false).length > 0);
	}

	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
