package com.garrezo.plcopen;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stand-in for the maker's PLCopen library (not available): a project in PLCopen TC6 XML, read with the JDK's DOM
 * API. Each POU with an ST body becomes a Structured Text source with its interface variables; POUs with a graphical
 * body (FBD, LD, SFC) are counted, with a warning, but not converted. The global variables of the configurations
 * become one VAR_GLOBAL block.
 */
public class POProject {
	static final String TC6 = "http://www.plcopen.org/xml/tc6_0200";
	static final String XHTML = "http://www.w3.org/1999/xhtml";
	/** The elementary types, each an empty element of its name. */
	static final Set<String> ELEMENTARY = Set.of("BOOL", "BYTE", "WORD", "DWORD", "LWORD", "SINT", "INT", "DINT", "LINT",
			"USINT", "UINT", "UDINT", "ULINT", "REAL", "LREAL", "TIME", "DATE", "DT", "TOD");
	/** The sections of a POU interface, with the ST keyword of each. */
	static final Map<String, String> SECTIONS = Map.of("inputVars", "VAR_INPUT", "outputVars", "VAR_OUTPUT", "inOutVars",
			"VAR_IN_OUT", "localVars", "VAR", "tempVars", "VAR_TEMP", "externalVars", "VAR_EXTERNAL");
	static final Map<String, String> POU_TYPES = Map.of("program", "PROGRAM", "functionBlock", "FUNCTION_BLOCK",
			"function", "FUNCTION");

	private final Document document;
	/** The ST source of each POU with an ST body, by POU name. */
	private final Map<String, String> txtPous = new LinkedHashMap<String, String>();
	/** The body language of each POU with a graphical body, by POU name. */
	private final Map<String, String> graphPous = new LinkedHashMap<String, String>();
	private final StringBuilder globals = new StringBuilder();
	private final List<String> errors = new ArrayList<String>();
	private final List<String> warnings = new ArrayList<String>();
	private final List<String> info = new ArrayList<String>();
	private final Properties misc = new Properties();

	/** Reads the project of a document; null for none. */
	POProject(Document document) {
		this.document = document;
		misc.setProperty("projectName", "");
		if (document != null)
			read(document.getDocumentElement());
	}

	/** Reads a project from its XML text; what cannot be read is in its errors. */
	public static POProject load(String xml) {
		try {
			return new POProject(builder().parse(new InputSource(new StringReader(xml))));
		} catch (SAXException | IOException e) {
			POProject project = new POProject(null);
			project.errors.add((e instanceof SAXParseException ? "Line " + ((SAXParseException) e).getLineNumber() + ": " : "")
					+ "malformed XML: " + e.getMessage());
			return project;
		}
	}

	/** Writes the project as XML. */
	public static boolean save(OutputStream out, POProject project) throws TransformerException {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		t.transform(new DOMSource(project.document), new StreamResult(out));
		return true;
	}

	static DocumentBuilder builder() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			return builder;
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	private void read(Element root) {
		if (!"project".equals(root.getLocalName()) || root.getNamespaceURI() == null
				|| !root.getNamespaceURI().startsWith("http://www.plcopen.org/xml/tc6")) {
			errors.add("Not a PLCopen TC6 project: the root element is <" + root.getTagName() + ">");
			return;
		}
		for (String header : List.of("fileHeader", "contentHeader"))
			for (Element h : children(root, header)) {
				NamedNodeMap attributes = h.getAttributes();
				for (int i = 0; i < attributes.getLength(); i++) {
					String name = attributes.item(i).getNodeName();
					misc.setProperty(header.equals("contentHeader") && name.equals("name") ? "projectName" : name,
							attributes.item(i).getNodeValue());
				}
			}
		for (Element pous : children(first(root, "types"), "pous"))
			for (Element pou : children(pous, "pou"))
				pou(pou);
		NodeList vars = root.getElementsByTagNameNS(root.getNamespaceURI(), "globalVars");
		for (int i = 0; i < vars.getLength(); i++)
			globals.append(variables((Element) vars.item(i), "the global variables"));
		info.add(txtPous.size() + " POUs converted to ST, " + graphPous.size() + " graphical POUs not converted");
	}

	private void pou(Element pou) {
		String name = pou.getAttribute("name"), type = pou.getAttribute("pouType"), kind = POU_TYPES.get(type);
		if (name.isEmpty() || kind == null) {
			errors.add("POU '" + name + "' needs a name and a pouType of program, functionBlock or function, not '" + type + "'");
			return;
		}
		List<Element> body = children(first(pou, "body"), null);
		String language = body.isEmpty() ? "ST" : body.get(0).getLocalName();
		if (!language.equals("ST")) {
			if (Set.of("FBD", "LD", "SFC").contains(language))
				graphPous.put(name, language);
			warnings.add("POU " + name + ": its " + language + " body is not converted");
			return;
		}
		StringBuilder st = new StringBuilder(kind).append(' ').append(name);
		Element iface = first(pou, "interface");
		if (kind.equals("FUNCTION"))
			st.append(" : ").append(type(first(iface, "returnType"), "the return type of " + name));
		st.append('\n');
		int count = 0;
		for (Element section : children(iface, null))
			if (SECTIONS.containsKey(section.getLocalName())) {
				st.append(SECTIONS.get(section.getLocalName())).append('\n').append(variables(section, name)).append("END_VAR\n");
				count += children(section, "variable").size();
			}
		st.append(body.isEmpty() ? "" : body.get(0).getTextContent().strip() + "\n").append("END_").append(kind).append('\n');
		txtPous.put(name, st.toString());
		info.add(type + " " + name + ": " + count + " variables");
	}

	/** The declarations of the variables of a section, one a line. */
	private String variables(Element section, String where) {
		StringBuilder st = new StringBuilder();
		for (Element v : children(section, "variable")) {
			String name = v.getAttribute("name");
			st.append('\t').append(name);
			if (!v.getAttribute("address").isEmpty())
				st.append(" AT ").append(v.getAttribute("address"));
			st.append(" : ").append(type(first(v, "type"), "variable " + name + " of " + where));
			Element init = first(first(v, "initialValue"), "simpleValue");
			if (init != null)
				st.append(" := ").append(init.getAttribute("value"));
			st.append(";\n");
		}
		return st.toString();
	}

	/** The ST type of the type element the holder holds. */
	private String type(Element holder, String what) {
		List<Element> type = children(holder, null);
		String name = type.isEmpty() ? "" : type.get(0).getLocalName();
		if (ELEMENTARY.contains(name))
			return name;
		if (name.equals("string") || name.equals("wstring")) {
			String length = type.get(0).getAttribute("length");
			return name.toUpperCase(Locale.ROOT) + (length.isEmpty() ? "" : "[" + length + "]");
		}
		if (name.equals("derived"))
			return type.get(0).getAttribute("name");
		if (name.equals("array")) {
			List<String> dimensions = new ArrayList<String>();
			for (Element d : children(type.get(0), "dimension"))
				dimensions.add(d.getAttribute("lower") + ".." + d.getAttribute("upper"));
			return "ARRAY[" + String.join(",", dimensions) + "] OF " + type(first(type.get(0), "baseType"), what);
		}
		errors.add(what + ": " + (name.isEmpty() ? "no type" : "the type <" + name + "> is not supported"));
		return name;
	}

	/** The child elements of that local name (any for null); none for a null parent. */
	static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (name == null || name.equals(n.getLocalName())))
				list.add((Element) n);
		return list;
	}

	static Element first(Element parent, String name) {
		List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0);
	}

	public boolean hasErrors() {
		return !errors.isEmpty();
	}

	public Collection<String> getErrors() {
		return errors;
	}

	public Collection<String> getWarnings() {
		return warnings;
	}

	public String getErrorsAsString() {
		return String.join("\n", errors);
	}

	public String getWarningsAsString() {
		return String.join("\n", warnings);
	}

	public String getInfoAsString() {
		return String.join("\n", info);
	}

	public Map<String, String> getTxtPous() {
		return txtPous;
	}

	public Map<String, String> getGraphPous() {
		return graphPous;
	}

	/** The header attributes of the file; projectName is the name of its content header. */
	public Properties getMiscProperties() {
		return misc;
	}

	/** The declarations of the global variables, one a line. */
	String getGlobals() {
		return globals.toString();
	}
}
