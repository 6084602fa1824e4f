package com.garrezo.iec61131.variable;

import java.net.URI;

import com.garrezo.iec61131.Symbol;
import com.garrezo.iec61131.dataType.DataType;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): a declared variable,
 * name [AT address] : type [:= initial value].
 */
public class Variable extends Symbol {
	private final VarKind kind;
	private final String type;
	private final String init;
	private final String address;
	private final DataType owner;
	private final URI file;

	public Variable(String name, int line, VarKind kind, String type, String init, String address, DataType owner) {
		this(name, line, kind, type, init, address, owner, null);
	}

	public Variable(String name, int line, VarKind kind, String type, String init, String address, DataType owner,
			URI file) {
		super(name, line);
		this.file = file;
		this.kind = kind;
		this.type = type;
		this.init = init;
		this.address = address;
		this.owner = owner;
	}

	public VarKind getKind() {
		return kind;
	}

	/** The type as written, such as INT, STRING[20] or ARRAY[1..3] OF REAL. */
	public String getType() {
		return type;
	}

	/** The initial value as written; null without one. */
	public String getInit() {
		return init;
	}

	/** The AT address, such as %IX0.0; null without one. */
	public String getAddress() {
		return address;
	}

	/** The POU that declares the variable; null for a global one. */
	public DataType getDataType() {
		return owner;
	}

	/** The source file that declares the variable; null when not known. */
	public URI getFile() {
		return file;
	}

	/** Whether the outline leaves it out: an address the program uses that no section declares. */
	public boolean isHidden() {
		return kind == VarKind.UNUSED;
	}
}
