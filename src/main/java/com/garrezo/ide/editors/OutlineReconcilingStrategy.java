/*
 * Asks the outline page to refresh after every reconcile, whether of a dirty region or a whole
 * partition. Until setOutlinePage supplies a page, reconciling does nothing.
 */
package com.garrezo.ide.editors;

import com.garrezo.ide.outline.StOutlinePage;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;

public class OutlineReconcilingStrategy implements IReconcilingStrategy {

	StOutlinePage outlinePage;


	public StOutlinePage getOutlinePage() {
		return outlinePage;
	}

	public void reconcile(DirtyRegion dirtyRegion, IRegion subRegion) {
		if(this.outlinePage != null)
			this.outlinePage.refreshOutline();
	}

	public void reconcile(IRegion partition) {
		if(this.outlinePage != null)
			this.outlinePage.refreshOutline();
	}

	/**
	 * The document is not kept, because a refresh reads nothing from it here.
	 */
	public void setDocument(IDocument document) {

	}

	public void setOutlinePage(StOutlinePage outlinePage) {
		this.outlinePage = outlinePage;
	}

}
