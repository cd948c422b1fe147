/*
 * Event contract that additionally exposes its list of event definitions.
 */
package sap.b1workflow.engine.bpmn;

import java.util.List;

/**
 * <p>
 * 处理消息、异常类型的Catch事件
 * </p>
 */
public interface BpmnCatchEvent extends BpmnEvent {

	List<? extends BpmnEventDefinition> getEventDefinitions();
}
