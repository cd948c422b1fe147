package com.sap.b1wf.engine.entity;

/**
 * Base of the entities mapped through field annotations (com.sap.b1wf.engine.annotation). Its own
 * fields carry no mapping annotation and are never stored.
 */
public abstract class PersistentObject {

	private String schema;
	private boolean forceUpdate = false;

	/**
	 * The key of the entity as text.
	 */
	public abstract String getIdentity();

	public abstract void setIdentity(String identity);

	/**
	 * The database the entity belongs to; null or empty means the current company.
	 */
	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	/**
	 * True when the next flush must write the entity even if its fields look unchanged.
	 */
	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}
}
