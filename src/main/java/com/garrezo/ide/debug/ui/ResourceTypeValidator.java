/*
 * Checks a dialog selection and returns an error status with an empty message, or OK. The
 * selection fails when it is empty or holds more than one item, because allowMultiple stays false.
 * It also fails when any selected resource has a type outside the mask.
 */
package com.garrezo.ide.debug.ui;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

class ResourceTypeValidator implements ISelectionStatusValidator {

	private final int resourceTypeMask;
	private boolean allowMultiple = false;

	public ResourceTypeValidator(int resourceTypeMask) {
		this.resourceTypeMask = resourceTypeMask;
	}

	public IStatus validate(Object[] selection) {
		if ((selection.length == 0) || (!allowMultiple && selection.length > 1)) {
			return new Status(IStatus.ERROR, "com.garrezo.ide",
					IStatus.ERROR, "", null);
		} else {
			for (int i = 0; i < selection.length; i++) {
				Object selected = selection[i];
				if (selected instanceof IResource) {
					int resourceType = ((IResource) selected).getType();
					// Resource types are single bits, so a mask of FILE | FOLDER rejects a
					// selected project; non-resource items are not checked.
					if ((resourceType & resourceTypeMask) == 0)
						return new Status(IStatus.ERROR,
								"com.garrezo.ide", IStatus.ERROR, "",
								null);
				}
			}
			return Status.OK_STATUS;
		}
	}
}
