package com.garrezo.iec61131.dataType;

import java.util.Locale;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): the kind of a source by its extension: text
 * (.st, .il) or a diagram (.fbd, .ld).
 */
public class FileKindInfo {
	private final boolean diagram;

	private FileKindInfo(boolean diagram) {
		this.diagram = diagram;
	}

	/** The kind of the file; null for no IEC source. */
	public static FileKindInfo findByFileName(String name, boolean caseSensitive) {
		String n = caseSensitive ? name : name.toLowerCase(Locale.ROOT);
		return n.endsWith(".st") || n.endsWith(".il") ? new FileKindInfo(false)
				: n.endsWith(".fbd") || n.endsWith(".ld") ? new FileKindInfo(true) : null;
	}

	public boolean isDiagram() {
		return diagram;
	}
}
