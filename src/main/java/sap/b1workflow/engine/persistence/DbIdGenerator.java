/*
 * Hands out ids by running a GetNextIdCmd for the requested type through the command executor,
 * which must be set first; getNextId is synchronized, so calls on one generator run one at a time.
 */
package sap.b1workflow.engine.persistence;

import sap.b1.mapping.core.PersistentObject;
import sap.b1.mapping.core.id.IdGenerator;
import sap.b1workflow.engine.command.GetNextIdCmd;
import sap.b1workflow.engine.command.context.CommandExecutor;

public class DbIdGenerator implements IdGenerator {

	protected long nextId = 0;

	protected CommandExecutor commandExecutor;

	@Override
	public synchronized String getNextId(Class<? extends PersistentObject> type) {
		return this.commandExecutor.execute(new GetNextIdCmd(type,
				null));
	}

	public CommandExecutor getCommandExecutor() {
		return commandExecutor;
	}

	public void setCommandExecutor(CommandExecutor commandExecutor) {
		this.commandExecutor = commandExecutor;
	}

}
