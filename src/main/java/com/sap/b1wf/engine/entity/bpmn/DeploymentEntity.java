package com.sap.b1wf.engine.entity.bpmn;

import sap.b1workflow.engine.delpoyment.Deployment;

/**
 * A deployment: the resources and process definitions deployed together share its id.
 */
public class DeploymentEntity extends Deployment {
}
