/*
 * Container describing a process, with its initial flow object, diagram resource and deployment
 * id, that creates process instances from a list of variables.
 */
package sap.b1workflow.engine.bpmn;

import java.util.List;

/**
 * <p>
 * 反映BPMN中{@link Process}的对象接口
 * </p>
 */
public interface BpmnProcessDefinition extends BpmnElementContainer {

	String getName();

	String getDescription();

	BpmnFlowObject getInitial();
	
	String getDiagramResourceName();
	
	String getDeploymentId();
	
	// Operations
	BpmnProcessInstance createProcessInstance(List<?> variables);

}
