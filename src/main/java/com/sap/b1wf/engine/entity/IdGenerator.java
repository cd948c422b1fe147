package com.sap.b1wf.engine.entity;

/**
 * Produces string ids for entities, given the entity class being stored.
 */
public interface IdGenerator {
	/**
	 * @param persistentClass is an entity class that id is being generated for 
	 * @return Unique identifier string
	 */
	public String generate(Class<? extends PersistentObject> persistentClass);
}
