/*
 * Splits Structured Text into tokens that carry their line and column, then walks the top-level
 * keywords, reading each PROGRAM, FUNCTION_BLOCK or FUNCTION into a POU with its variable sections
 * and statements, each VAR_GLOBAL section into globals, and the names a TYPE block declares into
 * declaredNames. Every reading method moves the one shared cursor pos through the token list, so
 * each picks up exactly where the last one stopped. Control statements are pushed on a stack of
 * open blocks so that each END_ keyword, ELSIF, ELSE and UNTIL can be matched to its block.
 * Problems are added to the caller's error list rather than thrown, and the parser then skips
 * ahead to the next ';' or top-level keyword. words() uses only the tokenizer, on a text such as
 * an initial value.
 */
package com.garrezo.iec61131.compiler;

import java.net.URI;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.garrezo.iec61131.Statement;
import com.garrezo.iec61131.dataType.FunctionBlockType;
import com.garrezo.iec61131.dataType.FunctionType;
import com.garrezo.iec61131.dataType.ProgramType;
import com.garrezo.iec61131.variable.VarKind;
import com.garrezo.iec61131.variable.Variable;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): reads one Structured Text source
 * into its POUs, global variables and TYPE names, and reports with its 1-based line what it cannot read.
 */
final class StParser {
	static final Set<String> POUS = Set.of("PROGRAM", "FUNCTION_BLOCK", "FUNCTION");
	static final Set<String> POU_ENDS = Set.of("END_PROGRAM", "END_FUNCTION_BLOCK", "END_FUNCTION");
	private static final Set<String> TOP_LEVEL = Set.of("PROGRAM", "FUNCTION_BLOCK", "FUNCTION", "TYPE", "VAR_GLOBAL");
	private static final Set<String> SECTIONS = Set.of("VAR", "VAR_INPUT", "VAR_OUTPUT", "VAR_IN_OUT", "VAR_TEMP",
			"VAR_GLOBAL", "VAR_EXTERNAL");
	private static final Set<String> QUALIFIERS = Set.of("CONSTANT", "RETAIN", "NON_RETAIN", "PERSISTENT");
	/** The control statements, with the keyword that ends each. */
	static final Map<String, String> BLOCKS = Map.of("IF", "END_IF", "WHILE", "END_WHILE", "FOR", "END_FOR",
			"REPEAT", "END_REPEAT", "CASE", "END_CASE");
	/** The statements with a header, with the keyword that ends the header. */
	private static final Map<String, String> HEADERS = Map.of("IF", "THEN", "ELSIF", "THEN", "WHILE", "DO", "FOR", "DO",
			"CASE", "OF");
	private static final Set<String> OPERATORS = Set.of(":=", "=>", "<=", ">=", "<>", "**", "..");

	/** A word, number, literal, address or operator, on its 1-based line and column. */
	private static final class Token {
		final String text;
		final int line;
		final int column;

		Token(String text, int line, int column) {
			this.text = text;
			this.line = line;
			this.column = column;
		}

		String upper() {
			return text.toUpperCase(Locale.ROOT);
		}

		boolean isWord() {
			return (Character.isLetter(text.charAt(0)) || text.charAt(0) == '_') && text.indexOf('#') < 0;
		}
	}

	final URI uri;
	private final List<CompileError> errors;
	private final List<Token> tokens = new ArrayList<Token>();
	private int pos;
	final List<FunctionType> pous = new ArrayList<FunctionType>();
	final List<Variable> globals = new ArrayList<Variable>();
	final Set<String> declaredNames = new HashSet<String>();

	private StParser(URI uri, List<CompileError> errors) {
		this.uri = uri;
		this.errors = errors;
	}

	StParser(URI uri, String source, List<CompileError> errors) {
		this(uri, errors);
		lex(source);
		while (pos < tokens.size()) {
			Token t = tokens.get(pos++);
			String u = t.upper();
			if (POUS.contains(u)) {
				pou(t);
			} else if (u.equals("TYPE")) {
				typeBlock(t);
			} else if (u.equals("VAR_GLOBAL")) {
				section(t, null, globals);
			} else {
				error(t, u.startsWith("END_") ? t.text + " without its block"
						: "PROGRAM, FUNCTION_BLOCK, FUNCTION, TYPE or VAR_GLOBAL expected, not '" + t.text + "'");
				while (pos < tokens.size() && !TOP_LEVEL.contains(peek().upper()))
					pos++;
			}
		}
	}

	/** The words, literals and operators of a text such as an initial value. */
	static List<String> words(String text) {
		StParser p = new StParser(null, new ArrayList<CompileError>());
		p.lex(text);
		List<String> words = new ArrayList<String>();
		for (Token t : p.tokens)
			words.add(t.text);
		return words;
	}

	private void lex(String s) {
		int line = 1, lineStart = 0, i = 0, n = s.length();
		while (i < n) {
			char c = s.charAt(i);
			int start = i, column = i - lineStart + 1;
			if (c == '\n') {
				line++;
				lineStart = ++i;
				continue;
			} else if (Character.isWhitespace(c)) {
				i++;
				continue;
			} else if (s.startsWith("(*", i) || s.startsWith("/*", i)) {
				int end = s.indexOf(c == '(' ? "*)" : "*/", i + 2);
				if (end < 0) {
					errors.add(new CompileError(uri, line, column, Severity.ERROR, "Comment not closed"));
					return;
				}
				for (; i < end; i++)
					if (s.charAt(i) == '\n') {
						line++;
						lineStart = i + 1;
					}
				i = end + 2;
				continue;
			} else if (s.startsWith("//", i)) {
				while (i < n && s.charAt(i) != '\n')
					i++;
				continue;
			} else if (c == '\'' || c == '"') {
				for (i++; i < n && s.charAt(i) != c && s.charAt(i) != '\n'; i++)
					if (s.charAt(i) == '$')
						i++;
				if (i >= n || s.charAt(i) != c) {
					errors.add(new CompileError(uri, line, column, Severity.ERROR, "String not closed"));
					return;
				}
				i++;
			} else if (Character.isLetterOrDigit(c) || c == '_' || c == '%') {
				// words, numbers (16#FF, 1.5E-3), typed literals (T#1s, INT#5) and addresses (%IX0.0)
				for (i++; i < n; i++) {
					char d = s.charAt(i);
					boolean sign = (d == '-' || d == '+') && (s.charAt(i - 1) == '#' || Character.isDigit(c)
							&& "eE".indexOf(s.charAt(i - 1)) >= 0 && s.lastIndexOf('#', i) < start);
					boolean dot = d == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1))
							&& (c == '%' || Character.isDigit(c) || s.lastIndexOf('#', i) >= start);
					if (!(Character.isLetterOrDigit(d) || d == '_' || d == '#' || sign || dot
							|| d == ':' && s.lastIndexOf('#', i) >= start && i + 1 < n && Character.isDigit(s.charAt(i + 1))))
						break;
				}
			} else {
				i += i + 1 < n && OPERATORS.contains(s.substring(i, i + 2)) ? 2 : 1;
			}
			tokens.add(new Token(s.substring(start, i), line, column));
		}
	}

	private void pou(Token keyword) {
		String kind = keyword.upper(), end = "END_" + kind;
		Token name = word();
		if (name == null) {
			error(keyword, "Name of the " + kind + " expected");
			name = keyword;
		}
		FunctionType pou;
		if (kind.equals("FUNCTION")) {
			Token type = accept(":") ? word() : null;
			if (type == null)
				error(name, "FUNCTION " + name.text + " needs a return type (: TYPE)");
			pou = new FunctionType(name.text, name.line, uri, type == null ? null : type.text + group());
		} else {
			pou = kind.equals("PROGRAM") ? new ProgramType(name.text, name.line, uri)
					: new FunctionBlockType(name.text, name.line, uri);
		}
		pous.add(pou);
		while (pos < tokens.size() && SECTIONS.contains(peek().upper()) && !peek().upper().equals("VAR_GLOBAL"))
			section(tokens.get(pos++), pou, pou.getVariables());
		Deque<Token> open = new ArrayDeque<Token>();
		while (true) {
			Token t = peek();
			if (t == null || TOP_LEVEL.contains(t.upper())) {
				closeAll(open);
				error(keyword, kind + " " + pou.getName() + " not closed (" + end + " expected)");
				return;
			}
			if (POU_ENDS.contains(t.upper())) {
				pos++;
				closeAll(open);
				if (!t.upper().equals(end))
					error(t, t.text + " does not end " + kind + " " + pou.getName() + " (" + end + " expected)");
				return;
			}
			statement(pou, open);
		}
	}

	private void section(Token keyword, FunctionType owner, List<Variable> list) {
		VarKind kind = VarKind.ofSection(keyword.upper());
		while (pos < tokens.size() && QUALIFIERS.contains(peek().upper()))
			pos++;
		while (true) {
			Token t = peek();
			if (t == null || TOP_LEVEL.contains(t.upper()) || SECTIONS.contains(t.upper())
					|| t.upper().startsWith("END_") && !t.upper().equals("END_VAR")) {
				error(keyword, keyword.text + " not closed (END_VAR expected)");
				return;
			}
			pos++;
			if (t.upper().equals("END_VAR"))
				return;
			declaration(t, kind, owner, list);
		}
	}

	/** name1, name2 [AT address] : type [:= value] ; */
	private void declaration(Token first, VarKind kind, FunctionType owner, List<Variable> list) {
		List<Token> names = new ArrayList<Token>();
		for (Token t = first; ; t = tokens.get(pos++)) {
			if (!t.isWord()) {
				error(t, "Variable name expected, not '" + t.text + "'");
				skipDeclaration();
				return;
			}
			names.add(t);
			if (!accept(",") || pos >= tokens.size())
				break;
		}
		String address = null;
		if (peek() != null && peek().upper().equals("AT")) {
			pos++;
			Token a = peek();
			if (a == null || a.text.charAt(0) != '%') {
				error(names.get(0), "Address expected after AT");
				skipDeclaration();
				return;
			}
			address = tokens.get(pos++).text;
		}
		if (!accept(":")) {
			error(names.get(names.size() - 1), "':' expected after '" + names.get(names.size() - 1).text + "'");
			skipDeclaration();
			return;
		}
		List<Token> type = until(":=", ";");
		if (SourceCompiler.baseType(text(type)) == null) {
			error(type.isEmpty() ? names.get(0) : type.get(0), type.isEmpty() ? "Type expected" : "Invalid type '" + text(type) + "'");
			skipDeclaration();
			return;
		}
		String init = null;
		if (accept(":=")) {
			List<Token> value = until(";");
			if (value.isEmpty())
				error(names.get(0), "Initial value expected after ':='");
			init = text(value);
		}
		if (!accept(";"))
			error(tokens.get(pos - 1), "';' expected");
		for (Token n : names)
			list.add(new Variable(n.text, n.line, kind, text(type), init, address, owner, uri));
	}

	/**
	 * The tokens up to one of the stops outside brackets; a word on a new line that starts a declaration or an
	 * assignment ends them too (its ';' is missing).
	 */
	private List<Token> until(String... stops) {
		List<Token> list = new ArrayList<Token>();
		int depth = 0;
		while (pos < tokens.size()) {
			Token t = peek();
			String u = t.upper();
			if (depth == 0 && (List.of(stops).contains(u) || TOP_LEVEL.contains(u) || SECTIONS.contains(u)
					|| u.startsWith("END_") || startsNewLine(t, list)))
				break;
			depth += "([".contains(u) ? 1 : ")]".contains(u) ? -1 : 0;
			list.add(tokens.get(pos++));
		}
		return list;
	}

	private boolean startsNewLine(Token t, List<Token> before) {
		if (before.isEmpty() || t.line == before.get(before.size() - 1).line || !t.isWord() || pos + 1 >= tokens.size())
			return false;
		String next = tokens.get(pos + 1).text;
		return next.equals(":=") || next.equals(":") || next.equals(",") || next.equalsIgnoreCase("AT");
	}

	private void skipDeclaration() {
		while (pos < tokens.size() && !peek().text.equals(";") && !peek().upper().startsWith("END_")
				&& !TOP_LEVEL.contains(peek().upper()))
			pos++;
		accept(";");
	}

	/** Type names, and the values of enumerations, up to END_TYPE. */
	private void typeBlock(Token keyword) {
		int parens = 0, structs = 0;
		while (true) {
			Token t = peek();
			if (t == null || TOP_LEVEL.contains(t.upper())) {
				error(keyword, "TYPE not closed (END_TYPE expected)");
				return;
			}
			pos++;
			String u = t.upper();
			if (u.equals("END_TYPE"))
				return;
			structs += u.equals("STRUCT") ? 1 : u.equals("END_STRUCT") ? -1 : 0;
			parens += u.equals("(") ? 1 : u.equals(")") ? -1 : 0;
			if (t.isWord() && (parens > 0 || structs == 0 && peek() != null && peek().text.equals(":")))
				declaredNames.add(u);
		}
	}

	/** One statement, or the header or end of a control statement. */
	private void statement(FunctionType pou, Deque<Token> open) {
		Token first = tokens.get(pos);
		String u = first.upper();
		List<Token> list = new ArrayList<Token>();
		if (HEADERS.containsKey(u)) {
			String end = HEADERS.get(u);
			list.add(tokens.get(pos++));
			list.addAll(until(end, ";"));
			if (!accept(end)) {
				error(first, end + " expected after " + first.text);
				accept(";");
			}
			list.add(new Token(end, first.line, 0));
		} else if (u.equals("ELSE") || u.equals("REPEAT") || BLOCKS.containsValue(u)) {
			list.add(tokens.get(pos++));
			if (!u.equals("ELSE") && !u.equals("REPEAT"))
				accept(";");
		} else {
			list.add(tokens.get(pos++));
			list.addAll(until(";", "IF", "ELSIF", "ELSE", "WHILE", "FOR", "REPEAT", "UNTIL", "CASE"));
			if (!accept(";") && !(u.equals("UNTIL") && peek() != null && peek().upper().equals("END_REPEAT")))
				error(list.get(list.size() - 1), "';' expected");
		}
		if (BLOCKS.containsKey(u)) {
			open.push(first);
		} else if (u.equals("ELSIF") || u.equals("ELSE") || u.equals("UNTIL")) {
			String block = open.isEmpty() ? "" : open.peek().upper();
			if (!(block.equals("IF") || u.equals("ELSE") && block.equals("CASE") || u.equals("UNTIL") && block.equals("REPEAT")))
				error(first, first.text + (u.equals("UNTIL") ? " without REPEAT" : " without IF"));
		} else if (BLOCKS.containsValue(u)) {
			String block = u.substring("END_".length());
			if (open.stream().noneMatch(t -> t.upper().equals(block)))
				error(first, first.text + " without " + block);
			else
				while (!open.peek().upper().equals(block))
					notClosed(open.pop());
			if (!open.isEmpty() && open.peek().upper().equals(block))
				open.pop();
		} else {
			checkSimple(list, !open.isEmpty() && open.peek().upper().equals("CASE"));
		}
		List<String> words = new ArrayList<String>();
		for (Token t : list)
			words.add(t.text);
		pou.getStatements().add(new Statement(words, first.line));
	}

	/** An assignment, a call, RETURN, EXIT or CONTINUE, with the label before it in a CASE. */
	private void checkSimple(List<Token> list, boolean inCase) {
		int from = 0, depth = 0;
		if (inCase)
			for (int i = 0; i < list.size() && !list.get(i).text.equals(":="); i++)
				if (list.get(i).text.equals(":"))
					from = i + 1;
		if (from == list.size())
			return;
		Token first = list.get(from);
		int assign = -1;
		for (int i = from; i < list.size(); i++) {
			String s = list.get(i).text;
			depth += "([".contains(s) ? 1 : ")]".contains(s) ? -1 : 0;
			if (depth < 0) {
				error(list.get(i), "')' without '('");
				return;
			}
			if (s.equals(":=") && depth == 0) {
				if (assign >= 0) {
					error(list.get(i - 2), "';' expected");
					return;
				}
				assign = i;
			}
		}
		String u = first.upper();
		if (depth > 0)
			error(list.get(list.size() - 1), "')' expected");
		else if (Set.of("RETURN", "EXIT", "CONTINUE").contains(u) && list.size() == from + 1)
			return;
		else if (!first.isWord() && first.text.charAt(0) != '%' || SourceCompiler.KEYWORDS.contains(u))
			error(first, "Statement expected, not '" + first.text + "'");
		else if (assign == list.size() - 1)
			error(first, "Expression expected after ':='");
		else if (assign < 0 && !(list.size() > from + 1 && list.get(from + 1).text.equals("(")))
			error(first, "':=' expected");
	}

	private void closeAll(Deque<Token> open) {
		while (!open.isEmpty())
			notClosed(open.pop());
	}

	private void notClosed(Token block) {
		error(block, block.upper() + " not closed (" + BLOCKS.get(block.upper()) + " expected)");
	}

	private Token peek() {
		return pos < tokens.size() ? tokens.get(pos) : null;
	}

	private boolean accept(String text) {
		if (peek() == null || !peek().upper().equals(text))
			return false;
		pos++;
		return true;
	}

	private Token word() {
		return peek() != null && peek().isWord() ? tokens.get(pos++) : null;
	}

	/** A bracket group such as [20] after a type name, as text; empty without one. */
	private String group() {
		if (peek() == null || !peek().text.equals("[") && !peek().text.equals("("))
			return "";
		List<Token> list = new ArrayList<Token>();
		while (pos < tokens.size() && !peek().text.equals("]") && !peek().text.equals(")"))
			list.add(tokens.get(pos++));
		if (pos < tokens.size())
			list.add(tokens.get(pos++));
		return text(list);
	}

	/** Tokens as text, with spaces only between words. */
	private static String text(List<Token> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0 && list.get(i).isWord() && !"([.".contains(list.get(i - 1).text))
				sb.append(' ');
			sb.append(list.get(i).text);
		}
		return sb.toString();
	}

	private void error(Token t, String message) {
		errors.add(new CompileError(uri, t.line, t.column, Severity.ERROR, message));
	}
}
