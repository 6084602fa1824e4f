package com.garrezo.plcopen;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Stand-in for the maker's PLCopen library (not available): checks that the XML classes the PLCopen
 * import and export need load and work in the running IDE.
 */
public class TestJAXB {

	/**
	 * Writes a small PLCopen project to XML and reads it back. Returns the XML text when both ways
	 * work, else what went wrong.
	 */
	public static String testForJaxbClassLoadingIssues() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().newDocument();
			Element project = doc.createElementNS("http://www.plcopen.org/xml/tc6_0201", "project");
			Element header = doc.createElementNS(project.getNamespaceURI(), "fileHeader");
			header.setAttribute("companyName", "test");
			project.appendChild(header);
			doc.appendChild(project);
			StringWriter xml = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));
			Document back = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml.toString())));
			Element read = (Element) back.getDocumentElement().getFirstChild();
			if (read == null || !"test".equals(read.getAttribute("companyName")))
				return "the XML read back differs from the XML written: " + xml;
			return xml.toString();
		} catch (Exception | LinkageError e) {
			return e.toString();
		}
	}
}
