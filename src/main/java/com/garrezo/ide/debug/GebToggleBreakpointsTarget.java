/*
 * Toggles line breakpoints in source editors: the selected line either loses its existing
 * breakpoint or gains a new one registered with the breakpoint manager. Line toggling is reported
 * as always possible and method breakpoints and watchpoints never, and the generic toggle forwards
 * to the line toggle.
 */
package com.garrezo.ide.debug;

import com.garrezo.debug.GebLineBreakpoint;
import com.garrezo.ide.IdeUtil;
import com.garrezo.ide.editors.StEditable;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.ILineBreakpoint;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTargetExtension;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Target for toggling line breakpoints. Enables the breakpoint toggle feature when the source editor has focus.
 */
@SuppressWarnings("nls")
public class GebToggleBreakpointsTarget implements IToggleBreakpointsTargetExtension {

	public GebToggleBreakpointsTarget() {
		super();
	}

	@Override
	public boolean canToggleBreakpoints(IWorkbenchPart part, ISelection selection) {
		return canToggleLineBreakpoints(part, selection) || canToggleWatchpoints(part, selection);
	}

	@Override
	public boolean canToggleLineBreakpoints(IWorkbenchPart part, ISelection selection) {
		return true;
	}

	@Override
	public boolean canToggleMethodBreakpoints(IWorkbenchPart part, ISelection selection) {
		return false;
	}

	@Override
	public boolean canToggleWatchpoints(IWorkbenchPart part, ISelection selection) {
		return false;
	}

	@Override
	public void toggleBreakpoints(IWorkbenchPart part, ISelection selection) throws CoreException {
		toggleLineBreakpoints(part, selection);
	}

	@Override
	public void toggleLineBreakpoints(IWorkbenchPart part, ISelection selection) throws CoreException {
		// Parts that are not source editors are ignored without error.
		if (part instanceof StEditable) {
			IResource file = ((StEditable) part).getInputFile();
			int lineNumber = ((StEditable) part).getSelectedLine(selection);
			if (lineNumber < 0)
				return; // no line selected
			// Only breakpoints of this debug model on the same file are compared; the first one on
			// the line is deleted and nothing new is created.
			IBreakpoint[] breakpoints = IdeUtil.getBreakpointManager().getBreakpoints("com.garrezo.ide.debug.debugModel");
			for (int i = 0; i < breakpoints.length; i++) {
				IBreakpoint breakpoint = breakpoints[i];
				if (breakpoint instanceof ILineBreakpoint) {
					if (file.equals(breakpoint.getMarker().getResource())) {
						if (((ILineBreakpoint) breakpoint).getLineNumber() == (lineNumber + 1)) {
							// found existing line breakpoint: delete and return
							breakpoint.delete();
							return;
						}
					}
				}
			}
			// No existing breakpoint matched, so a new one is created, saved and then added to the
			// manager.
			GebLineBreakpoint breakpoint = GebLineBreakpoint.createAndSave(file, lineNumber + 1);
			IdeUtil.getBreakpointManager().addBreakpoint(breakpoint);
		}
	}

	@Override
	public void toggleMethodBreakpoints(IWorkbenchPart part, ISelection selection) {
	}

	@Override
	public void toggleWatchpoints(IWorkbenchPart part, ISelection selection) {
	}
}
