package sap.b1workflow.engine.command;

import com.sap.b1wf.engine.command.CommandBase;

import sap.b1workflow.engine.bpmn.BpmnProcessInstance;
import sap.b1workflow.engine.command.context.CommandContext;

/**
 * Creates (inserts) a process instance of a definition without starting it; used as the trial
 * run when a template is imported.
 */
public class CreateProcessInstanceCmd extends CommandBase<BpmnProcessInstance> {

	protected String processDefinitionId;

	public CreateProcessInstanceCmd(String processDefinitionId, String companyDbName) {
		super(companyDbName);
		this.processDefinitionId = processDefinitionId;
	}

	@Override
	public BpmnProcessInstance execute(CommandContext commandContext) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
