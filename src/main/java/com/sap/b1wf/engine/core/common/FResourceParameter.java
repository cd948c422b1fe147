package com.sap.b1wf.engine.core.common;

import com.sap.b1wf.engine.core.bpmn.common.ResourceParameter;

/**
 * ResourceParameter is the resource parameter definition that can be used to
 * describe a specific business relationship like supervision. Additionally, a
 * resource parameter defines the nature of the relationship expressed through a
 * resource parameter binding.
 * 
 */
public final class FResourceParameter extends ResourceParameter {

}
