/*
 * Keeps a table of named items on the data object, each with a simple type, a default value and a
 * current value. putItem creates or updates an item by key.
 */
package com.sap.b1wf.engine.core.data;

import com.sap.b1wf.engine.core.bpmn.data.DataObject;
import com.sap.b1wf.engine.core.bpmn.enumeration.SimpleDataType;

import java.util.Hashtable;

/**
 * {@link DataObject} FEngine implementation
 * 
 */
public final class FDataObject extends DataObject {
	/**
	 * Hashtable accepts no null keys or values, so putItem with a null key throws
	 * NullPointerException.
	 */
	private Hashtable<String, DataItem> items = new Hashtable<String, DataItem>();

	/**
	 * Updating an existing key replaces only its type and default value and keeps its current
	 * value; a new key gets an item whose value stays null until setValue is called.
	 */
	public void putItem(String key, String type, String defaultValue) {
		if (items.containsKey(key)) {
			DataItem item = items.get(key);
			item.setType(SimpleDataType.fromString(type));
			item.setDefaultValue(defaultValue);
		} else {
			DataItem item = new DataItem(key, SimpleDataType.fromString(type),
					defaultValue);
			items.put(key, item);
		}
	}

	public static class DataItem {
		private String key;
		private String value;
		private String defaultValue;

		public DataItem(String key, SimpleDataType type, String defaultValue){
			this.key = key;
			this.type = type;
			this.defaultValue = defaultValue;
		}
		/**
		 * Field initializers run before the constructor body wherever they are written, so the
		 * constructor's type argument always replaces this dtString default, even when that
		 * argument is null.
		 */
		private SimpleDataType type = SimpleDataType.dtString;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getDefaultValue() {
			return defaultValue;
		}

		public void setDefaultValue(String defaultValue) {
			this.defaultValue = defaultValue;
		}

		public SimpleDataType getType() {
			return type;
		}

		public void setType(SimpleDataType type) {
			this.type = type;
		}

	}
}
