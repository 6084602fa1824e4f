package com.garrezo.iec61131.scopes;

import java.util.ArrayList;
import java.util.Collection;

import com.garrezo.iec61131.compiler.CompileError;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): the compiled declarations of one project.
 */
public class Scope {
	private boolean compiled;
	private final Collection<CompileError> errors = new ArrayList<CompileError>();

	public boolean isCompiled() {
		return compiled;
	}

	public Collection<CompileError> getErrors() {
		return errors;
	}
}
