package sap.b1workflow.engine.command;

import com.sap.b1wf.engine.command.CommandBase;

import java.util.LinkedList;
import java.util.List;

import sap.b1.mapping.core.Condition;
import sap.b1.mapping.core.FieldCondition;
import sap.b1workflow.engine.bpmn.BpmnProcessInstance;
import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.entity.bpmn.ExecutionEntity;
import sap.b1workflow.engine.entity.bpmn.ProcessDefinitionEntity;
import sap.b1workflow.engine.persistence.manager.ProcessDefinitionManager;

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
		return startProcessInstance(commandContext, null);
	}

	/**
	 * Creates the instance with the given start parameters, binds it to the ERP workflow instance
	 * and starts it; it runs until every path waits or ends.
	 */
	protected BpmnProcessInstance startProcessInstance(CommandContext commandContext, List<?> startParams) {
		ProcessDefinitionEntity definition = findProcessDefinition(commandContext);
		ExecutionEntity processInstance = (ExecutionEntity) definition.createProcessInstance(companyDbName, startParams);
		processInstance.setB1WorkflowInstanceId(b1WorkflowInstanceId);
		processInstance.start();
		return processInstance;
	}

	/**
	 * The definition of the id given, or, with no id, the highest version of the key given; parsed.
	 */
	protected ProcessDefinitionEntity findProcessDefinition(CommandContext commandContext) {
		ProcessDefinitionManager manager = commandContext.getProcessDefinitionManager();
		ProcessDefinitionEntity definition = null;
		if (null != processDefinitionId) {
			definition = manager.findLatestProcessDefinitionById(processDefinitionId);
		} else if (null != processDefinitionKey) {
			List<Condition> conditions = new LinkedList<Condition>();
			conditions.add(new FieldCondition(ProcessDefinitionEntity.class, "key", processDefinitionKey));
			for (ProcessDefinitionEntity candidate : commandContext.getDefaultPersistentSession()
					.selectList(ProcessDefinitionEntity.class, conditions)) {
				if (null == definition || versionOf(candidate) > versionOf(definition)) {
					definition = candidate;
				}
			}
		}
		if (null == definition) {
			throw new RuntimeException(String.format("Can't find the process definition id=%s, key=%s",
					processDefinitionId, processDefinitionKey));
		}
		return manager.resolveProcessDefinition(definition);
	}

	private static long versionOf(ProcessDefinitionEntity definition) {
		try {
			return Long.parseLong(definition.getVersion().trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
