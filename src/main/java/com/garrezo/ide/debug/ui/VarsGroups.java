/*
 * Keeps the current values of the program's AT-addressed variables in four VarsGroup buckets,
 * split by direction and by boolean versus analog, and builds display names for them. recreate
 * fills atVars, which maps each address to its group index, and also fills the groups and the name
 * maps from the variables bound to each address. setAtValue then updates a value by the address's
 * position in atVars, and displayName formats an address according to the view flags. lastChangeTs
 * is shared with the groups, which stamp it when a value changes, and the debug flag turns on
 * their type logging and the integrity text in toString.
 */
package com.garrezo.ide.debug.ui;

import com.garrezo.ide.preferences.GebIdePreferences;
import com.garrezo.iec61131.dataType.DataType;
import com.garrezo.iec61131.variable.VarKind;
import com.garrezo.iec61131.variable.Variable;
import com.garrezo.iec61131.variable.VariableUtil;
import com.garrezo.util.IndexedMap;
import com.garrezo.util.Log;
import com.garrezo.util.StringUtil;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VarsGroups {
	// visualization option flags
	private static final int FLAG_ADDRESS = 1;
	private static final int FLAG_NAME = 2;
	private static final int FLAG_POU = 4;

	/**
	 * View modes combine the flag bits, so VIEW_NAME_ADDRESS is 3, VIEW_NAME_POU is 6 and
	 * VIEW_FULL is 7.
	 */
	public static final int VIEW_ADDRESS = FLAG_ADDRESS;
	public static final int VIEW_NAME = FLAG_NAME;
	public static final int VIEW_NAME_POU = FLAG_POU | FLAG_NAME;
	public static final int VIEW_NAME_ADDRESS = FLAG_ADDRESS | FLAG_NAME;
	public static final int VIEW_FULL = FLAG_ADDRESS | FLAG_NAME | FLAG_POU;

	/**
	 * Returns label/value pairs with the value as the decimal flag combination, e.g. {"Full info",
	 * "7"}.
	 */
	public static String[][] viewOptions() {
		String[][] viewOptions = new String[5][];
		int idx = 0;
		viewOptions[idx++] = new String[] { "AT address only",
				String.valueOf(VIEW_ADDRESS) };
		viewOptions[idx++] = new String[] { "Var name",
				String.valueOf(VIEW_NAME) };
		viewOptions[idx++] = new String[] { "Var name with POU",
				String.valueOf(VIEW_NAME_POU) };
		viewOptions[idx++] = new String[] { "Var name and AT address",
				String.valueOf(VIEW_NAME_ADDRESS) };
		viewOptions[idx++] = new String[] { "Full info",
				String.valueOf(VIEW_FULL) };
		return viewOptions;
	}

	/**
	 * Indexed by groupIndex: 0 is boolean inputs, 1 analog inputs, 2 boolean outputs and 3 analog
	 * outputs.
	 */
	public final VarsGroup[] groups = new VarsGroup[4];
	private IndexedMap<String, Integer> atVars = new IndexedMap<String, Integer>();

	/**
	 * Written here by clear and recreate and by each VarsGroup when a value changes or is toggled.
	 */
	long lastChangeTs = 0;
	boolean debug = false;
	public final GebIdePreferences preferences;

	/**
	 * Maps each AT address to the comma-joined plain names of its bound variables; qualifiedNames
	 * holds the same names prefixed with their data type name.
	 */
	private HashMap<String, String> names = new HashMap<String, String>();
	private HashMap<String, String> qualifiedNames = new HashMap<String, String>();

	public VarsGroups() {
		// even groups hold boolean values, groups 0 and 1 are inputs, as groupIndex files them
		for (int i = 0; i < 4; ++i) {
			groups[i] = new VarsGroup(this, VarsGroupNames.names[i],
					i % 2 == 0, i < 2);
		}
		preferences = new GebIdePreferences();
	}

	/**
	 * Example: an analog output starts at 2 and becomes 3; a boolean input stays 0.
	 */
	public static int groupIndex(boolean input, boolean isBool) {
		int idx = input ? 0 : 2;
		if (!isBool) {
			idx++;
		}
		return idx;
	}

	public int varCount() {
		return atVars == null ? 0 : atVars.keyList().size();
	}

	public void clear() {
		atVars.clear();
		for (VarsGroup g : groups) {
			g.clear();
		}
		lastChangeTs = System.currentTimeMillis();
		if (debug) {
			Log.log("cleared atvars " + toString());
		}
	}

	public long getLastChangeTs() {
		return lastChangeTs;
	}

	/**
	 * Rebuilds the in-memory copy of variable-name->value and in the process
	 * assigns each variable to a group affecting view rows
	 * 
	 * @param vars
	 *            the AT variable names and the variables bound to each
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void recreate(IndexedMap<String, Set<Variable>> vars) {
		// Each key's value is replaced below by its Integer group index, so for these keys the raw
		// map ends up holding Integers, not Sets.
		atVars = new IndexedMap(vars.copy());

		List<String> varns = vars.keyList();
		for (String vn : varns) {
			// Boolean-ness comes from the normalized address and direction from its location part.
			boolean isBool = VariableUtil.isBool(VariableUtil.normalize(vn),
					true);
			boolean isInput = VariableUtil.isInput(VariableUtil.location(vn));
			int group = groupIndex(isInput, isBool);
			atVars.put(vn, Integer.valueOf(group));
			// Every address starts with a null value until setAtValue stores one.
			groups[group].values.put(vn, null);
			Set<String> nom = new HashSet<String>(3);
			Set<String> qnom = new HashSet<String>(3);
			for (Variable va : vars.get(vn)) {
				if (va.getKind() == VarKind.UNUSED) {
					continue;
				}
				DataType dtype = va.getDataType();
				// Variables without a data type are qualified with "<G>".
				String dnom = dtype == null ? "<G>" : dtype.getName();
				String vnom = va.getName();
				// Names starting with '%' and blank names are left out of both name sets.
				if (vnom.indexOf('%') == 0 || StringUtil.isBlank(vnom)) {
					continue;
				}
				nom.add(vnom);
				qnom.add(dnom + "." + va.getName());
			}
			// Sets collapse duplicate names, but HashSet order means the joined order is not
			// fixed.
			names.put(vn, String.valueOf(StringUtil.join(',', nom)));
			qualifiedNames.put(vn, String.valueOf(StringUtil.join(',', qnom)));
		}

		lastChangeTs = System.currentTimeMillis();
		if (debug) {
			Log.log("recreated atvars: " + toString());
		}
	}

	public boolean setAtValue(Integer idx, String value) {
		// idx is the address's position in atVars, not a group index; a null key is logged and
		// gives false.
		String vn = atVars != null ? atVars.keyAt(idx) : null;
		if (vn == null) {
			Log.log("at var not found? num=" + idx);
			return false;
		}
		int group = atVars.get(vn);
		return groups[group].setValue(vn, value);
	}

	/**
	 * Returns the found problems as one string, or "" when there are none. It reports group names
	 * missing from atVars, values whose type doesn't fit the group, and atVars keys missing from
	 * their group. An exception during the scan stops it and appends its message to what was found
	 * so far.
	 */
	protected String integrityErrors() {
		String ret = "";
		try {
			for (VarsGroup g : groups) {
				for (String vn : g.names()) {
					if (!atVars.containsKey(vn)) {
						ret += vn + " notInVarNameToGroupIdx, ";
					}
					if (g.bool && !Log.isInstance(g.getValue(vn), Boolean.class)) {
						ret += vn + " c="
								+ g.getValue(vn).getClass().getName()
								+ " no es bool, ";
					}
					if (!g.bool
							&& !Log.isInstance(g.getValue(vn), String.class)) {
						ret += vn + " c="
								+ g.getValue(vn).getClass().getName()
								+ " no es string, ";
					}
				}
			}
			for (Map.Entry<String, Integer> e : atVars.entrySet()) {
				if (!groups[e.getValue()].values.containsKey(e.getKey())) {
					ret += e.getKey() + "not found, ";
				}
			}
			return ret;
		} catch (Exception e) {
			ret += "except: " + e.getMessage();
		}
		return ret;
	}

	protected void reportIntegrity() {
		String err = integrityErrors();
		if (err.length() > 0) {
			Log.log("bad integrity: " + err);
		}
	}

	@Override
	public String toString() {
		// The integrity scan walks every value, so it runs only in debug mode.
		String err = debug ? integrityErrors() : "";
		return MessageFormat
				.format("VarsGroups {0}[varsGroups={1}, atVars={2}, nvars={3}, getLastChangeTs()={4}]",
						err, Arrays.toString(groups), atVars, varCount(),
						getLastChangeTs());
	}

	/**
	 * Example with names "start": flags 1 give "%IX0.1", flags 2 give "start", flags 3 give
	 * "%IX0.1 (start)", and flags 6 use the type-qualified name. An address with no stored names
	 * falls back to the bare address.
	 */
	public String displayName(String vn, int flags) {
		if (flags == FLAG_ADDRESS) {
			return vn;
		}
		boolean pou = (flags & FLAG_POU) != 0;
		boolean addr = (flags & FLAG_ADDRESS) != 0;
		String name = pou ? qualifiedNames.get(vn) : names.get(vn);
		if (name == null) {
			name = "";
		}
		if (name.equals("")) {
			name = vn;
		} else if (addr) {
			name = vn + " (" + name + ")";
		}
		return name;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * Prints the view option table for a quick check.
	 */
	public static void main(String[] args) {
		String[][] vo = viewOptions();
		System.out.println(Arrays.deepToString(vo));
	}
}
