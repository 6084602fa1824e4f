/*
 * Workspace listener that refreshes its outline after every build. It registers itself for
 * POST_BUILD events in its constructor, and StOutlinePage.dispose removes it.
 */
package com.garrezo.ide.outline;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;

class WorkspaceChangeListener implements IResourceChangeListener {
	final StOutlinePage outline;

	public WorkspaceChangeListener(final StOutlinePage outline) {
		this.outline = outline;
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_BUILD);
	}

	@Override
	public void resourceChanged(final IResourceChangeEvent event) {
		outline.refreshOutline();
	}
}
