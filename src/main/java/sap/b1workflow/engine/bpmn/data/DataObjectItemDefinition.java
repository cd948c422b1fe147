package sap.b1workflow.engine.bpmn.data;

import sap.b1workflow.engine.enumeration.SimpleDataTypeEnum;

/**
 * One item of a dictionary data object: its key, data type and default value. The default value
 * is kept converted to the data type, so a dtInteger item given "5" holds the Integer 5.
 */
public class DataObjectItemDefinition {

	protected String key;

	protected SimpleDataTypeEnum dataType;

	protected Object defaultValue;

	public DataObjectItemDefinition(String key, SimpleDataTypeEnum dataType, String defaultValue) {
		this.key = key;
		this.dataType = dataType;
		setDefaultValue(defaultValue);
	}

	public String getKey() {
		return key;
	}

	public SimpleDataTypeEnum getDataType() {
		return dataType;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Without a data type the text is kept as it is.
	 */
	public void setDefaultValue(String defaultValue) {
		if (null == dataType)
			this.defaultValue = defaultValue;
		else
			this.defaultValue = dataType.parse(defaultValue);
	}
}
