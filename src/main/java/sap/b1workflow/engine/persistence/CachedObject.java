/*
 * Keeps a persistent object with a hash of its mapped field values, taken at construction;
 * recomputing getPersistentState later and comparing the two shows likely, though not certain,
 * field changes.
 */
package sap.b1workflow.engine.persistence;

import com.sap.b1wf.engine.entity.util.PersistentHelper;

import java.util.HashMap;
import java.util.Map;

import sap.b1.mapping.core.MappingField;
import sap.b1.mapping.core.PersistentObject;
import sap.b1.mapping.core.util.FieldManager;

public class CachedObject<T extends PersistentObject> {
	protected T persistentObject;
	protected int persistentObjectState;

	public CachedObject(T persistentObject, boolean toStore) {
		this.persistentObject = persistentObject;
		this.persistentObjectState = getPersistentState(persistentObject);

	}

	public T getPersistentObject() {
		return persistentObject;
	}

	public Object getPersistentObjectState() {
		return persistentObjectState;
	}

	/**
	 * The map's hash adds each entry's key hash XOR value hash, so order does not matter: a lone
	 * field named A holding null gives 65. Fields that share a field name keep one entry.
	 */
	public static int getPersistentState(PersistentObject persistentObject){
		HashMap<String, Object> persistentObjectMap=new HashMap<>();
		Map<String, MappingField> namedFields;
		try {
			namedFields = PersistentHelper.initNamedFields(persistentObject);
		} catch (NoSuchFieldException e) {
			 throw new RuntimeException(e.getMessage());
		}
		for(String key:namedFields.keySet()){
			persistentObjectMap.put(namedFields.get(key).getFieldName(), FieldManager.getFieldValueForSql(namedFields.get(key), persistentObject));
		}
		return persistentObjectMap.hashCode();
	}

}
