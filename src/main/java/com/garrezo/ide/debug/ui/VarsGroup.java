package com.garrezo.ide.debug.ui;

import com.garrezo.util.Log;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Values of one group keep insertion order; boolean groups hold Boolean values and analog groups
 * hold Strings.
 */
public class VarsGroup {
	public final String name;
	public final boolean bool;
	public final boolean input;
	Map<String, Object> values;

	final VarsGroups owner;

	VarsGroup(VarsGroups owner, String name, boolean bool, boolean input) {
		this.owner = owner;
		values = new LinkedHashMap<String, Object>();
		this.name = name;
		this.bool = bool;
		this.input = input;
	}

	/**
	 * returns the value of the variable, null if it is not found or not set;
	 * in debug mode logs values whose type does not match the group
	 * 
	 * @param var
	 *            the var's name
	 * @return the var's value, null if var is not found
	 */
	Object getValue(String var) {
		if (owner.debug) {
			Object v = values.get(var);
			if (bool && v != null && !(v instanceof Boolean)) {
				Log.log("var " + var + " is bool but val is not: "
						+ ((v == null) ? ("<NULL>") : (v.getClass().getName())));
			}
			if (!bool && v != null && !(v instanceof String)) {
				Log.log("var " + var + " is analog but val is not string: "
						+ ((v == null) ? ("<NULL>") : (v.getClass().getName())));
			}
		}
		return values.get(var);
	}

	String getText(String var, boolean useEmptyStringForNull) {
		Object o = values.get(var);
		return o == null ? (useEmptyStringForNull ? "" : null) : o.toString();
	}

	Boolean getBool(String var, boolean defaultForNull) {
		Object o = values.get(var);
		return o == null ? (defaultForNull ? Boolean.FALSE : null)
				: ((Boolean) o);
	}

	Set<String> names() {
		return values.keySet();
	}

	/**
	 * sets the value of a variable in this group. convert types according to
	 * bool or analog variable group
	 * 
	 * @param var
	 *            the AT variable
	 * @param value
	 *            a Boolean or an arbitrary Object
	 * @return true if the variable exists and its value was changed, false
	 *         otherwise
	 */
	public boolean setValue(String var, Object value) {
		if (!values.containsKey(var)) {
			Log.log("at var not found here " + var);
			return false;
		}
		// Any non-Boolean value other than "0", "FALSE" or "" becomes true; note that & does not
		// short-circuit, so equals can run on null.
		if (bool && value != null & !(value instanceof Boolean)) {
			value = !(value.equals("0") || value.equals("FALSE") || value
					.equals(""));
		}
		if (!bool && value != null && !(value instanceof String)) {
			value = String.valueOf(value);
		}
		Object v = values.get(var);
		values.put(var, value);
		// A previous null always counts as a change, so the first value set reports true.
		if (v != null && v.equals(value)) {
			return false;
		}
		// Any change stamps the owner, which is shared by all four groups.
		owner.lastChangeTs = System.currentTimeMillis();
		return true;
	}

	public boolean toggle(String vn) {
		if (values.containsKey(vn) && bool) {
			// An unset value is taken as false, so the first toggle sets true.
			boolean ret = !getBool(vn, true);
			values.put(vn, ret);
			owner.lastChangeTs = System.currentTimeMillis();
			return ret;

		} else {
			Log.log("at var not found here " + vn);
			return false;
		}

	}

	@Override
	public String toString() {
		return MessageFormat.format("VG{0}{1} nv={2} ts={3}", bool ? " d"
				: " a", input ? "i" : "o", values.keySet().size(),
				owner.lastChangeTs);
	}

	/**
	 * Removes the variables as well as their values; setValue then fails until recreate runs
	 * again.
	 */
	public void clear() {
		values.clear();
	}
}
