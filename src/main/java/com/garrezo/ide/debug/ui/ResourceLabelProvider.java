/*
 * Labels tree elements: a resource shows its name and an image from ResourceTreeSelectionDialog's
 * shared labelProvider, while any other element gets the base LabelProvider text and no image.
 */
package com.garrezo.ide.debug.ui;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class ResourceLabelProvider extends LabelProvider {
	@Override
	public Image getImage(Object element) {
		if (element instanceof IResource)
			return ResourceTreeSelectionDialog.labelProvider.getImage((IResource) element);
		else
			return null;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof IResource)
			return ((IResource) element).getName();
		else
			return super.getText(element);
	}
}
