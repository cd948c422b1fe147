package sap.b1workflow.engine.command;

import com.sap.b1wf.engine.command.CommandBase;

import sap.b1workflow.engine.bpmn.BpmnProcessInstance;
import sap.b1workflow.engine.command.context.CommandContext;

/**
 * Creates and starts a process instance of the definition given by id (or by key when the id is
 * null), bound to the ERP workflow instance given.
 */
public class StartProcessInstanceCmd extends CommandBase<BpmnProcessInstance> {

	protected String processDefinitionKey;
	protected String processDefinitionId;
	protected String b1WorkflowInstanceId;

	public StartProcessInstanceCmd(String processDefinitionKey, String processDefinitionId,
			String b1WorkflowInstanceId, String companyDbName) {
		super(companyDbName);
		this.processDefinitionKey = processDefinitionKey;
		this.processDefinitionId = processDefinitionId;
		this.b1WorkflowInstanceId = b1WorkflowInstanceId;
	}

	@Override
	public BpmnProcessInstance execute(CommandContext commandContext) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
