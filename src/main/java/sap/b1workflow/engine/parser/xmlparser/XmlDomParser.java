package sap.b1workflow.engine.parser.xmlparser;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Reads the engine's XML config files.
 */
public class XmlDomParser {
	/**
	 * Parses the file at path; backslashes in the Windows-style paths the engine builds are
	 * turned into this system's separator.
	 */
	public static Document openXmlFile(String path) throws ParserConfigurationException, SAXException, IOException {
		return newDocumentBuilderFactory().newDocumentBuilder().parse(new File(path.replace('\\', File.separatorChar)));
	}

	/**
	 * A factory whose parsers load no external entities, DTDs or inclusions.
	 */
	public static DocumentBuilderFactory newDocumentBuilderFactory() throws ParserConfigurationException {
		DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
		dbfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbfac.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbfac.setXIncludeAware(false);
		dbfac.setExpandEntityReferences(false);
		return dbfac;
	}

	public static XPathExpression createXPath(String expression) throws XPathExpressionException {
		return XPathFactory.newInstance().newXPath().compile(expression);
	}
}
