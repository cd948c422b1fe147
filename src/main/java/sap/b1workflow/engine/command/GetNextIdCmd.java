package sap.b1workflow.engine.command;

import com.sap.b1wf.engine.command.CommandBase;

import sap.b1.mapping.core.PersistentObject;
import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.persistence.manager.IdManager;

/**
 * Hands out the next id for a persistent type from its SWID row. Runs nested inside whatever
 * command needs the id (DbIdGenerator).
 */
public class GetNextIdCmd extends CommandBase<String> {

	protected Class<? extends PersistentObject> type;

	public GetNextIdCmd(Class<? extends PersistentObject> type, String companyDbName) {
		super(companyDbName);
		this.type = type;
	}

	@Override
	public String execute(CommandContext commandContext) {
		return commandContext.getSession(IdManager.class).getNextId(type);
	}
}
