/*
 * Sorts viewer elements by category, so resources group by their type code and non-resources share
 * category 0.
 */
package com.garrezo.ide.debug.ui;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ViewerComparator;

class ResourceTypeComparator extends ViewerComparator {
	public int category(Object element) {
		if (element instanceof IResource)
			return ((IResource) element).getType();
		else
			return 0;
	}
}
