/*
 * Adapts source editors to debug actions: an editor with an input file gets a breakpoint toggle
 * target, and a file passing the editor's extension check can also get a run-to-line target. Every
 * other request returns null.
 */
package com.garrezo.ide.debug;

import com.garrezo.ide.editors.StEditable;
import com.garrezo.ide.editors.StEditor;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.ui.actions.IRunToLineTarget;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;

public class GebEditorAdapterFactory implements IAdapterFactory {

	@SuppressWarnings({ "unchecked" })
	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		if (adaptableObject instanceof StEditable) {
			StEditable gebEditor = (StEditable) adaptableObject;
			IResource resource = gebEditor.getInputFile();
			if (resource != null) {
				if (adapterType.equals(IToggleBreakpointsTarget.class)) {
					return adapterType.cast(new GebToggleBreakpointsTarget());
				}
				if (StEditor.checkExtension(resource.getFileExtension())) {
					if (adapterType.equals(IRunToLineTarget.class)) {
						return adapterType.cast(new RunToLineTarget());
					}
				}
			}
		}
		return null;
	}

	@Override
	public Class<?>[] getAdapterList() {
		// Lists only the toggle target type, although getAdapter can also return a run-to-line
		// target.
		return new Class[] { IToggleBreakpointsTarget.class };
	}
}
