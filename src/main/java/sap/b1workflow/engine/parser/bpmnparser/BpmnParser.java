package sap.b1workflow.engine.parser.bpmnparser;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.helpers.DefaultHandler;

import sap.b1workflow.engine.entity.bpmn.ProcessDefinitionEntity;
import sap.b1workflow.engine.parser.xmlparser.XmlDomParser;

/**
 * Reads BPMN 2.0 XML into process definitions; each parse is done by a BpmnParse.
 */
public class BpmnParser {

	/**
	 * Namespace of the engine's extension attributes and elements (prefix b1). A QName such as
	 * b1:UserTaskInput in an itemSubjectRef reads as "http://www.sap.com/b1:UserTaskInput".
	 */
	public static final String B1_NS = "http://www.sap.com/b1";

	public BpmnParser() {
	}

	/**
	 * Parses the BPMN text into a new definition that carries the columns of the given row, and
	 * returns it; the row itself is left as it is. Malformed or unsupported BPMN throws, so no
	 * half-built definition is ever returned.
	 */
	public ProcessDefinitionEntity parse(ProcessDefinitionEntity row, String resourceName, byte[] bpmn) {
		Document doc;
		try {
			DocumentBuilderFactory dbfac = XmlDomParser.newDocumentBuilderFactory();
			dbfac.setNamespaceAware(true);
			DocumentBuilder builder = dbfac.newDocumentBuilder();
			// errors are thrown, not also printed
			builder.setErrorHandler(new DefaultHandler());
			doc = builder.parse(new ByteArrayInputStream(bpmn));
		} catch (Exception e) {
			throw new RuntimeException("BPMN resource " + resourceName + " is not well-formed XML: " + e.getMessage(), e);
		}
		return new BpmnParse(row, resourceName, doc).execute();
	}
}
