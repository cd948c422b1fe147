package sap.b1workflow.engine;

import java.util.List;

import sap.b1workflow.engine.command.CompleteTaskCmd;

/**
 * Completes tasks through CompleteTaskCmd, run by the inherited commandExecutor.
 */
public class TaskServiceImpl extends ServiceImpl implements TaskService {

	@Override
	public void complete(String taskId, String companyName) {
		complete(taskId, companyName, null);
	}

	/**
	 * The variables are the trigger parameters (B1MessageParam) a completing ERP message carries.
	 */
	@Override
	public void complete(String taskId, String companyName, List<?> variables) {
		commandExecutor.execute(new CompleteTaskCmd(taskId, companyName, variables));
	}
}
