package sap.b1workflow.engine.bpmn;

import sap.b1workflow.engine.bpmn.data.DataItemDefinition;

/**
 * <p>
 * 反映BPMN中{@link DataObject}的基类对象接口
 * </p>
 */
public interface BpmnDataObjectDef extends DataItemDefinition {
	
}
