/*
 * Holds a data object's key/value entries against a dictionary definition, which decides which
 * keys exist, their data types and their default values. Writes go through putItem, which drops
 * unknown keys and converts each value with the key's type. Reads fall back to the definition's
 * default when a key was never set. The set entries and the definition path are written to and
 * read back from an XML document, and reading back resolves the definition again from that path.
 */
package sap.b1workflow.engine.bpmn.data;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import sap.b1.mapping.core.Stringifiable;
import sap.b1workflow.engine.persistence.helper.XmlDomHelper;

public class DictionaryDataObjectInstance extends DataItemInstanceBase implements Stringifiable{

	/**
	 * Only explicitly set entries live here; defaults stay in the definition and are neither
	 * stored nor serialized.
	 */
	protected HashMap<String, Object> values = new HashMap<String, Object>();

	protected DictionaryDataObjectDef getDef(){
		return (DictionaryDataObjectDef)super.getSubjectRef();
	}
	public boolean containsKey(String key)
	{
		return values.containsKey(key);
	}
	/**
	 * Leaves the definition and its path unset; fromSerializedString fills both in from the
	 * serialized form.
	 */
	public DictionaryDataObjectInstance(){
		super(null);
	}
	public DictionaryDataObjectInstance(DictionaryDataObjectDef def) {
		super(def);
		this.definitionPath = def.getPath();
	}
	
	public Object getItem(String key)
	{
		// A key the definition does not declare reads as null, even if a value was stored under
		// it.
		if(!getDef().contains(key))
			return null;
		Object result = null;		
		if(values.containsKey(key))
		{
			result = values.get(key);
		}else{
			result = getDef().getDefaultValue(key);	
		}
		if(result == null) return null;
		if(result instanceof Integer)
			return ((Integer)result).intValue();
		else if(result instanceof Double)
			return ((Double)result).doubleValue();
		else
			return result;
	}
	
	public void setItem(String key, Object value){
		putItem(key, value);
	}
	
	/**
	 * An unknown key is ignored without error, so a value written under a misspelled key is lost
	 * silently.
	 */
	public void putItem(String key, Object value)
	{
		if(getDef().contains(key))
			values.put(key, getDef().getDataType(key).convert(value));
	}
	
	public String toSerializedString(){
		Document doc = XmlDomHelper.createDocument("DictionaryDataObjectInstance");
		Element rootElement = ((Element)doc.getFirstChild());
		rootElement.setAttribute("definitionPath", this.definitionPath);
		
		for(String key : values.keySet()){
			Element valueElement = doc.createElement("value");
			rootElement.appendChild(valueElement);
			valueElement.setAttribute("key", key);
			valueElement.setAttribute("type", values.get(key) == null ? null : values.get(key).getClass().getName());
			valueElement.setTextContent(XmlDomHelper.convertObjToStr(values.get(key)));
		}
		return XmlDomHelper.saveXmlDocumentToString(doc);
	}
	
	public void fromSerializedString(String serialized) {
		Document doc = XmlDomHelper.parseDocumentFromString(serialized);
		Element root = (Element)doc.getFirstChild();
		this.definitionPath = root.getAttribute("definitionPath");
		this.dataItemDef = null;
		// re-resolve the definition from the restored path
		this.getSubjectRef();
		values.clear();
		
		NodeList valueNodes =  root.getElementsByTagName("value");		
		for (int i = 0; i < valueNodes.getLength(); i++) {
			Element valueElement = (Element)valueNodes.item(i);
			String typeName = valueElement.getAttribute("type");
			Class<?> type = null;
			if(typeName != null && !typeName.isEmpty()){
				try {
					// The class is loaded without being initialized; an unknown name aborts the
					// restore with an unchecked exception after values has already been cleared.
					type = Class.forName(typeName, false, ClassLoader.getSystemClassLoader());
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);					
				}
			}
			// Entries go straight into values, without the key check or type conversion that
			// putItem applies.
			values.put(valueElement.getAttribute("key"), XmlDomHelper.convertStrToObj(valueNodes.item(i).getTextContent(), type));
		}
	}

	public String toString(){
		return "DictionaryDataObject:" + this.toSerializedString();
	}
	
}
