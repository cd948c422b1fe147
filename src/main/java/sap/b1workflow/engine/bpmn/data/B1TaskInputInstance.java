/*
 * Holds a task input's key, object type, field mapping and command, and converts them to and from
 * one XML element. setProperty and getProperty dispatch on a case-insensitive property name.
 * toSerializedString writes the definition path and each field as attributes of a root element.
 * fromSerializedString reads those attributes back and drops the resolved definition, so
 * DataItemInstanceBase.getSubjectRef resolves it again by path on next use.
 */
package sap.b1workflow.engine.bpmn.data;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import sap.b1.mapping.core.Stringifiable;
import sap.b1workflow.engine.enumeration.B1TaskInputCommandTypeEnum;
import sap.b1workflow.engine.persistence.helper.XmlDomHelper;

public class B1TaskInputInstance extends DataItemInstanceBase implements Stringifiable {

	private String key;
	private String objType;
	private String fieldMapping;
	private B1TaskInputCommandTypeEnum commandType;

	/**
	 * Both constructors start the command at Empty rather than null.
	 */
	public B1TaskInputInstance() {
		super(null);
		commandType = B1TaskInputCommandTypeEnum.Empty;
	}

	public B1TaskInputInstance(DataInputDefImpl def) {
		super(def);
		commandType = B1TaskInputCommandTypeEnum.Empty;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getObjType() {
		return objType;
	}

	public void setObjType(String objType) {
		this.objType = objType;
	}

	public String getFieldMapping() {
		return fieldMapping;
	}

	public void setFieldMapping(String fieldMapping) {
		this.fieldMapping = fieldMapping;
	}

	public B1TaskInputCommandTypeEnum getCommand() {
		return commandType;
	}

	public void setCommand(B1TaskInputCommandTypeEnum commandType) {
		this.commandType = commandType;
	}

	/**
	 * Names are matched ignoring case, so "KEY" sets the key. A null value stores null, or
	 * fromString(null) for the command, and any other name throws.
	 */
	public void setProperty(String propertyName, Object value) throws RuntimeException {
		if (propertyName.equalsIgnoreCase("key")) {
			this.setKey((value == null) ? null : value.toString());
		} else if (propertyName.equalsIgnoreCase("objType")) {
			this.setObjType((value == null) ? null : value.toString());
		} else if (propertyName.equalsIgnoreCase("fieldMapping")) {
			this.setFieldMapping((value == null) ? null : value.toString());
		} else if (propertyName.equalsIgnoreCase("command")) {
			this.setCommand(B1TaskInputCommandTypeEnum.fromString((value == null) ? null : value.toString()));
		} else {
			throw new RuntimeException("Unknown property name " + propertyName + " in B1TaskInputInstance during setProperty().");
		}
	}

	/**
	 * Only key, objType and fieldMapping are readable here; "command" and every other name throw.
	 */
	public String getProperty(String propertyName) throws RuntimeException {
		if (propertyName.equalsIgnoreCase("key")) {
			return this.getKey();
		} else if (propertyName.equalsIgnoreCase("objType")) {
			return this.getObjType();
		} else if (propertyName.equalsIgnoreCase("fieldMapping")) {
			return this.getFieldMapping();
		}
		throw new RuntimeException("Unknown property name " + propertyName + " in B1TaskInputInstance during getProperty().");
	}

	@Override
	public String toSerializedString() {
		Document doc = XmlDomHelper.createDocument("B1TaskInputInstance");
		Element xmlVar = (Element) doc.getFirstChild();

		xmlVar.setAttribute("definition", this.definitionPath);
		xmlVar.setAttribute("key", this.getKey());
		xmlVar.setAttribute("objType", this.getObjType());
		xmlVar.setAttribute("fieldMapping", this.getFieldMapping());
		xmlVar.setAttribute("command", this.getCommand().toString());

		return XmlDomHelper.saveXmlDocumentToString(doc);
	}

	@Override
	public void fromSerializedString(String serialized) {
		Document doc = XmlDomHelper.parseDocumentFromString(serialized);
		Element root = (Element) doc.getFirstChild();

		this.definitionPath = root.getAttribute("definition");
		// Cleared so the definition is resolved from the restored path when it is next needed.
		this.dataItemDef = null;

		// DOM getAttribute returns "" for a missing attribute, so absent fields come back as empty
		// strings, not null.
		this.key = root.getAttribute("key");
		this.objType = root.getAttribute("objType");
		this.fieldMapping = root.getAttribute("fieldMapping");
		this.commandType = B1TaskInputCommandTypeEnum.fromString(root.getAttribute("command"));

	}

	@Override
	public String toString() {
		// The text includes the full serialized XML, prefixed by the instance kind.
		return "B1_TaskInputInstance:" + this.toSerializedString();
	}
}
