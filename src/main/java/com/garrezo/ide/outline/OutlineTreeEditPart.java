/*
 * Tree edit part for the GEF outline viewer. It logs each model it wraps and has no model children
 * or edit policies, so every part is a leaf.
 */
package com.garrezo.ide.outline;

import com.garrezo.util.Log;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

import org.eclipse.gef.editparts.AbstractTreeEditPart;

public class OutlineTreeEditPart extends AbstractTreeEditPart implements PropertyChangeListener {

	public OutlineTreeEditPart(final Object model) {
		super(model);
		Log.info("NEW TREE PART: " + model);
	}

	@Override
	public void activate() {
		super.activate();
	}

	@Override
	protected void createEditPolicies() {
	}

	@Override
	public void deactivate() {
		super.deactivate();
	}

	@Override
	protected List<Object> getModelChildren() {
		return Collections.emptyList();
	}

	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		// Property changes are only logged.
		Log.info("OK");
	}



}
