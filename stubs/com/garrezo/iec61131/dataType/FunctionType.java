package com.garrezo.iec61131.dataType;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import com.garrezo.iec61131.Statement;
import com.garrezo.iec61131.scopes.Scope;
import com.garrezo.iec61131.variable.Variable;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): a POU of a source, FUNCTION ...
 * END_FUNCTION, with its variables and statements in source order.
 */
public class FunctionType extends DataType {
	private final URI file;
	private final String returnType;
	private final List<Variable> variables = new ArrayList<Variable>();
	private final List<Statement> statements = new ArrayList<Statement>();

	public FunctionType(String name, int line, URI file, String returnType) {
		super(name, line);
		this.file = file;
		this.returnType = returnType;
	}

	/** The source file; null for the standard library. */
	public URI getFile() {
		return file;
	}

	/** The type a FUNCTION returns; null for function blocks and programs. */
	public String getReturnType() {
		return returnType;
	}

	public List<Variable> getVariables() {
		return variables;
	}

	public List<Statement> getStatements() {
		return statements;
	}

	/** The POU's own scope: its variables. */
	@Override
	public Scope getScope() {
		return new Scope(variables);
	}

	/** The name, with the return type of a FUNCTION: Scale : REAL. */
	public String getDisplayName() {
		return returnType == null ? getName() : getName() + " : " + returnType;
	}
}
