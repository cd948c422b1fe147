package sap.b1workflow.engine.msg.b1;

import sap.b1workflow.engine.bpmn.behavior.OperationTypeEnum;
import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.msg.MessageDispatch;

/**
 * Mirrors the engine's changes into the tables of one company, such as the work list of its
 * tasks. The configuration makes one per company.
 */
public class B1MessageDispatch implements MessageDispatch<Object> {

	protected String companyName;

	public B1MessageDispatch(String companyName) {
		this.companyName = companyName;
	}

	@Override
	public void dispatch(CommandContext commandContext, Object persistentObject, OperationTypeEnum operationType) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
