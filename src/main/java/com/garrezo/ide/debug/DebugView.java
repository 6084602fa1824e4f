package com.garrezo.ide.debug;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * View showing the elements of the current Geb debug target.
 */
public class DebugView extends AbstractDebugView implements 
    ISelectionListener {	
    
    /**
     * Kept null; no code here assigns it.
     */
    IUpdate updateAction=null;
    
	/**
	 * Creates the tree viewer and listens to selections in the debug view.
	 */
	protected Viewer createViewer(Composite parent) {
	    
		TreeViewer v= new TreeViewer(parent);
		v.setLabelProvider(DebugUITools.newDebugModelPresentation());
		v.setContentProvider(new DebugViewContentProvider(this));
		// The listener is tied to the debug view's selections only, so the input follows the debug
		// context rather than any part's selection.
		getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(
		        IDebugUIConstants.ID_DEBUG_VIEW, this);
		return v;
	}

	@Override
	public void dispose() {
	    // Must mirror the registration in createViewer, otherwise the window keeps a reference to
	    // this disposed view and keeps calling selectionChanged.
	    getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(
	            IDebugUIConstants.ID_DEBUG_VIEW, this);
	        super.dispose();
	}


	/**
	 * Adds the additions group to the context menu.
	 */
	@Override
	protected void fillContextMenu(IMenuManager menu) {
		menu.add(new Separator("additions")); //$NON-NLS-1$
	}

	@Override
	protected void configureToolBar(IToolBarManager tbm) {
	}
	
	
	@Override
	protected void createActions() {
	}

    public DebugView() {
        super();
    }

	
	/**
	 * Returns the ID of the help context for this part.
	 */
	@Override
	protected String getHelpContextId() {
		return null;
	}


	/**
	 * Sets the input to the target of the current debug context.
	 */
	@Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {

	    // The selection argument is ignored; the current debug context decides the input,
	    // whichever debug view element was picked.
	    IAdaptable context= DebugUITools.getDebugContext();
	    IDebugTarget target= null;
	    if (context != null) {
	        IDebugElement debugElement= (IDebugElement)context.getAdapter(IDebugElement.class);
	        // only targets of the Geb debug model are shown
	        if (debugElement != null
	                && debugElement.getModelIdentifier().equals("com.garrezo.ide.debug.debugModel")) {
	            target = debugElement.getDebugTarget();
	        }
	    }
	    // A null target is set when nothing of the Geb model is selected, which empties the tree.
	    getViewer().setInput(target);
	}
}
