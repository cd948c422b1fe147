package sap.b1workflow.engine.msg;

import sap.b1workflow.engine.bpmn.behavior.OperationTypeEnum;
import sap.b1workflow.engine.command.context.CommandContext;

/**
 * Passes on the changes a session writes. DbSession calls every dispatch of the configuration
 * after each insert, update and delete.
 *
 * @param <T> the kind of object a dispatch acts on
 */
public interface MessageDispatch<T> {

	/**
	 * The sessions hold dispatches as MessageDispatch&lt;?&gt; and pass both the older and the newer
	 * persistent objects, so the object comes as Object; a dispatch ignores what it does not
	 * handle. The command context is null outside a command.
	 */
	void dispatch(CommandContext commandContext, Object persistentObject, OperationTypeEnum operationType);
}
