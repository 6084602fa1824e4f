package com.garrezo.graphmodel.ladder;

/**
 * Stand-in for the maker's graphical model library (not available): an element of a ladder diagram.
 */
public class Gnode {
	private final int localId;
	private final String text;

	public Gnode(int localId, String text) {
		this.localId = localId;
		this.text = text;
	}

	public int getLocalId() {
		return localId;
	}

	@Override
	public String toString() {
		return text;
	}
}
