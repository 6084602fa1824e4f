package com.garrezo.iec61131.scopes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.garrezo.iec61131.Library;
import com.garrezo.iec61131.Symbol;
import com.garrezo.iec61131.compiler.CompileError;
import com.garrezo.iec61131.dataType.FunctionType;
import com.garrezo.iec61131.dataType.ProgramType;
import com.garrezo.iec61131.variable.Variable;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): the compiled declarations of one project.
 */
public class Scope {
	private final List<FunctionType> pous;
	private final List<Variable> globals;
	private final Set<String> declaredNames;
	private final List<String> references;
	private final List<Library> libraries;
	private final Collection<CompileError> errors;
	private final Map<String, String> stamps;
	private final long serial = System.nanoTime();

	public Scope(List<FunctionType> pous, List<Variable> globals, Set<String> declaredNames, List<String> references,
			List<Library> libraries, Collection<CompileError> errors, Map<String, String> stamps) {
		this.pous = pous;
		this.globals = globals;
		this.declaredNames = declaredNames;
		this.references = references;
		this.libraries = libraries;
		this.errors = errors;
		this.stamps = stamps;
	}

	/** The scope of one POU: its variables, which its getGlobals gives. */
	public Scope(List<Variable> variables) {
		this(List.of(), variables, Set.of(), List.of(), List.of(), List.of(), Map.of());
	}

	/** A new list of what the scope declares: its POUs, then its variables, in source order. */
	public List<Symbol> getSymbols() {
		List<Symbol> symbols = new ArrayList<Symbol>(pous);
		symbols.addAll(globals);
		return symbols;
	}

	/** A scope enters the registry once its compilation is over. */
	public boolean isCompiled() {
		return true;
	}

	/** The errors of the compilation, without its warnings. */
	public Collection<CompileError> getErrors() {
		return errors;
	}

	/** The POUs of the project's sources, in source order. */
	public List<FunctionType> getPous() {
		return pous;
	}

	/** The PROGRAMs among the POUs. */
	public List<ProgramType> getPrograms() {
		List<ProgramType> programs = new ArrayList<ProgramType>();
		for (FunctionType f : pous)
			if (f instanceof ProgramType)
				programs.add((ProgramType) f);
		return programs;
	}

	public List<Variable> getGlobals() {
		return globals;
	}

	/** The upper-case names the TYPE blocks declare: data types and the values of enumerations. */
	public Set<String> getDeclaredNames() {
		return declaredNames;
	}

	/** The names of the projects the project references. */
	public List<String> getReferences() {
		return references;
	}

	public List<Library> getLibraries() {
		return libraries;
	}

	/** What the sources and libraries were when compiled, to tell whether they changed since. */
	public Map<String, String> getStamps() {
		return stamps;
	}

	/** Grows with each compilation, so a later compiled scope has a greater serial. */
	public long getSerial() {
		return serial;
	}
}
