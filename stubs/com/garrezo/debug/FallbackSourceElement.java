package com.garrezo.debug;

/**
 * Stand-in for the maker's runtime and debugger library (not available): what a source lookup gives when it finds
 * no source for an element.
 */
public class FallbackSourceElement {
	private final Object original;

	public FallbackSourceElement(Object original) {
		this.original = original;
	}

	@Override
	public String toString() {
		return "No source for " + original;
	}
}
