package com.sap.b1wf.engine.core.data;

import com.sap.b1wf.engine.core.bpmn.data.Property;

/**
 * {@link Property} FEngine implementation
 * 
 */
public final class FProperty extends Property {
}
