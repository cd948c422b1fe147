package sap.b1workflow.engine.command;

import java.util.List;

import sap.b1workflow.engine.bpmn.BpmnProcessInstance;
import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.entity.B1MessageEntity;

/**
 * Starts a process instance for an ERP start-workflow message: the company is the message's
 * source database, the ERP workflow instance is the message's field value, and the trigger
 * parameters become the start parameters.
 */
public class StartProcessInstanceCmdBaseOnB1Message extends StartProcessInstanceCmd {

	protected List<?> trigParams;

	public StartProcessInstanceCmdBaseOnB1Message(String processDefinitionKey, String processDefinitionId,
			List<?> trigParams, B1MessageEntity b1Message) {
		super(processDefinitionKey, processDefinitionId, b1Message.getFieldValue(), b1Message.getSourceDB());
		this.trigParams = trigParams;
	}

	@Override
	public BpmnProcessInstance execute(CommandContext commandContext) {
		return startProcessInstance(commandContext, trigParams);
	}
}
