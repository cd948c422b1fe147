/*
 * Definition of a dictionary data object: named items, each with a data type and default value,
 * plus flags for the object kind and for start parameters. putItem and getItem write and read an
 * item's default value. getKeys and size describe the item set.
 */
package sap.b1workflow.engine.bpmn.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sap.b1workflow.engine.bpmn.BpmnElementContainer;
import sap.b1workflow.engine.enumeration.SimpleDataTypeEnum;

public class DictionaryDataObjectDef extends DataObjectDefImpl {

	private boolean isB1DataObject = false;

	private boolean isStartParams = false;
	protected Map<String, DataObjectItemDefinition> itemMap = new HashMap<String, DataObjectItemDefinition>();

	public DictionaryDataObjectDef(String id, BpmnElementContainer parent) {
		super(id, parent);
		// Fixed at construction, overriding whatever subject ref the parent sets.
		itemSubjectRef = "http://www.sap.com/b1:NVDictionary";
	}

	public void addItem(String key) {
		addItem(key, null, null);
	}

	public void addItem(String key, String dataType) {
		addItem(key, dataType, null);
	}

	/**
	 * Null or empty keys are rejected, and adding an existing key throws rather than replacing it;
	 * the type text goes through SimpleDataTypeEnum.fromString.
	 */
	public void addItem(String key, String dataType, String defaultValue) {
		if (key == null || key.isEmpty()) {
			throw new RuntimeException("Can't use empty string or null as key of item in dictionary data object");
		}
		if (itemMap.containsKey(key)) {
			throw new RuntimeException("Key " + key + " already exists in the data object directionary.");
		} else {
			this.itemMap.put(key, new DataObjectItemDefinition(key, SimpleDataTypeEnum.fromString(dataType), defaultValue));
		}
	}

	/**
	 * An unknown key makes itemMap.get return null, so this method, putItem and getItem throw
	 * NullPointerException. getDefaultValue checks the key first and returns null.
	 */
	public SimpleDataTypeEnum getDataType(String key) {
		return itemMap.get(key).getDataType();
	}

	public boolean contains(String key) {
		return itemMap.containsKey(key);
	}

	public Object getDefaultValue(String key) {
		if (!contains(key)) {
			return null;
		}

		return itemMap.get(key).getDefaultValue();
	}

	public boolean isB1DataObject() {
		return isB1DataObject;
	}

	public void setB1DataObject(boolean isB1DataObject) {
		this.isB1DataObject = isB1DataObject;
	}

	public boolean isStartParams() {
		return isStartParams;
	}

	public void setStartPararms(boolean isStartParams) {
		this.isStartParams = isStartParams;
	}

	/**
	 * Writes the item's default value, replacing any value given when the item was added.
	 */
	public void putItem(String key, String value) {
		itemMap.get(key).setDefaultValue(value);
	}

	public Object getItem(String key) {
		return itemMap.get(key).getDefaultValue();
	}

	public int size() {
		return itemMap.size();
	}

	/**
	 * A copy of the names, in HashMap iteration order, which has no fixed sequence.
	 */
	public List<String> getKeys() {
		return new ArrayList<String>(itemMap.keySet());
	}
}
