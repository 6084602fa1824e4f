package com.garrezo.ide.outline;

/**
 * Rebuilds the outline tree; must run on the UI thread, as refreshOutline arranges.
 */
class OutlineRefreshRunnable implements Runnable {
	final StOutlinePage outline;

	OutlineRefreshRunnable(final StOutlinePage outline) {
		this.outline = outline;
	}

	@Override
	public void run() {
		// a closed outline has no tree until it is shown again, which builds it anew
		if (outline.treeViewer.getControl().isDisposed())
			return;
		outline.contentProvider.refreshTree();
		// Expands every node after refresh so the tree does not collapse on each build.
		outline.treeViewer.expandAll();

	}

}
