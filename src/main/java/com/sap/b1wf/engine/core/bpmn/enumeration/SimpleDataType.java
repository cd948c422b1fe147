package com.sap.b1wf.engine.core.bpmn.enumeration;

import sap.b1workflow.engine.enumeration.SimpleDataTypeEnum;

/**
 * Types of the items of a data object; the constants match those of the older
 * SimpleDataTypeEnum, which does the parsing.
 */
public enum SimpleDataType {
	dtString, dtInteger, dtDouble, dtDate, dtTime;

	/**
	 * Reads a "b1:" type name as SimpleDataTypeEnum.fromString does, so null gives dtString and
	 * an unknown name throws.
	 */
	public static SimpleDataType fromString(String strType) {
		return valueOf(SimpleDataTypeEnum.fromString(strType).name());
	}
}
