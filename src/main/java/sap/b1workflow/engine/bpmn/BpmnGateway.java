/*
 * Flow object contract that additionally reports the gateway's direction.
 */
package sap.b1workflow.engine.bpmn;

import sap.b1workflow.engine.bpmn.behavior.GatewayDirection;

/**
 * <p>
 * 反映BPMN中{@link Gateway}的基类对象接口
 * </p>
 */
public interface BpmnGateway extends BpmnFlowObject {

	GatewayDirection getGatewayDirection();

}
