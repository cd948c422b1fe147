package com.sap.b1wf.engine.entity.util;

import com.sap.b1wf.engine.annotation.Reference;

/**
 * Child entities of an entity, as declared by @Reference on a field.
 */
public class EntityReference {

	private Reference reference;

	public EntityReference(Reference reference) {
		this.reference = reference;
	}
}
