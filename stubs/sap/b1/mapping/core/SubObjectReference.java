/*
 * Stand-in for the maker's mapping library (sap.b1.mapping.core), which is not available here.
 * Written from the engine's own calls to it.
 */
package sap.b1.mapping.core;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import sap.b1.mapping.core.annotation.TableReference;

/**
 * Child rows of a persistent object, as declared by @TableReference on the getter that returns
 * them.
 */
public class SubObjectReference {

	/**
	 * The getter returning the children (the list they are added to).
	 */
	public Method getter;
	public boolean isList;
	public Class<?> subObjectType;
	/**
	 * Parent Java field name to child Java field name, from DBFieldMapping ("a==>b", pairs separated
	 * by commas).
	 */
	public Map<String, String> fieldMapping = new LinkedHashMap<String, String>();

	public SubObjectReference(Method getter, TableReference reference) {
		this.getter = getter;
		this.isList = reference.isList();
		this.subObjectType = reference.SubObjectType();
		for (String pair : reference.DBFieldMapping().split(",")) {
			String[] names = pair.split("==>");
			if (names.length == 2) {
				fieldMapping.put(names[0].trim(), names[1].trim());
			}
		}
	}
}
