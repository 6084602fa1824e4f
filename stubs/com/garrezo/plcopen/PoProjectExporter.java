package com.garrezo.plcopen;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.garrezo.core.AppInfo;
import com.garrezo.iec61131.Statement;
import com.garrezo.iec61131.dataType.FunctionBlockType;
import com.garrezo.iec61131.dataType.FunctionType;
import com.garrezo.iec61131.dataType.ProgramType;
import com.garrezo.iec61131.scopes.Scope;
import com.garrezo.iec61131.variable.VarKind;
import com.garrezo.iec61131.variable.Variable;

/**
 * Stand-in for the maker's PLCopen library (not available): turns the compiled scope of a project into a PLCopen TC6
 * project: each POU with its interface variables and its statements as the ST body, the global variables in one
 * configuration.
 */
public class PoProjectExporter {
	private static final Pattern ARRAY = Pattern.compile("(?i)ARRAY\\s*\\[(.*?)\\]\\s*OF\\s+(.*)");
	private static final Pattern STRING = Pattern.compile("(?i)(W?STRING)\\s*(?:[\\[(]\\s*(\\d+)\\s*[\\])])?");
	/** The statements that open a block, and those within one that begin its next part. */
	private static final Set<String> OPENS = Set.of("IF", "WHILE", "FOR", "CASE", "REPEAT");
	private static final Set<String> PARTS = Set.of("ELSIF", "ELSE", "UNTIL");
	/** The words after which a bracket opens an expression, not the arguments of a call. */
	private static final Set<String> OPERATORS = Set.of("AND", "OR", "XOR", "NOT", "MOD", "IF", "ELSIF", "WHILE", "UNTIL",
			"CASE", "TO", "BY");

	private final Scope scope;
	private final String projectName;
	private Document document;
	private POProject poProject;

	public PoProjectExporter(Scope scope, String projectName) {
		this.scope = scope;
		this.projectName = projectName;
	}

	public void process() {
		document = POProject.builder().newDocument();
		Element root = document.createElementNS(POProject.TC6, "project");
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xhtml", POProject.XHTML);
		document.appendChild(root);
		String now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString();
		Element file = add(root, "fileHeader");
		file.setAttribute("companyName", "Garrezo");
		file.setAttribute("productName", AppInfo.getAppName(false));
		file.setAttribute("productVersion", AppInfo.getVersion());
		file.setAttribute("creationDateTime", now);
		Element content = add(root, "contentHeader");
		content.setAttribute("name", projectName);
		content.setAttribute("modificationDateTime", now);
		Element coordinates = add(content, "coordinateInfo");
		for (String language : List.of("fbd", "ld", "sfc")) {
			Element scaling = add(add(coordinates, language), "scaling");
			scaling.setAttribute("x", "1");
			scaling.setAttribute("y", "1");
		}
		Element types = add(root, "types");
		add(types, "dataTypes");
		Element pous = add(types, "pous");
		for (FunctionType f : scope.getPous())
			pou(add(pous, "pou"), f);
		Element configuration = add(add(add(root, "instances"), "configurations"), "configuration");
		configuration.setAttribute("name", projectName);
		if (!scope.getGlobals().isEmpty())
			variables(configuration, "globalVars", scope.getGlobals());
		poProject = new POProject(document);
	}

	/** The project that process() made. */
	public POProject getPoProject() {
		return poProject;
	}

	private void pou(Element pou, FunctionType f) {
		pou.setAttribute("name", f.getName());
		pou.setAttribute("pouType", f instanceof ProgramType ? "program" : f instanceof FunctionBlockType ? "functionBlock" : "function");
		Element iface = add(pou, "interface");
		if (f.getReturnType() != null)
			type(add(iface, "returnType"), f.getReturnType());
		// a section for each run of variables of one kind, so that they keep their order
		for (int from = 0, to; from < f.getVariables().size(); from = to) {
			VarKind kind = f.getVariables().get(from).getKind();
			for (to = from; to < f.getVariables().size() && f.getVariables().get(to).getKind() == kind; to++)
				;
			for (Map.Entry<String, String> section : POProject.SECTIONS.entrySet())
				if (VarKind.ofSection(section.getValue()) == kind)
					variables(iface, section.getKey(), f.getVariables().subList(from, to));
		}
		StringBuilder st = new StringBuilder();
		int depth = 0;
		for (Statement s : f.getStatements()) {
			String first = s.getTokens().get(0).toUpperCase(Locale.ROOT);
			depth -= first.startsWith("END_") || PARTS.contains(first) ? 1 : 0;
			st.append("\t".repeat(Math.max(depth, 0))).append(text(s.getTokens()));
			st.append(OPENS.contains(first) || first.equals("ELSIF") || first.equals("ELSE") ? "\n" : ";\n");
			depth += OPENS.contains(first) || PARTS.contains(first) ? 1 : 0;
		}
		add(add(add(pou, "body"), "ST"), POProject.XHTML, "xhtml:p").appendChild(document.createCDATASection(st.toString()));
	}

	private void variables(Element parent, String section, List<Variable> variables) {
		Element list = add(parent, section);
		for (Variable v : variables) {
			Element e = add(list, "variable");
			e.setAttribute("name", v.getName());
			if (v.getAddress() != null)
				e.setAttribute("address", v.getAddress());
			type(add(e, "type"), v.getType());
			if (v.getInit() != null)
				add(add(e, "initialValue"), "simpleValue").setAttribute("value", v.getInit());
		}
	}

	/** Writes an ST type as its TC6 element into the holder. */
	private void type(Element holder, String type) {
		Matcher array = ARRAY.matcher(type.trim()), string = STRING.matcher(type.trim());
		if (array.matches()) {
			Element a = add(holder, "array");
			for (String d : array.group(1).split(",")) {
				Element dimension = add(a, "dimension");
				dimension.setAttribute("lower", d.split("\\.\\.")[0].trim());
				dimension.setAttribute("upper", d.split("\\.\\.")[1].trim());
			}
			type(add(a, "baseType"), array.group(2));
		} else if (string.matches()) {
			Element s = add(holder, string.group(1).toLowerCase(Locale.ROOT));
			if (string.group(2) != null)
				s.setAttribute("length", string.group(2));
		} else if (POProject.ELEMENTARY.contains(type.trim().toUpperCase(Locale.ROOT))) {
			add(holder, type.trim().toUpperCase(Locale.ROOT));
		} else {
			add(holder, "derived").setAttribute("name", type.trim());
		}
	}

	/** A statement's words as ST: spaces between them, but around dots, inside brackets and before commas. */
	private static String text(List<String> tokens) {
		StringBuilder sb = new StringBuilder();
		String prev = null;
		for (String t : tokens) {
			boolean call = t.equals("(") && prev != null && Character.isLetterOrDigit(prev.charAt(prev.length() - 1))
					&& !OPERATORS.contains(prev.toUpperCase(Locale.ROOT));
			if (prev != null && !call && !List.of(")", "]", ",", ".", "[").contains(t) && !List.of("(", "[", ".").contains(prev))
				sb.append(' ');
			sb.append(t);
			prev = t;
		}
		return sb.toString();
	}

	private Element add(Element parent, String name) {
		return add(parent, POProject.TC6, name);
	}

	private Element add(Element parent, String namespace, String name) {
		return (Element) parent.appendChild(document.createElementNS(namespace, name));
	}
}
