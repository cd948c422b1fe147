package com.sap.b1wf.engine.core.common;

import com.sap.b1wf.engine.core.bpmn.common.Resource;

/**
 * Resource is the resource definition that shows a person or business role
 * identifier.
 * 
 */
public final class FResource extends Resource {

}
