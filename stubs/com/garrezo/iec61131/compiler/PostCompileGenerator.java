package com.garrezo.iec61131.compiler;

import static com.garrezo.iec61131.compiler.SourceCompiler.upper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.garrezo.iec61131.Statement;
import com.garrezo.iec61131.dataType.FunctionBlockType;
import com.garrezo.iec61131.dataType.FunctionType;
import com.garrezo.iec61131.dataType.ProgramType;
import com.garrezo.iec61131.scopes.ProgramScope;
import com.garrezo.iec61131.scopes.Scope;
import com.garrezo.iec61131.variable.VarKind;
import com.garrezo.iec61131.variable.Variable;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): writes the C code of a compiled project
 * for a device: a struct of the variables of each function block and program with its init and body functions, a C
 * function for each FUNCTION, the global variables, and a cycle that runs each PROGRAM. Statements that map simply
 * to C (assignments, IF, WHILE, FOR, REPEAT, EXIT, RETURN and calls of function block instances with named
 * parameters) are translated; the others are kept as comments.
 */
public class PostCompileGenerator {
	private static final Map<String, String> C_TYPES = Map.ofEntries(Map.entry("BOOL", "uint8_t"),
			Map.entry("BYTE", "uint8_t"), Map.entry("WORD", "uint16_t"), Map.entry("DWORD", "uint32_t"),
			Map.entry("LWORD", "uint64_t"), Map.entry("SINT", "int8_t"), Map.entry("INT", "int16_t"),
			Map.entry("DINT", "int32_t"), Map.entry("LINT", "int64_t"), Map.entry("USINT", "uint8_t"),
			Map.entry("UINT", "uint16_t"), Map.entry("UDINT", "uint32_t"), Map.entry("ULINT", "uint64_t"),
			Map.entry("REAL", "float"), Map.entry("LREAL", "double"), Map.entry("TIME", "int64_t"),
			Map.entry("LTIME", "int64_t"));
	private static final Set<String> BIT_STRINGS = Set.of("BYTE", "WORD", "DWORD", "LWORD");
	private static final Map<String, String> OPERATORS = Map.of("AND", "&", "OR", "|", "XOR", "^", "MOD", "%", "NOT", "!",
			"=", "==", "<>", "!=");
	private static final Set<String> C_OPERATORS = Set.of("+", "-", "*", "/", "<", ">", "<=", ">=", "(", ")");
	private static final Pattern ARRAY = Pattern.compile("ARRAY\\s*\\[(-?\\d+)\\.\\.(-?\\d+)\\]\\s*OF\\s+(.+)");
	private static final Pattern STRING = Pattern.compile("(W?)STRING\\s*(?:[\\[(](\\d+)[\\])])?");
	private static final Pattern TIME = Pattern.compile("(\\d+(?:\\.\\d+)?)(MS|US|NS|D|H|M|S)");
	private static final Map<String, Double> MILLIS = Map.of("D", 86400000.0, "H", 3600000.0, "M", 60000.0, "S", 1000.0,
			"MS", 1.0, "US", 0.001, "NS", 0.000001);

	private final ProgramScope registry;
	private final String projectName;
	private final CompilationResult device;
	/** The POUs and global variables of the project, its references and the standard library, by upper-case name. */
	private final Map<String, FunctionType> pous = new LinkedHashMap<String, FunctionType>();
	private final Map<String, Variable> globals = new LinkedHashMap<String, Variable>();
	/** The function blocks and programs written, each after those it has instances of. */
	private final List<FunctionType> blocks = new ArrayList<FunctionType>();
	private final Set<String> written = new HashSet<String>();
	private final StringBuilder c = new StringBuilder();
	private String errorMessage = "";
	private File outputFile;
	private long outputSize;

	public PostCompileGenerator(ProgramScope registry, String projectName, CompilationResult device) {
		this.registry = registry;
		this.projectName = projectName;
		this.device = device;
	}

	/** Writes the C code into the file; false, with the error message, when the project cannot give any. */
	public boolean generate(File file) {
		Scope scope = registry.getScope(projectName);
		if (scope == null)
			return fail("Project " + projectName + " is not compiled");
		if (!scope.getErrors().isEmpty())
			return fail("Project " + projectName + " has " + scope.getErrors().size() + " compile errors");
		collect(SourceCompiler.STDLIB, new HashSet<String>());
		collect(projectName, new HashSet<String>());
		List<FunctionType> programs = new ArrayList<FunctionType>();
		for (FunctionType f : scope.getPous())
			if (f instanceof ProgramType)
				programs.add(f);
		if (programs.isEmpty())
			return fail("Project " + projectName + " has no PROGRAM");

		c.append("/* ").append(file.getName()).append(": C code of the IEC 61131-3 project ").append(projectName)
				.append(" for the device ").append(device.getName()).append(", libraries: ")
				.append(scope.getLibraries().isEmpty() ? "none" : scope.getLibraries().toString()).append(" */\n")
				.append("#include <stdint.h>\n#include <string.h>\n");
		for (FunctionType f : scope.getPous())
			if (f instanceof FunctionBlockType)
				struct(f);
		c.append('\n');
		for (FunctionType f : blocks)
			c.append("void ").append(f.getName()).append("_init(").append(f.getName()).append("_T* self);\nvoid ")
					.append(f.getName()).append("_body(").append(f.getName()).append("_T* self);\n");
		c.append("\n/* global variables and program instances */\n");
		for (Variable v : globals.values())
			c.append("static ").append(member(v)).append('\n');
		for (FunctionType p : programs)
			c.append("static ").append(p.getName()).append("_T ").append(p.getName()).append("_instance;\n");
		for (FunctionType f : scope.getPous())
			if (!(f instanceof FunctionBlockType))
				function(f);
		for (FunctionType f : blocks)
			code(f);

		Body global = new Body(null);
		c.append("\nvoid geb_init(void)\n{\n");
		for (Variable v : globals.values())
			c.append(init(global, v, "\t"));
		for (FunctionType p : programs)
			c.append('\t').append(p.getName()).append("_init(&").append(p.getName()).append("_instance);\n");
		c.append("}\n\n/* one cycle of the PLC */\nvoid geb_cycle(void)\n{\n");
		for (FunctionType p : programs)
			c.append('\t').append(p.getName()).append("_body(&").append(p.getName()).append("_instance);\n");
		c.append("}\n\nint main(void)\n{\n\tgeb_init();\n\tfor (;;)\n\t\tgeb_cycle();\n\treturn 0;\n}\n");
		try {
			file.getParentFile().mkdirs();
			byte[] bytes = c.toString().getBytes(StandardCharsets.UTF_8);
			Files.write(file.toPath(), bytes);
			outputFile = file;
			outputSize = bytes.length;
		} catch (Exception e) {
			return fail("Cannot write " + file + ": " + e);
		}
		registry.getOrCreateData(projectName).setOutputFile(file);
		return true;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public File getOutputFile() {
		return outputFile;
	}

	/** The size of the written file in bytes. */
	public long getOutputSize() {
		return outputSize;
	}

	private boolean fail(String message) {
		errorMessage = message;
		return false;
	}

	/** The POUs and globals of a project, after those of the projects it references. */
	private void collect(String name, Set<String> seen) {
		Scope s = registry.getScope(name);
		if (s == null || !seen.add(name))
			return;
		for (String r : s.getReferences())
			collect(r, seen);
		for (FunctionType f : s.getPous())
			pous.putIfAbsent(upper(f.getName()), f);
		for (Variable v : s.getGlobals())
			globals.putIfAbsent(upper(v.getName()), v);
	}

	/** The typedef of a function block or program, after those of the instances it holds. */
	private void struct(FunctionType f) {
		if (!written.add(upper(f.getName())))
			return;
		for (Variable v : f.getVariables())
			if (blockType(v) != null)
				struct(blockType(v));
		blocks.add(f);
		c.append("\n/* ").append(f instanceof ProgramType ? "PROGRAM " : "FUNCTION_BLOCK ").append(f.getName())
				.append(f.getFile() == null ? " of the standard library" : "").append(" */\ntypedef struct {\n");
		boolean empty = true;
		for (Variable v : f.getVariables()) {
			if (v.getKind() == VarKind.EXTERNAL)
				continue;
			c.append('\t').append(member(v)).append('\n');
			empty &= member(v).startsWith("/*");
		}
		if (empty)
			c.append("\tuint8_t unused;\n");
		c.append("} ").append(f.getName()).append("_T;\n");
	}

	/** X_init, which sets the initial values, and X_body, the statements. */
	private void code(FunctionType f) {
		Body b = new Body(f);
		c.append("\nvoid ").append(f.getName()).append("_init(").append(f.getName()).append("_T* self)\n{\n")
				.append("\tmemset(self, 0, sizeof *self);\n");
		for (Variable v : f.getVariables())
			if (v.getKind() != VarKind.EXTERNAL)
				c.append(init(b, v, "\t"));
		c.append("}\n\nvoid ").append(f.getName()).append("_body(").append(f.getName()).append("_T* self)\n{\n");
		statements(b);
		c.append("}\n");
	}

	/** A FUNCTION: its inputs are parameters, its outputs and in-outs pointers, and its value the result variable. */
	private void function(FunctionType f) {
		Body b = new Body(f);
		String type = cType(f.getReturnType());
		List<String> params = new ArrayList<String>();
		StringBuilder locals = new StringBuilder();
		for (Variable v : f.getVariables()) {
			boolean out = v.getKind() == VarKind.OUTPUT || v.getKind() == VarKind.IN_OUT;
			String decl = cDecl(v.getType(), (out ? "*" : "") + v.getName());
			if (v.getKind() == VarKind.INPUT || out)
				params.add(decl == null || decl.contains("[") ? null : decl);
			else if (v.getKind() != VarKind.EXTERNAL)
				locals.append('\t').append(decl == null ? member(v) : decl + " = {0};").append('\n');
		}
		if (type == null || params.contains(null)) {
			c.append("\n/* FUNCTION ").append(f.getName()).append(": its interface has no C form */\n");
			return;
		}
		c.append('\n').append(type).append(' ').append(f.getName()).append('(')
				.append(params.isEmpty() ? "void" : String.join(", ", params)).append(")\n{\n\t").append(type)
				.append(' ').append(b.result).append(" = 0;\n").append(locals);
		for (Variable v : f.getVariables())
			if (v.getKind() == VarKind.VAR || v.getKind() == VarKind.TEMP)
				c.append(init(b, v, "\t"));
		statements(b);
		c.append("\treturn ").append(b.result).append(";\n}\n");
	}

	/** The line that gives a variable its initial value or initialises its function block instance. */
	private String init(Body b, Variable v, String indent) {
		if (blockType(v) != null)
			return indent + blockType(v).getName() + "_init(&" + b.ref(v) + ");\n";
		if (v.getInit() == null || cDecl(v.getType(), v.getName()) == null)
			return "";
		List<String> words = StParser.words(v.getInit());
		String value = expr(b, words, 0, words.size());
		return indent + (value == null ? comment(v.getName() + " := " + v.getInit()) : b.ref(v) + " = " + value + ";")
				+ "\n";
	}

	private void statements(Body b) {
		List<Statement> list = b.pou.getStatements();
		for (int i = 0; i < list.size();)
			i = write(b, list, i, "\t");
	}

	/** Writes the statement at i, with all of a control statement; returns the index after what it wrote. */
	private int write(Body b, List<Statement> list, int i, String indent) {
		List<String> t = list.get(i).getTokens();
		if (!StParser.BLOCKS.containsKey(upper(t.get(0)))) {
			String line = simple(b, t);
			c.append(indent).append(line != null ? line : comment(list.get(i).toString())).append('\n');
			return i + 1;
		}
		int end = end(list, i);
		if (!mapped(b, list, i, end)) {
			for (int k = i; k <= end; k++)
				c.append(indent).append(comment(list.get(k).toString())).append('\n');
			return end + 1;
		}
		c.append(indent).append(header(b, t)).append('\n');
		for (int k = i + 1; k < end;) {
			String u = upper(list.get(k).getTokens().get(0));
			if (u.equals("ELSIF") || u.equals("ELSE") || u.equals("UNTIL"))
				c.append(indent).append(header(b, list.get(k++).getTokens())).append('\n');
			else
				k = write(b, list, k, indent + "\t");
		}
		String close = header(b, list.get(end).getTokens());
		if (!close.isEmpty())
			c.append(indent).append(close).append('\n');
		return end + 1;
	}

	/** The index of the statement that ends the control statement at i. */
	private static int end(List<Statement> list, int i) {
		int depth = 0;
		for (int k = i; k < list.size(); k++) {
			String u = upper(list.get(k).getTokens().get(0));
			if (StParser.BLOCKS.containsKey(u))
				depth++;
			else if (StParser.BLOCKS.containsValue(u) && --depth == 0)
				return k;
		}
		return list.size() - 1;
	}

	/** Whether the headers of the control statement from i to end all map to C. */
	private boolean mapped(Body b, List<Statement> list, int i, int end) {
		if (header(b, list.get(i).getTokens()) == null)
			return false;
		for (int k = i + 1; k < end; k++) {
			List<String> t = list.get(k).getTokens();
			if (StParser.BLOCKS.containsKey(upper(t.get(0))))
				k = end(list, k);
			else if ((upper(t.get(0)).equals("ELSIF") || upper(t.get(0)).equals("UNTIL")) && header(b, t) == null)
				return false;
		}
		return true;
	}

	/** The C line of the header or end of a control statement; null when it does not map. CASE does not. */
	private String header(Body b, List<String> t) {
		String u = upper(t.get(0)), e;
		switch (u) {
		case "IF":
		case "ELSIF":
		case "WHILE":
			e = expr(b, t, 1, t.size() - 1);
			return e == null ? null : (u.equals("IF") ? "if (" : u.equals("WHILE") ? "while (" : "} else if (") + e + ") {";
		case "UNTIL":
			e = expr(b, t, 1, t.size());
			return e == null ? null : "} while (!(" + e + "));";
		case "FOR":
			int to = indexOf(t, "TO"), by = indexOf(t, "BY"), end = t.size() - 1;
			String var = expr(b, t, 1, 2), from = expr(b, t, 3, to), last = expr(b, t, to + 1, by < 0 ? end : by);
			String step = by < 0 ? "1" : expr(b, t, by + 1, end);
			if (!t.get(2).equals(":=") || to < 0 || var == null || from == null || last == null || step == null)
				return null;
			return "for (" + var + " = " + from + "; " + var + (step.startsWith("-") ? " >= " : " <= ") + last + "; "
					+ var + " += " + step + ") {";
		case "ELSE":
			return "} else {";
		case "REPEAT":
			return "do {";
		case "END_REPEAT":
			return "";
		case "CASE":
			return null;
		default:
			return "}";
		}
	}

	/** An assignment, a function block call, RETURN, EXIT or CONTINUE; null for other statements. */
	private String simple(Body b, List<String> t) {
		String u = upper(t.get(0));
		if (t.size() == 1 && u.equals("RETURN"))
			return b.result == null ? "return;" : "return " + b.result + ";";
		if (t.size() == 1 && (u.equals("EXIT") || u.equals("CONTINUE")))
			return u.equals("EXIT") ? "break;" : "continue;";
		int assign = t.indexOf(":=");
		if (assign > 0 && !t.subList(0, assign).contains("(")) {
			String target = expr(b, t, 0, assign), value = expr(b, t, assign + 1, t.size());
			return target == null || value == null ? null : target + " = " + value + ";";
		}
		return t.size() > 2 && t.get(1).equals("(") && t.get(t.size() - 1).equals(")") ? call(b, t) : null;
	}

	/** instance(IN := x, Q => y): the inputs are set, the body run, then the outputs read. */
	private String call(Body b, List<String> t) {
		Variable instance = b.var(upper(t.get(0)));
		FunctionType type = instance == null ? null : blockType(instance);
		if (type == null)
			return null;
		String self = b.ref(instance);
		StringBuilder before = new StringBuilder(), after = new StringBuilder();
		int depth = 0, start = 2;
		for (int i = 2; i < t.size(); i++) {
			String s = t.get(i);
			if (depth == 0 && (s.equals(",") || i == t.size() - 1)) {
				if (i > start) {
					Variable param = i - start < 3 ? null : find(type.getVariables(), upper(t.get(start)));
					String value = expr(b, t, start + 2, i), op = t.get(start + 1);
					if (param == null || value == null || !op.equals(":=") && !op.equals("=>"))
						return null;
					if (op.equals(":="))
						before.append(self).append('.').append(param.getName()).append(" = ").append(value).append("; ");
					else
						after.append(' ').append(value).append(" = ").append(self).append('.').append(param.getName()).append(';');
				}
				start = i + 1;
			} else {
				depth += s.equals("(") ? 1 : s.equals(")") ? -1 : 0;
			}
		}
		return before + type.getName() + "_body(&" + self + ");" + after;
	}

	/** The C form of the tokens from..to of a statement, or null when they do not map simply. */
	private String expr(Body b, List<String> t, int from, int to) {
		StringBuilder sb = new StringBuilder();
		FunctionType block = null;
		String previous = "(";
		for (int i = from; i < to; i++) {
			String s = t.get(i), u = upper(s), out;
			char first = s.charAt(0);
			if (s.equals(".") && block != null && i + 1 < to) {
				Variable member = find(block.getVariables(), upper(t.get(++i)));
				if (member == null)
					return null;
				sb.append('.').append(member.getName());
				block = blockType(member);
				continue;
			}
			block = null;
			if (OPERATORS.containsKey(u)) {
				Variable next = i + 1 < to ? b.var(upper(t.get(i + 1))) : null;
				out = u.equals("NOT") && next != null && BIT_STRINGS.contains(upper(next.getType())) ? "~" : OPERATORS.get(u);
			} else if (u.equals("TRUE") || u.equals("FALSE")) {
				out = u.equals("TRUE") ? "1" : "0";
			} else if (Character.isDigit(first) || s.contains("#")) {
				out = literal(u);
			} else if (first == '%') {
				Variable v = b.address(u);
				out = v == null ? null : b.ref(v);
			} else if (Character.isLetter(first) || first == '_') {
				out = i + 1 < to && t.get(i + 1).equals("(") ? null : b.ref(u);
				block = b.var(u) == null ? null : blockType(b.var(u));
			} else {
				out = C_OPERATORS.contains(s) ? s : null;
			}
			if (out == null)
				return null;
			if (!previous.equals("(") && !previous.equals("!") && !previous.equals("~") && !out.equals(")"))
				sb.append(' ');
			sb.append(out);
			previous = out;
		}
		return sb.length() == 0 ? null : sb.toString();
	}

	/** The C form of a number or typed literal (16#FF, T#1s500ms in milliseconds, INT#5); null for others. */
	private static String literal(String u) {
		String v = u.replace("_", "");
		int hash = v.indexOf('#');
		try {
			if (hash < 0)
				return v.matches("\\d+") ? Long.toString(Long.parseLong(v)) : v;
			String prefix = v.substring(0, hash), rest = v.substring(hash + 1);
			if (prefix.matches("\\d+"))
				return Long.toString(Long.parseLong(rest, Integer.parseInt(prefix)));
			if (prefix.matches("T|TIME|LTIME")) {
				boolean negative = rest.startsWith("-");
				Matcher m = TIME.matcher(negative ? rest.substring(1) : rest);
				double millis = 0;
				int end = 0;
				while (m.find() && m.start() == end) {
					millis += Double.parseDouble(m.group(1)) * MILLIS.get(m.group(2));
					end = m.end();
				}
				return end == 0 || end != rest.length() - (negative ? 1 : 0) ? null
						: Long.toString(Math.round(negative ? -millis : millis));
			}
			if (C_TYPES.containsKey(prefix))
				return rest.equals("TRUE") ? "1" : rest.equals("FALSE") ? "0" : literal(rest);
		} catch (NumberFormatException e) {
			return null;
		}
		return null;
	}

	/** The C type of an elementary type or function block; null for the others. */
	private String cType(String type) {
		if (type == null)
			return null;
		FunctionType f = pous.get(upper(type.trim()));
		return C_TYPES.containsKey(upper(type.trim())) ? C_TYPES.get(upper(type.trim()))
				: f instanceof FunctionBlockType && !(f instanceof ProgramType) ? f.getName() + "_T" : null;
	}

	/** The C declaration of a name of a type: an ARRAY with number bounds and a STRING become arrays; null without C form. */
	private String cDecl(String type, String name) {
		Matcher m = ARRAY.matcher(upper(type));
		if (m.matches())
			return cDecl(m.group(3), name + "[" + (Long.parseLong(m.group(2)) - Long.parseLong(m.group(1)) + 1) + "]");
		m = STRING.matcher(upper(type));
		if (m.matches())
			return (m.group(1).isEmpty() ? "char " : "uint16_t ") + name + "["
					+ (m.group(2) == null ? 81 : Integer.parseInt(m.group(2)) + 1) + "]";
		return cType(type) == null ? null : cType(type) + " " + name;
	}

	private String member(Variable v) {
		String decl = cDecl(v.getType(), v.getName());
		return decl == null ? comment(v.getName() + " : " + v.getType() + " has no C form")
				: decl + ";" + (v.getAddress() == null ? "" : " /* AT " + v.getAddress() + " */");
	}

	/** The function block a variable is an instance of; null for other variables. */
	private FunctionType blockType(Variable v) {
		FunctionType f = pous.get(upper(v.getType().trim()));
		return f instanceof FunctionBlockType && !(f instanceof ProgramType) ? f : null;
	}

	private static Variable find(List<Variable> list, String upperName) {
		for (Variable v : list)
			if (upper(v.getName()).equals(upperName))
				return v;
		return null;
	}

	private static int indexOf(List<String> t, String word) {
		for (int i = 0; i < t.size(); i++)
			if (upper(t.get(i)).equals(word))
				return i;
		return -1;
	}

	private static String comment(String text) {
		return "/* " + text.replace("*/", "* /") + " */";
	}

	/** A POU being written, or the global variables: how its variables are named in C. */
	private final class Body {
		final FunctionType pou;
		/** The variable of a FUNCTION's value; null for function blocks and programs. */
		final String result;

		Body(FunctionType pou) {
			this.pou = pou;
			result = pou == null || pou instanceof FunctionBlockType ? null : pou.getName() + "_result";
		}

		Variable var(String upperName) {
			Variable v = pou == null ? null : find(pou.getVariables(), upperName);
			return v != null && v.getKind() != VarKind.EXTERNAL ? v : globals.get(upperName);
		}

		Variable address(String upperAddress) {
			List<Variable> all = new ArrayList<Variable>(globals.values());
			if (pou != null)
				all.addAll(0, pou.getVariables());
			for (Variable v : all)
				if (v.getAddress() != null && upper(v.getAddress()).equals(upperAddress))
					return v;
			return null;
		}

		String ref(String upperName) {
			if (result != null && upperName.equals(upper(pou.getName())))
				return result;
			return var(upperName) == null ? null : ref(var(upperName));
		}

		String ref(Variable v) {
			if (v.getDataType() == null || v.getKind() == VarKind.EXTERNAL)
				return v.getName();
			if (result == null)
				return "self->" + v.getName();
			return v.getKind() == VarKind.OUTPUT || v.getKind() == VarKind.IN_OUT ? "(*" + v.getName() + ")" : v.getName();
		}
	}
}
