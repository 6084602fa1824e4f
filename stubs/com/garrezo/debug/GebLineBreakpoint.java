package com.garrezo.debug;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.LineBreakpoint;

/**
 * Stand-in for the maker's runtime and debugger library (not available): a line breakpoint in an IEC source, kept in
 * a marker of the type com.garrezo.ide.lineBreakpointMarker (plugin.xml declares it), so the workspace restores it.
 */
public class GebLineBreakpoint extends LineBreakpoint {

	public GebLineBreakpoint() {
	}

	/** A new enabled breakpoint on the 1-based line of the file. */
	public static GebLineBreakpoint createAndSave(IResource file, int line) throws CoreException {
		IMarker marker = file.createMarker("com.garrezo.ide.lineBreakpointMarker");
		marker.setAttributes(new String[] { IBreakpoint.ID, IBreakpoint.ENABLED, IMarker.LINE_NUMBER, IMarker.MESSAGE },
				new Object[] { DebugElement.MODEL_ID, true, line, file.getName() + " [line: " + line + "]" });
		GebLineBreakpoint bp = new GebLineBreakpoint();
		bp.setMarker(marker);
		return bp;
	}

	@Override
	public String getModelIdentifier() {
		return DebugElement.MODEL_ID;
	}
}
