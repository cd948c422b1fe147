/*
 * Wraps a persistent object together with a hash of its persisted field values, taken once when
 * the wrapper is built.
 */
package com.sap.b1wf.engine.entity;

import com.sap.b1wf.engine.entity.util.EntityField;
import com.sap.b1wf.engine.entity.util.PersistentHelper;

import java.util.HashMap;
import java.util.Map;

public class CachedObject<T extends PersistentObject> {

	protected T object;
	protected int state;

	/**
	 * storeState is ignored; the state is always computed from the object at construction.
	 */
	public CachedObject(T object, boolean storeState) {
		this.object = object;
		this.state = getPersistentState(object);
	}

	public T getPersistentObject() {
		return this.object;
	}

	public Object getPersistentObjectState() {
		return this.state;
	}

	public static int getPersistentState(PersistentObject persistentObject) {

		Map<String, Object> objectMap = new HashMap<String, Object>();

		Map<String, EntityField> entityFields = PersistentHelper.initEntityFields(persistentObject
				.getClass());

		for (String k : entityFields.keySet())
			objectMap.put(k, entityFields.get(k).getSqlValue(persistentObject));

		// Hashes a map from field name to SQL value; equal field values give equal hashes, but
		// equal hashes do not prove the values are equal.
		return objectMap.hashCode();
	}
}
