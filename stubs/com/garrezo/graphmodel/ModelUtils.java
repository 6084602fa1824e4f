package com.garrezo.graphmodel;

import java.util.Map;

import com.garrezo.graphmodel.ladder.Gnode;

/**
 * Stand-in for the maker's graphical model library (not available): finds diagram elements.
 */
public class ModelUtils {

	/** The element a pseudo line (100 and up) stands for: pseudo line 100 + i is the element with id i. */
	public static Gnode getGnodeFromPseudoLineNumber(Object pou, int line) {
		return pou instanceof Map ? (Gnode) ((Map<?, ?>) pou).get(line - 100) : null;
	}

	public static String getShortDescription(Gnode node) {
		return node == null ? "unknown element" : node.toString();
	}
}
