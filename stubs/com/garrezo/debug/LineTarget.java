package com.garrezo.debug;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.model.Breakpoint;

/**
 * Stand-in for the maker's runtime and debugger library (not available): the line a run to line goes to, a
 * breakpoint the debug target is given for that while; it has no marker.
 */
public class LineTarget extends Breakpoint {
	final IFile file;
	final int line;

	public LineTarget(IFile file, int line) {
		this.file = file;
		this.line = line;
	}

	@Override
	public String getModelIdentifier() {
		return DebugElement.MODEL_ID;
	}

	@Override
	public boolean equals(Object o) {
		return o == this;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}
}
