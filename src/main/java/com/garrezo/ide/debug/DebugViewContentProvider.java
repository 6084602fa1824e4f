/*
 * Supplies the tree content of DebugView: roots and children come from
 * DebugElement.getChildElements, parents from an element's debug target, and any other input has
 * no children.
 */
package com.garrezo.ide.debug;

import com.garrezo.debug.DebugElement;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * A content provider for the debug view.
 */
class DebugViewContentProvider implements ITreeContentProvider {
	
    final DebugView view;
    
    DebugViewContentProvider(DebugView view) {
        super();
        this.view=view;
    }
    
	public void dispose() {
	}

	public Object[] getChildren(Object parentElement) {
	    // A new empty array for each call.
	    final Object[] NONE = new Object[0];

	    if (parentElement instanceof DebugElement) {
		    try {
		        return ((DebugElement)parentElement).getChildElements();
		    }
		    catch(DebugException e) {
		        // A failure while reading children shows as an empty branch instead of an error.
		        return NONE;
		    }
		}
	    
		return NONE;
	}

	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	public Object getParent(Object element) {
		if (element instanceof IDebugTarget)
			return null;
		// Assumes every element that is not a target is an IDebugElement.
		return ((IDebugElement)element).getDebugTarget();
	}

	public boolean hasChildren(Object element) {
	    if (element instanceof IDebugElement) {
	    	// Fetches all children just to test for any, so it costs as much as getChildren.
	    	if (getChildren(element).length > 0)
	    		return true;
	    	return false;
	    }
	    return false;
	}

	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
	}

}
