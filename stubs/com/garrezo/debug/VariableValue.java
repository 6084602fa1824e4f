package com.garrezo.debug;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.garrezo.iec61131.dataType.FunctionType;
import com.garrezo.iec61131.scopes.Scope;
import com.garrezo.iec61131.variable.Variable;
import com.garrezo.iec61131.variable.VariableUtil;
import com.garrezo.util.IndexedMap;

/**
 * Stand-in for the maker's runtime and debugger library (not available): the values of a running program's variables
 * at one moment, by PROGRAM.variable and by address; a later moment has a greater id.
 */
public class VariableValue {
	public final long id;
	private final Map<String, String> values = new LinkedHashMap<String, String>();
	private final IndexedMap<String, Set<Variable>> atVariables = new IndexedMap<String, Set<Variable>>();

	/** From NAME=VALUE texts parted by tabs, with the declarations of the addresses from the scope. */
	VariableValue(long id, String text, Scope scope) {
		this.id = id;
		for (String nv : text.split("\t"))
			if (nv.indexOf('=') > 0)
				values.put(nv.substring(0, nv.indexOf('=')), nv.substring(nv.indexOf('=') + 1));
		List<Variable> declared = new ArrayList<Variable>(scope.getGlobals());
		for (FunctionType f : scope.getPous())
			declared.addAll(f.getVariables());
		for (String name : values.keySet())
			if (name.startsWith("%")) {
				Set<Variable> at = new HashSet<Variable>();
				for (Variable v : declared)
					if (v.getAddress() != null && VariableUtil.normalize(v.getAddress()).equals(name))
						at.add(v);
				atVariables.put(name, at);
			}
	}

	/** The value of a variable (PROGRAM.variable, or a global's name) or of an address; null if there is none. */
	public String get(String name) {
		return values.get(name);
	}

	/** The addresses the program uses, in order, each with the variables declared AT it. */
	public IndexedMap<String, Set<Variable>> getAtVariables() {
		return atVariables;
	}
}
