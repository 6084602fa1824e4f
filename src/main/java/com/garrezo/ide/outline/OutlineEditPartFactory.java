/*
 * Creates a leaf OutlineTreeEditPart for every model object, whatever the context.
 */
package com.garrezo.ide.outline;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

public class OutlineEditPartFactory implements EditPartFactory {



	@Override
	public EditPart createEditPart(final EditPart context, final Object model) {
		return new OutlineTreeEditPart(model);
	}
}
