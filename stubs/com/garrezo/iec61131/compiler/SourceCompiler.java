package com.garrezo.iec61131.compiler;

import java.io.File;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import com.garrezo.iec61131.Library;
import com.garrezo.iec61131.Statement;
import com.garrezo.iec61131.dataType.FunctionBlockType;
import com.garrezo.iec61131.dataType.FunctionType;
import com.garrezo.iec61131.scopes.ProgramScope;
import com.garrezo.iec61131.scopes.Scope;
import com.garrezo.iec61131.variable.Variable;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): compiles the sources of a project into its
 * scope. Besides what the parser cannot read, it reports duplicate POU and variable names, undeclared variables and
 * unknown functions as errors, and unknown types and files without declarations as warnings. The project
 * m__STDLIB__ compiles the standard library, which has no source files.
 */
public class SourceCompiler {
	static final String STDLIB = "m__STDLIB__";
	static final Set<String> KEYWORDS = Set.of("TRUE", "FALSE", "AND", "OR", "XOR", "NOT", "MOD", "IF", "THEN", "ELSIF",
			"ELSE", "END_IF", "WHILE", "DO", "END_WHILE", "FOR", "TO", "BY", "END_FOR", "REPEAT", "UNTIL", "END_REPEAT",
			"CASE", "OF", "END_CASE", "RETURN", "EXIT", "CONTINUE");
	static final Set<String> ELEMENTARY = Set.of("BOOL", "BYTE", "WORD", "DWORD", "LWORD", "SINT", "INT", "DINT", "LINT",
			"USINT", "UINT", "UDINT", "ULINT", "REAL", "LREAL", "TIME", "LTIME", "DATE", "TIME_OF_DAY", "TOD",
			"DATE_AND_TIME", "DT", "STRING", "WSTRING", "ANY", "ANY_NUM", "ANY_INT", "ANY_REAL", "ANY_BIT");
	/** The function blocks of the standard library; the timers need the runtime's clock, so have no body here. */
	private static final String STDLIB_BLOCKS = """
			FUNCTION_BLOCK TON VAR_INPUT IN : BOOL; PT : TIME; END_VAR VAR_OUTPUT Q : BOOL; ET : TIME; END_VAR END_FUNCTION_BLOCK
			FUNCTION_BLOCK TOF VAR_INPUT IN : BOOL; PT : TIME; END_VAR VAR_OUTPUT Q : BOOL; ET : TIME; END_VAR END_FUNCTION_BLOCK
			FUNCTION_BLOCK TP VAR_INPUT IN : BOOL; PT : TIME; END_VAR VAR_OUTPUT Q : BOOL; ET : TIME; END_VAR END_FUNCTION_BLOCK
			FUNCTION_BLOCK R_TRIG VAR_INPUT CLK : BOOL; END_VAR VAR_OUTPUT Q : BOOL; END_VAR VAR M : BOOL; END_VAR
				Q := CLK AND NOT M; M := CLK;
			END_FUNCTION_BLOCK
			FUNCTION_BLOCK F_TRIG VAR_INPUT CLK : BOOL; END_VAR VAR_OUTPUT Q : BOOL; END_VAR VAR M : BOOL; END_VAR
				Q := NOT CLK AND NOT M; M := NOT CLK;
			END_FUNCTION_BLOCK
			FUNCTION_BLOCK SR VAR_INPUT S1, R : BOOL; END_VAR VAR_OUTPUT Q1 : BOOL; END_VAR
				Q1 := S1 OR NOT R AND Q1;
			END_FUNCTION_BLOCK
			FUNCTION_BLOCK RS VAR_INPUT S, R1 : BOOL; END_VAR VAR_OUTPUT Q1 : BOOL; END_VAR
				Q1 := NOT R1 AND (S OR Q1);
			END_FUNCTION_BLOCK
			FUNCTION_BLOCK CTU VAR_INPUT CU, R : BOOL; PV : INT; END_VAR VAR_OUTPUT Q : BOOL; CV : INT; END_VAR VAR M : BOOL; END_VAR
				IF R THEN CV := 0; ELSIF CU AND NOT M THEN CV := CV + 1; END_IF;
				M := CU; Q := CV >= PV;
			END_FUNCTION_BLOCK
			FUNCTION_BLOCK CTD VAR_INPUT CD, LD : BOOL; PV : INT; END_VAR VAR_OUTPUT Q : BOOL; CV : INT; END_VAR VAR M : BOOL; END_VAR
				IF LD THEN CV := PV; ELSIF CD AND NOT M THEN CV := CV - 1; END_IF;
				M := CD; Q := CV <= 0;
			END_FUNCTION_BLOCK
			FUNCTION_BLOCK CTUD VAR_INPUT CU, CD, R, LD : BOOL; PV : INT; END_VAR VAR_OUTPUT QU, QD : BOOL; CV : INT; END_VAR
				VAR MU, MD : BOOL; END_VAR
				IF R THEN CV := 0; ELSIF LD THEN CV := PV;
				ELSE IF CU AND NOT MU THEN CV := CV + 1; END_IF; IF CD AND NOT MD THEN CV := CV - 1; END_IF;
				END_IF;
				MU := CU; MD := CD; QU := CV >= PV; QD := CV <= 0;
			END_FUNCTION_BLOCK
			""";
	/** The functions of the standard library, known by name only. */
	private static final String STDLIB_FUNCTIONS = "ABS SQRT LN LOG EXP SIN COS TAN ASIN ACOS ATAN MIN MAX LIMIT SEL MUX "
			+ "MOVE TRUNC SHL SHR ROL ROR LEN LEFT RIGHT MID CONCAT INSERT DELETE REPLACE FIND";

	public CompileResult result;
	private final ProgramScope scopes;
	private final String projectName;
	private final Charset charset;
	private final List<String> references = new ArrayList<String>();
	private final List<Library> libraries = new ArrayList<Library>();
	private final List<URI> sources = new ArrayList<URI>();

	public SourceCompiler(ProgramScope scopes, String projectName, Charset charset) {
		this.scopes = scopes;
		this.projectName = projectName;
		this.charset = charset;
	}

	public void addReferencedProject(String name) {
		references.add(name);
	}

	public void addLibrary(Library library) {
		libraries.add(library);
	}

	public void addSourceUris(URI uri) {
		sources.add(uri);
	}

	public State getState() {
		return new State();
	}

	/** Whether the project must be compiled again. */
	public class State {

		/**
		 * True before the first compilation, when a source or the libraries changed, or when a referenced project
		 * was compiled after this one.
		 */
		public boolean isDirty() {
			Scope old = scopes.getScope(projectName);
			if (old == null || !old.getStamps().equals(stamps()))
				return true;
			for (String r : references) {
				Scope ref = scopes.getScope(r);
				if (ref == null || ref.getSerial() > old.getSerial())
					return true;
			}
			return false;
		}
	}

	private Map<String, String> stamps() {
		Map<String, String> stamps = new HashMap<String, String>();
		for (URI uri : sources)
			stamps.put(uri.toString(), new File(uri).length() + "@" + new File(uri).lastModified());
		stamps.put("libraries", libraries.toString());
		return stamps;
	}

	/** Compiles the sources into the project's scope; true when there is no error. */
	public boolean compile() {
		Map<String, String> stamps = stamps();
		List<CompileError> messages = new ArrayList<CompileError>();
		List<FunctionType> pous = new ArrayList<FunctionType>();
		List<Variable> globals = new ArrayList<Variable>();
		Set<String> names = new HashSet<String>();
		List<StParser> parsed = new ArrayList<StParser>();
		if (projectName.equals(STDLIB)) {
			StringBuilder source = new StringBuilder(STDLIB_BLOCKS);
			for (String f : STDLIB_FUNCTIONS.split(" "))
				source.append("FUNCTION ").append(f).append(" : ANY END_FUNCTION\n");
			parsed.add(new StParser(null, source.toString(), messages));
		}
		for (URI uri : sources) {
			try {
				StParser p = new StParser(uri, new String(Files.readAllBytes(Paths.get(uri)), charset), messages);
				if (p.pous.isEmpty() && p.globals.isEmpty() && p.declaredNames.isEmpty())
					messages.add(new CompileError(uri, 1, 0, Severity.WARNING, "The file declares no POU"));
				parsed.add(p);
			} catch (Exception e) {
				messages.add(new CompileError(uri, 0, 0, Severity.ERROR, "Cannot read the file: " + e));
			}
		}
		for (StParser p : parsed) {
			pous.addAll(p.pous);
			globals.addAll(p.globals);
			names.addAll(p.declaredNames);
		}
		new Check(parsed, pous, names, messages).run();
		CompilationResult compilation = new CompilationResult(projectName, new Properties());
		compilation.errors.addAll(messages);
		result = new CompileResult(compilation);
		List<CompileError> errors = new ArrayList<CompileError>();
		for (CompileError e : messages)
			if (e.getSeverity() == Severity.ERROR)
				errors.add(e);
		scopes.setScope(projectName, new Scope(pous, globals, names, references, libraries, errors, stamps));
		return errors.isEmpty();
	}

	/** The names a project's sources use, checked against what it, its references and the standard library declare. */
	private final class Check {
		private final List<FunctionType> pous;
		private final List<CompileError> messages;
		private final Map<String, FunctionType> pouNames = new HashMap<String, FunctionType>();
		private final Map<String, Variable> globalNames = new HashMap<String, Variable>();
		private final Set<String> names = new HashSet<String>();

		Check(List<StParser> parsed, List<FunctionType> pous, Set<String> names, List<CompileError> messages) {
			this.pous = pous;
			this.messages = messages;
			this.names.addAll(names);
			List<String> visible = new ArrayList<String>(references);
			if (!projectName.equals(STDLIB))
				visible.add(STDLIB);
			for (String name : visible) {
				Scope s = scopes.getScope(name);
				if (s == null)
					continue;
				for (FunctionType f : s.getPous())
					pouNames.putIfAbsent(upper(f.getName()), f);
				for (Variable v : s.getGlobals())
					globalNames.putIfAbsent(upper(v.getName()), v);
				this.names.addAll(s.getDeclaredNames());
			}
			Map<String, FunctionType> own = new HashMap<String, FunctionType>();
			for (FunctionType f : pous) {
				FunctionType other = own.containsKey(upper(f.getName())) ? own.get(upper(f.getName())) : pouNames.get(upper(f.getName()));
				if (other == null)
					own.put(upper(f.getName()), f);
				else
					error(f.getFile(), f.getLine(), "Duplicate POU name '" + f.getName() + "', also declared in "
							+ (other.getFile() == null ? "the standard library" : new File(other.getFile()).getName()));
			}
			pouNames.putAll(own);
			for (StParser p : parsed)
				unique(p.globals, globalNames, p.uri, "");
		}

		void run() {
			for (FunctionType f : pous) {
				Map<String, Variable> vars = new HashMap<String, Variable>();
				unique(f.getVariables(), vars, f.getFile(), " in " + f.getName());
				if (f.getReturnType() != null)
					type(f.getFile(), f.getLine(), f.getReturnType());
				for (Variable v : f.getVariables())
					type(f.getFile(), v.getLine(), v.getType());
				for (Statement s : f.getStatements())
					statement(f, vars, s);
			}
		}

		/** Puts each variable in the map, with an error for a name the map already has. */
		private void unique(List<Variable> list, Map<String, Variable> map, URI file, String where) {
			for (Variable v : list)
				if (map.putIfAbsent(upper(v.getName()), v) != null)
					error(file, v.getLine(), "Duplicate variable '" + v.getName() + "'" + where);
		}

		private void type(URI file, int line, String type) {
			String base = baseType(type);
			if (base != null && !ELEMENTARY.contains(base) && !names.contains(base) && !pouNames.containsKey(base))
				messages.add(new CompileError(file, line, 0, Severity.WARNING, "Unknown type '" + type + "'"));
		}

		/** Each word must be a variable, a function, a function block instance or a declared name. */
		private void statement(FunctionType f, Map<String, Variable> vars, Statement s) {
			List<String> t = s.getTokens();
			int depth = 0;
			for (int i = 0; i < t.size(); i++) {
				String word = t.get(i), u = upper(word), next = i + 1 < t.size() ? t.get(i + 1) : "";
				depth += word.equals("(") ? 1 : word.equals(")") ? -1 : 0;
				if (!(Character.isLetter(word.charAt(0)) || word.charAt(0) == '_') || word.contains("#")
						|| KEYWORDS.contains(u) || i > 0 && t.get(i - 1).equals(".")
						|| depth > 0 && (next.equals(":=") || next.equals("=>")))
					continue;
				boolean known = vars.containsKey(u) || globalNames.containsKey(u) || names.contains(u)
						|| u.equals(upper(f.getName())) && !(f instanceof FunctionBlockType);
				if (next.equals("(") && !known && !pouNames.containsKey(u) && !u.matches("[A-Z]+_TO_[A-Z]+"))
					error(f.getFile(), s.getLine(), "Unknown function '" + word + "'");
				else if (!next.equals("(") && !known)
					error(f.getFile(), s.getLine(), "Undeclared variable '" + word + "'");
			}
		}

		private void error(URI file, int line, String message) {
			messages.add(new CompileError(file, line, 0, Severity.ERROR, message));
		}
	}

	static String upper(String name) {
		return name.toUpperCase(Locale.ROOT);
	}

	/** The base type of a declared type (INT of ARRAY[1..3] OF INT, STRING of STRING[20]); null when it is no type. */
	static String baseType(String type) {
		String t = upper(type).trim().replaceFirst("^(ARRAY\\s*\\[[^\\]]*\\]\\s*OF\\s+|POINTER\\s+TO\\s+|REF_TO\\s+)+", "")
				.replaceFirst("^(W?STRING)\\s*[\\[(][^\\])]+[\\])]$", "$1");
		return t.matches("[A-Z_][A-Z0-9_]*") ? t : null;
	}
}
