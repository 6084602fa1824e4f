package com.garrezo.debug;

import java.net.URI;

/**
 * Stand-in for the maker's runtime and debugger library (not available): an editor that marks the item a suspended
 * program stands at itself.
 */
public interface HighlightableEditor {

	/** Marks the line of the source; line -1 clears the mark. */
	void highlightCurrentItem(int line, URI source);
}
