package sap.b1workflow.engine.msg.b1;

import com.sap.b1wf.interop.datetime.B1Datetime;

import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;

import sap.b1.log.LogHelper;
import sap.b1.mapping.core.Condition;
import sap.b1.mapping.core.FieldCondition;
import sap.b1.mapping.core.SchemaCondition;
import sap.b1.mapping.core.timer.WorkflowDateFormat;
import sap.b1workflow.engine.bpmn.behavior.OperationTypeEnum;
import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.entity.bpmn.B1WorkflowInstanceEntity;
import sap.b1workflow.engine.entity.bpmn.B1WorklistEntity;
import sap.b1workflow.engine.entity.bpmn.ExecutionEntity;
import sap.b1workflow.engine.entity.bpmn.TaskEntity;
import sap.b1workflow.engine.enumeration.TaskStatusEnum;
import sap.b1workflow.engine.enumeration.WorkflowInstanceStatusEnum;
import sap.b1workflow.engine.msg.MessageDispatch;
import sap.b1workflow.engine.persistence.session.factory.PersistentSessionFactory;
import sap.b1workflow.engine.persistence.session.factory.DiSessionFactory;

/**
 * Mirrors the engine's changes into the tables of one company, such as the work list of its
 * tasks. The configuration makes one per company.
 * <ul>
 * <li>A task inserted in the company gets its work list entry (OWLS with its WLS1-5 rows).</li>
 * <li>A task deleted as terminated gets its work list entry Terminated.</li>
 * <li>A process instance deleted because it ended completes its workflow instance (OWFI).</li>
 * </ul>
 * Everything else passes through untouched.
 */
public class B1MessageDispatch implements MessageDispatch<Object> {

	private static final Class<?> CLS = B1MessageDispatch.class;

	protected String companyName;

	public B1MessageDispatch(String companyName) {
		this.companyName = companyName;
	}

	@Override
	public void dispatch(CommandContext commandContext, Object persistentObject, OperationTypeEnum operationType) {
		if (null == commandContext) {
			return;
		}
		if (persistentObject instanceof TaskEntity) {
			TaskEntity task = (TaskEntity) persistentObject;
			if (!isOfCompany(task.getSchemaName())) {
				return;
			}
			if (OperationTypeEnum.INSERT == operationType) {
				commandContext.getDefaultPersistentSession().insert(new B1WorklistEntity(task, getCompanyDateTime().toDate()));
			} else if (OperationTypeEnum.DELETE == operationType
					&& TaskEntity.DELETE_REASON_TERMINATED.equals(task.getDeleteReason())) {
				// Read and written past the session: its copy of an entry inserted by this command
				// lacks the WorkListId the database gave it, and writing that copy would clear it.
				PersistentSessionFactory<?> factory = commandContext.getDefaultPersistentSession().getPersistentSessionFactory();
				List<Condition> conditions = new LinkedList<Condition>();
				conditions.add(new SchemaCondition(companyName));
				conditions.add(new FieldCondition(B1WorklistEntity.class, "taskId", task.getId()));
				B1WorklistEntity worklist = factory.selectOneByConditions(B1WorklistEntity.class, conditions);
				if (null != worklist) {
					worklist.setStatus(TaskStatusEnum.Terminated);
					factory.update(worklist);
				}
			}
		} else if (persistentObject instanceof ExecutionEntity && OperationTypeEnum.DELETE == operationType) {
			ExecutionEntity execution = (ExecutionEntity) persistentObject;
			if (!isOfCompany(execution.getSchemaName()) || !execution.isProcessInstance() || !execution.isEnded()
					|| null == execution.getB1WorkflowInstanceId()) {
				return;
			}
			B1WorkflowInstanceEntity workflowInstance = commandContext.getB1WFObjectManager()
					.findB1WorkflowInstance(commandContext, companyName, execution.getB1WorkflowInstanceId());
			if (null == workflowInstance) {
				LogHelper.getInstance().logWarning(CLS, "dispatch", "No workflow instance %s in company %s for ended process instance %s",
						execution.getB1WorkflowInstanceId(), companyName, execution.getId());
				return;
			}
			DateTime now = getCompanyDateTime();
			workflowInstance.setStatus(WorkflowInstanceStatusEnum.Completed.toString());
			workflowInstance.setEndDate(B1Datetime.dateFormatter.print(now));
			workflowInstance.setEndTime(WorkflowDateFormat.getB1Time(now.toDate()));
			workflowInstance.setForceUpdate(true);
			commandContext.getDefaultPersistentSession().update(workflowInstance);
		}
	}

	protected boolean isOfCompany(String schemaName) {
		return null != schemaName && schemaName.equalsIgnoreCase(companyName);
	}

	/**
	 * The company's date and time, from its database server.
	 */
	protected DateTime getCompanyDateTime() {
		return B1Datetime.getServerDateTime(DiSessionFactory.getDiCompanyForQuery(companyName));
	}
}
