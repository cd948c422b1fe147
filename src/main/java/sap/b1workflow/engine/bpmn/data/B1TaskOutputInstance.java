/*
 * Holds a task output's key and object type plus a map of customized properties, and converts key,
 * type and definition path to and from an XML element. UserTaskActivityBehavior.signal fills key
 * and objType from the worklist output when a task completes.
 */
package sap.b1workflow.engine.bpmn.data;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import sap.b1.mapping.core.Stringifiable;
import sap.b1workflow.engine.persistence.helper.XmlDomHelper;

public class B1TaskOutputInstance extends DataItemInstanceBase implements Stringifiable {

	private String key;
	private String objType;
	/**
	 * Names of customized properties become known only through getProperty; values are stored as
	 * strings.
	 */
	private Map<String, String> customizedProperties = new Hashtable<String, String>();

	public B1TaskOutputInstance() {
		super(null);
	}

	public B1TaskOutputInstance(DataOutputDefImpl def) {
		super(def);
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

	/**
	 * Returns a copy, so changing the list leaves the stored names unchanged.
	 */
	public List<String> getCustomziedProperties() {
		return new ArrayList<String>(customizedProperties.keySet());
	}

	/**
	 * Reading an unknown name registers it with "", which lets a later setProperty accept it. For
	 * example, getProperty("Foo") returns "", then setProperty("Foo", 5) stores "5".
	 */
	public String getProperty(String propertyName) {
		if (propertyName.equalsIgnoreCase("key")) {
			return this.getKey();
		} else if (propertyName.equalsIgnoreCase("objType")) {
			return this.getObjType();
		}

		if (!customizedProperties.containsKey(propertyName)) {
			customizedProperties.put(propertyName, "");
		}

		return customizedProperties.get(propertyName);
	}

	/**
	 * The value must be non-null because toString is called on it. A name that was never read
	 * through getProperty throws.
	 */
	public void setProperty(String propertyName, Object o) throws RuntimeException {

		if (propertyName.equalsIgnoreCase("key")) {
			this.setKey(o.toString());
		} else if (propertyName.equalsIgnoreCase("objType")) {
			this.setObjType(o.toString());
		} else {
			if (customizedProperties.containsKey(propertyName)) {
				customizedProperties.put(propertyName, o.toString());
			} else {
				throw new RuntimeException("Unknown property name " + propertyName + " in B1TaskOutputInstance during setProperty().");
			}
		}
	}

	@Override
	public String toSerializedString() {
		Document doc = XmlDomHelper.createDocument("B1TaskOutputInstance");
		Element xmlVar = (Element) doc.getFirstChild();

		xmlVar.setAttribute("definition", this.definitionPath);
		xmlVar.setAttribute("key", this.getKey());
		xmlVar.setAttribute("objType", this.getObjType());
		// The map is written in Map.toString form, for example "{A=1}".
		xmlVar.setAttribute("customziedProperties", this.customizedProperties.toString());

		return XmlDomHelper.saveXmlDocumentToString(doc);
	}

	@Override
	public void fromSerializedString(String serialized) {
		Document doc = XmlDomHelper.parseDocumentFromString(serialized);
		Element root = (Element) doc.getFirstChild();

		// Only the definition path, key and objType are read back; the customized map is not
		// touched.
		this.definitionPath = root.getAttribute("definition");
		this.dataItemDef = null;

		this.key = root.getAttribute("key");
		this.objType = root.getAttribute("objType");
	}

	@Override
	public String toString() {
		return "B1_TaskOutputInstance:" + this.toSerializedString();
	}
}
