package com.garrezo.debug;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.garrezo.iec61131.Statement;
import com.garrezo.iec61131.dataType.ProgramType;
import com.garrezo.iec61131.scopes.ProgramScope;
import com.garrezo.iec61131.scopes.Scope;
import com.garrezo.iec61131.variable.Variable;
import com.garrezo.iec61131.variable.VariableUtil;

/**
 * Stand-in for the maker's runtime and debugger library (not available): a compiled project's PROGRAMs as the
 * simulator runs them on the compiler's model. Each variable starts at its initial value; each cycle runs the
 * statements: assignments of arithmetic (+ - * / MOD), comparison (= &lt;&gt; &lt; &gt; &lt;= &gt;=) and boolean (AND
 * &amp; OR XOR NOT) expressions, and IF ... ELSIF ... ELSE ... END_IF. Values are Boolean, Long (the integer types),
 * Double (REAL, LREAL) or String. An AT variable and its address (%IX0.0) are one value; an address a statement uses
 * without a declaration is a value of its own.
 */
public class InterpreterSession {
	private static final Set<String> INTEGERS = Set.of("SINT", "INT", "DINT", "LINT", "USINT", "UINT", "UDINT", "ULINT",
			"BYTE", "WORD", "DWORD", "LWORD");
	private static final Set<String> TYPES = Set.of("BOOL", "REAL", "LREAL", "STRING", "WSTRING");
	private static final Pattern WORD = Pattern.compile("'[^']*'|[\\w#%.]+|:=|<=|>=|<>|\\S");
	private final String programName;
	private final ProgramScope scopes;
	final boolean debug;
	private InterpreterRunner runner;
	private volatile ProcessStatus status = ProcessStatus.STARTING;
	final List<ProgramType> programs = new ArrayList<ProgramType>();
	/** The values by name, PROGRAM.variable or a global's name, and by address; the case of names does not count. */
	private final Map<String, Value> values = new TreeMap<String, Value>(String.CASE_INSENSITIVE_ORDER);
	/** The inputs the debugger set, by address. */
	private final Map<String, Object> forced = new HashMap<String, Object>();

	/** A variable's value with its declared type. */
	private static final class Value {
		final String type;
		Object value;

		Value(String type, Object value) {
			this.type = type;
			this.value = convert(type, value);
		}
	}

	public InterpreterSession(String programName, ProgramScope scopes, boolean debug) {
		this.programName = programName;
		this.scopes = scopes;
		this.debug = debug;
	}

	/** The runner is asked before each statement whether to stop there. */
	public void setRunner(InterpreterRunner runner) {
		this.runner = runner;
	}

	public ProcessStatus getStatus() {
		return status;
	}

	void setStatus(ProcessStatus status) {
		this.status = status;
	}

	/** Takes the PROGRAMs to run and gives their variables, and the project's globals, their initial values. */
	void load(LaunchParams params) {
		Scope scope = scopes.findProgram(programName);
		programs.addAll(params.programs(scope));
		for (Variable v : scope.getGlobals())
			declare("", v);
		for (ProgramType p : programs) {
			for (Variable v : p.getVariables())
				declare(p.getName() + ".", v);
			for (Statement s : p.getStatements())
				for (String w : s.getTokens())
					if (w.startsWith("%"))
						values.putIfAbsent(VariableUtil.normalize(w), new Value(addressType(w), null));
		}
	}

	private void declare(String prefix, Variable v) {
		String type = v.getType().toUpperCase(Locale.ROOT);
		if (!INTEGERS.contains(type) && !TYPES.contains(type))
			return;
		Value value = new Value(type, v.getInit() == null ? null : evaluate(null, words(v.getInit()), 0));
		values.put(prefix + v.getName(), value);
		if (v.getAddress() != null)
			values.put(VariableUtil.normalize(v.getAddress()), value);
	}

	private static String addressType(String address) {
		return VariableUtil.isBool(VariableUtil.normalize(address), true) ? "BOOL" : "INT";
	}

	/** Sets an input from the next cycle on; false when the program has no such address; an IllegalStateException or NumberFormatException when the text is no value of the input's type. */
	boolean force(String address, String text) {
		Value v = values.get(VariableUtil.normalize(address));
		if (v == null)
			return false;
		forced.put(VariableUtil.normalize(address), convert(v.type, evaluate(null, words(text), 0)));
		return true;
	}

	/** Runs each PROGRAM once, after giving the forced inputs their values. */
	void runCycle() {
		for (Map.Entry<String, Object> f : forced.entrySet())
			values.get(f.getKey()).value = f.getValue();
		for (ProgramType p : programs)
			run(p);
	}

	/** The values as NAME=VALUE texts, parted by the separator. */
	String snapshot(String separator) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Value> e : values.entrySet())
			sb.append(sb.length() == 0 ? "" : separator).append(e.getKey()).append('=').append(format(e.getValue().value));
		return sb.toString();
	}

	private void run(ProgramType p) {
		List<Statement> body = p.getStatements();
		// an IF or ELSIF condition was false: the next ELSIF or ELSE is tried
		boolean testing = false;
		for (int i = 0; i < body.size();) {
			Statement s = body.get(i);
			List<String> t = s.getTokens();
			String k = t.get(0).toUpperCase(Locale.ROOT);
			boolean branchRan = (k.equals("ELSIF") || k.equals("ELSE")) && !testing;
			if (!branchRan && runner != null)
				runner.beforeStatement(p, s);
			try {
				if (branchRan) {
					i = next(body, i, true);
				} else if (k.equals("IF") || k.equals("ELSIF")) {
					testing = !Boolean.TRUE.equals(convert("BOOL", evaluate(p, t.subList(0, t.size() - 1), 1)));
					i = testing ? next(body, i, false) : i + 1;
				} else if (k.equals("ELSE") || k.equals("END_IF")) {
					testing = false;
					i++;
				} else if (t.size() > 2 && t.get(1).equals(":=")) {
					Value v = lookup(p, t.get(0));
					v.value = convert(v.type, evaluate(p, t, 2));
					i++;
				} else {
					throw new IllegalStateException("'" + s + "' is not supported by the simulator");
				}
			} catch (RuntimeException e) {
				throw new IllegalStateException(new File(p.getFile()).getName() + ":" + s.getLine() + ": " + e.getMessage(), e);
			}
		}
	}

	/** The next ELSIF, ELSE or END_IF of the IF the statement is in (only END_IF when toEnd). */
	private static int next(List<Statement> body, int i, boolean toEnd) {
		int depth = 0;
		while (++i < body.size()) {
			String k = body.get(i).getTokens().get(0).toUpperCase(Locale.ROOT);
			if (k.equals("END_IF") && depth-- == 0 || depth == 0 && !toEnd && (k.equals("ELSIF") || k.equals("ELSE")))
				return i;
			if (k.equals("IF"))
				depth++;
		}
		return i;
	}

	private Value lookup(ProgramType p, String name) {
		Value v = name.startsWith("%") ? values.get(VariableUtil.normalize(name))
				: p == null ? null : values.getOrDefault(p.getName() + "." + name, values.get(name));
		if (v == null)
			throw new IllegalStateException("'" + name + "' is not supported by the simulator");
		return v;
	}

	private static List<String> words(String text) {
		List<String> words = new ArrayList<String>();
		for (Matcher m = WORD.matcher(text); m.find();)
			words.add(m.group());
		return words;
	}

	/** The value of the words from the first on. */
	private Object evaluate(ProgramType p, List<String> words, int from) {
		Expression e = new Expression(p, words, from);
		Object v = e.or();
		if (e.pos < words.size())
			throw new IllegalStateException("Unexpected '" + words.get(e.pos) + "'");
		return v;
	}

	/** Reads an expression, operators of lower precedence first. */
	private final class Expression {
		private final ProgramType p;
		private final List<String> w;
		int pos;

		Expression(ProgramType p, List<String> words, int from) {
			this.p = p;
			this.w = words;
			this.pos = from;
		}

		private boolean accept(String... ops) {
			for (String op : ops)
				if (pos < w.size() && w.get(pos).equalsIgnoreCase(op)) {
					pos++;
					return true;
				}
			return false;
		}

		Object or() {
			Object v = xor();
			while (accept("OR"))
				v = logic('|', v, xor());
			return v;
		}

		private Object xor() {
			Object v = and();
			while (accept("XOR"))
				v = logic('^', v, and());
			return v;
		}

		private Object and() {
			Object v = compare();
			while (accept("AND", "&"))
				v = logic('&', v, compare());
			return v;
		}

		private Object compare() {
			Object v = sum();
			while (pos < w.size() && Set.of("=", "<>", "<", ">", "<=", ">=").contains(w.get(pos))) {
				String op = w.get(pos++);
				Object r = sum();
				Integer c = v instanceof Number && r instanceof Number ? (Integer) Double.compare(((Number) v).doubleValue(), ((Number) r).doubleValue())
						: v instanceof String && r instanceof String ? (Integer) ((String) v).compareTo((String) r) : null;
				boolean equal = c != null ? c == 0 : v.equals(r);
				v = op.equals("=") ? equal : op.equals("<>") ? !equal : c == null ? fail("Cannot compare " + format(v) + " " + op + " " + format(r))
						: op.equals("<") ? c < 0 : op.equals(">") ? c > 0 : op.equals("<=") ? c <= 0 : c >= 0;
			}
			return v;
		}

		private Object sum() {
			Object v = product();
			while (pos < w.size() && (w.get(pos).equals("+") || w.get(pos).equals("-")))
				v = arithmetic(w.get(pos++), v, product());
			return v;
		}

		private Object product() {
			Object v = unary();
			while (pos < w.size() && Set.of("*", "/", "MOD").contains(w.get(pos).toUpperCase(Locale.ROOT)))
				v = arithmetic(w.get(pos++).toUpperCase(Locale.ROOT), v, unary());
			return v;
		}

		private Object unary() {
			if (accept("-"))
				return arithmetic("-", 0L, unary());
			if (accept("NOT")) {
				Object v = unary();
				return v instanceof Long ? ~(Long) v : !(Boolean) convert("BOOL", v);
			}
			return primary();
		}

		private Object primary() {
			if (pos >= w.size())
				return fail("Expression expected");
			String word = w.get(pos++), u = word.toUpperCase(Locale.ROOT);
			if (word.equals("(")) {
				Object v = or();
				return accept(")") ? v : fail("')' expected");
			}
			if (word.startsWith("'"))
				return word.substring(1, word.length() - 1);
			int hash = word.indexOf('#');
			if (hash > 0 && Character.isDigit(word.charAt(0)))
				return Long.parseLong(word.substring(hash + 1).replace("_", ""), Integer.parseInt(word.substring(0, hash)));
			String literal = hash > 0 ? u.substring(hash + 1) : u;
			if (literal.equals("TRUE") || literal.equals("FALSE"))
				return literal.equals("TRUE");
			if (Character.isDigit(literal.charAt(0))) {
				String n = literal.replace("_", "");
				return n.contains(".") || n.contains("E") ? (Object) Double.parseDouble(n) : (Object) Long.parseLong(n);
			}
			return lookup(p, word).value;
		}
	}

	private static Object logic(char op, Object a, Object b) {
		if (a instanceof Long && b instanceof Long)
			return op == '&' ? (Long) a & (Long) b : op == '|' ? (Long) a | (Long) b : (Long) a ^ (Long) b;
		boolean x = (Boolean) convert("BOOL", a), y = (Boolean) convert("BOOL", b);
		return op == '&' ? x & y : op == '|' ? x | y : x ^ y;
	}

	private static Object arithmetic(String op, Object a, Object b) {
		if (!(a instanceof Number && b instanceof Number))
			return fail("Numbers expected for " + op + ", not " + format(a) + " and " + format(b));
		if (a instanceof Double || b instanceof Double) {
			double x = ((Number) a).doubleValue(), y = ((Number) b).doubleValue();
			return op.equals("+") ? x + y : op.equals("-") ? x - y : op.equals("*") ? x * y : op.equals("/") ? x / y : x % y;
		}
		long x = (Long) a, y = (Long) b;
		if (y == 0 && (op.equals("/") || op.equals("MOD")))
			return fail("Division by zero");
		return op.equals("+") ? x + y : op.equals("-") ? x - y : op.equals("*") ? x * y : op.equals("/") ? x / y : x % y;
	}

	/** The value in the type's form; null gives the type's initial value. */
	private static Object convert(String type, Object v) {
		if (type.equals("BOOL"))
			return v == null ? Boolean.FALSE : v instanceof Number ? ((Number) v).doubleValue() != 0 : v;
		if (type.endsWith("REAL"))
			return v instanceof Number ? ((Number) v).doubleValue() : v == null ? 0.0 : fail("A number expected, not " + format(v));
		if (INTEGERS.contains(type))
			return v instanceof Number ? Math.round(((Number) v).doubleValue()) : v == null ? 0L : v instanceof Boolean ? ((Boolean) v ? 1L : 0L)
					: fail("A number expected, not " + format(v));
		return v == null ? "" : format(v);
	}

	static String format(Object v) {
		return v instanceof Boolean ? ((Boolean) v ? "TRUE" : "FALSE") : String.valueOf(v);
	}

	private static Object fail(String message) {
		throw new IllegalStateException(message);
	}
}
