/*
 * Creates a task entity when a user task starts, and settles it when the task is signalled.
 * execute binds a new TaskEntity to the execution and copies the execution's input and output
 * parameter variables onto it. For the "B1UserList" owner kind it also evaluates the owner
 * expression into a ';'-joined assignee, then inserts the task. signal takes the TaskEntity and
 * any B1MessageParam values from the signal data and loads the task's worklist entity. It then
 * either marks the task Terminated, or fills outputs, data objects, an optional note and the owner
 * before marking it Completed; leave runs at the end in every case.
 */
package sap.b1workflow.engine.bpmn.behavior;

import com.sap.b1wf.engine.script.ExpressionManager;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import sap.b1.log.LogContext;
import sap.b1.log.LogHelper;
import sap.b1workflow.engine.bpmn.activity.UserTaskDefinition;
import sap.b1workflow.engine.bpmn.data.B1TaskOutputInstance;
import sap.b1workflow.engine.bpmn.data.DataIOAssociationDefinition;
import sap.b1workflow.engine.bpmn.data.DataOutputDefImpl;
import sap.b1workflow.engine.bpmn.data.DictionaryDataObjectInstance;
import sap.b1workflow.engine.bpmn.delegate.FlowObjectExecution;
import sap.b1workflow.engine.bpmn.delegate.TaskActivityBehavior;
import sap.b1workflow.engine.command.QueryWorkListCmd;
import sap.b1workflow.engine.context.Context;
import sap.b1workflow.engine.entity.bpmn.B1WorklistDataInput;
import sap.b1workflow.engine.entity.bpmn.B1WorklistDataOutput;
import sap.b1workflow.engine.entity.bpmn.B1WorklistEntity;
import sap.b1workflow.engine.entity.bpmn.B1WorklistNote;
import sap.b1workflow.engine.entity.bpmn.ExecutionEntity;
import sap.b1workflow.engine.entity.bpmn.TaskEntity;
import sap.b1workflow.engine.enumeration.TaskStatusEnum;
import sap.b1workflow.engine.msg.b1.B1MessageParam;
import sap.b1workflow.engine.persistence.PersistentSession;
import sap.b1workflow.engine.script.ExpressionHelper;
import sap.b1workflow.engine.script.InternalExpression;

/**
 * Behavior of a user task: creates the task on execute and completes or
 * terminates it on signal.
 */
public class UserTaskActivityBehavior extends TaskActivityBehavior {

	public UserTaskActivityBehavior(UserTaskDefinition taskDefinition) {
		super(taskDefinition);
	}

	/**
	 * The definition is held by the base class as flowNodeImpl; the constructor only ever passes a
	 * UserTaskDefinition, so this cast holds.
	 */
	private UserTaskDefinition getTaskDef() {
		return (UserTaskDefinition) flowNodeImpl;
	}

	@Override
	public void prepare(FlowObjectExecution entity) {
		super.prepare(entity);
	}

	@Override
	public void execute(FlowObjectExecution execution) {
		TaskEntity task = TaskEntity.create();
		// Set first so that log lines written during the rest of execute carry the new task's id.
		LogContext.set("TaskId", task.getId());
		task.setExecution(execution);
		task.setTaskDefinition(getTaskDef());
		task.pushParams();
		task.getInputParamVars().setVariables(execution.getInputParamVars(), execution.getInputParamVars().getVariables());
		task.getOutputParamVars().setVariables(execution.getOutputParamVars(), execution.getOutputParamVars().getVariables());
		// The manager stays null when the execution is not an ExecutionEntity, and evaluate then
		// receives null.
		ExpressionManager expressionManager = null;
		if (execution instanceof ExecutionEntity){
			expressionManager = ((ExecutionEntity) execution).getExpressionManager();
		}
		// Only this owner kind sets an assignee; any other potential owner ref leaves the task
		// without one.
		if (getTaskDef().getPotentialOwnerRef().getId().equals("B1UserList")) {
			if (getTaskDef().getPotentialOwnerParameterValues().keySet().size() > 0) {
				// Only one parameter is used: the first key in the map's iteration order, so with
				// several parameters the choice depends on that order.
				String key = getTaskDef().getPotentialOwnerParameterValues().keySet().toArray()[0].toString(); 
				String strExpression = getTaskDef().getPotentialOwnerParameterValues().get(key);
				InternalExpression expr = ExpressionHelper.analyzeExpression(strExpression, "id:");
				Object set = ExpressionHelper.evaluate(expressionManager, execution, expr);
				// join the evaluated potential owners with ';'
				int len = Array.getLength(set);
				StringBuilder bld = new StringBuilder();
				for (int i = 0; i < len; i++){
					if (i != 0){
						bld.append(";");
					}
					bld.append(Array.get(set, i).toString());
				}
				task.setAssignee(bld.toString());
			} else
				LogHelper.getInstance().logError(UserTaskActivityBehavior.class, "execute", "There's no potential owners defined for task, id="+getTaskDef().getId());
		}

		// Insertion comes last, after the assignee and both variable sets are on the task.
		task.insert((ExecutionEntity) execution);
	}

	@Override
	public void signal(FlowObjectExecution execution, String signalEvent, Object... signalData) {
		// With null or empty signal data nothing is updated and the node only leaves.
		if (null != signalData && 0 < signalData.length) {
			TaskEntity task = null;
			Hashtable<String, String> trigParams = new Hashtable<String, String>();
			// If several TaskEntity objects arrive, the last one wins. Hashtable takes no null key
			// or value, so a B1MessageParam with either null throws NullPointerException, and a
			// repeated key keeps its last value.
			for (Object object : signalData) {
				if (object instanceof TaskEntity) {
					task = (TaskEntity) object;
				} else if (object instanceof List<?>) {
					List<?> temp = Arrays.asList(((List<?>) object).toArray());
					for (Object p : temp) {
						if (p instanceof B1MessageParam) {
							B1MessageParam param = (B1MessageParam) p;
							trigParams.put(param.getKey(), param.getValue());
						}
					}
				}
			}
			// Without a TaskEntity in the signal data, the worklist is left untouched.
			if (null != task) {
				ExecutionEntity executionEntity = (ExecutionEntity) execution;
				// A fresh manager serves this signal only; the finally block resets it to null
				// even when a step throws.
				executionEntity.setExpressionManager(new ExpressionManager());
				try {
					// the worklist entity carries the task's data inputs and outputs
					QueryWorkListCmd queryCmd = new QueryWorkListCmd(task.getSchemaName(), task.getId());
					B1WorklistEntity worklistEntity = queryCmd.execute(Context.getCommandContext());
					// prepare runs after the worklist is loaded; its matching cleanup call is
					// reached only on the completion branch.
					prepare(executionEntity);
					// The event name is compared ignoring case, and every other event takes the
					// completion branch.
					if (signalEvent.equalsIgnoreCase("terminated")) {
						worklistEntity.setStatus(TaskStatusEnum.Terminated);
					} else {
						List<B1WorklistDataOutput> outputs = worklistEntity.getDataOutputs();
						List<B1WorklistDataInput> inputs = worklistEntity.getDataInputs();
						// Inputs are paired with outputs by index; outputs past the end of the
						// input list get "" as input type and subtype.
						int size = outputs.size();
						for (int i = 0; i < size; i++) {
							B1WorklistDataInput in = null;
							if (i < inputs.size()) {
								in = worklistEntity.getDataInputs().get(i);
							}
							B1WorklistDataOutput out = outputs.get(i);
							String inType = null == in ? "" : in.getObjType();
							String outType = out.getObjType();
							String dfltType = worklistEntity.getObjType();
							String inSubType = null == in ? "" : in.getObjSubType();
							String outSubType = out.getObjSubType();
							String dfltSubType = worklistEntity.getObjSubType();
							// Fallback order is the output's own type, then the worklist's type,
							// then the paired input's. For example, an empty output type with
							// worklist type "17" and input type "22" becomes "17".
							if (null == outType || outType.isEmpty()) {
								if (null != dfltType && !dfltType.isEmpty()) {
									out.setObjType(dfltType);
								} else {
									out.setObjType(inType);
								}
							}
							if (null == outSubType || outSubType.isEmpty()) {
								if (null != dfltSubType && !dfltSubType.isEmpty()) {
									out.setObjSubType(dfltSubType);
								} else {
									out.setObjSubType(inSubType);
								}
							}
							// A trigger parameter whose key equals the output's object type
							// supplies the key; a param "17"→"105" sets objKey "105" on a
							// type-"17" output.
							if (0 < trigParams.size()) {
								if (trigParams.containsKey(out.getObjType())) {
									out.setObjKey(trigParams.get(out.getObjType()));
								}
							}

							// Only outputs that exist as execution output variables are copied
							// further; the others keep just the type and key set above.
							if (executionEntity.getOutputParamVars().hasVariable(out.getDataId())) {
								String itemSubRef = executionEntity.getOutputParamVars().getVariableItemSubject(out.getDataId());
								if (itemSubRef.equals(DataOutputDefImpl.B1_USERTASK_OUTPUT)) {
									B1TaskOutputInstance taskOut = (B1TaskOutputInstance) executionEntity.getOutputParamVars().getVariable(out.getDataId());
									// A subtype is appended after '/', so type "17" with subtype
									// "A" gives "17/A"; an empty subtype leaves "17".
									String objType = out.getObjType();
									if (out.getObjSubType() != null && !out.getObjSubType().isEmpty()) {
										objType += "/" + out.getObjSubType();
									}
									taskOut.setObjType(objType);
									taskOut.setKey(out.getObjKey());

									// Only the first association whose source is this output is
									// handled; the loop stops there even when its target is not a
									// dictionary.
									for (DataIOAssociationDefinition association : this.flowNodeImpl.DataOutputAssociations) {
										if (association.getSourceRef().equals(out.getDataId())) {
											Object target = executionEntity.getDataObject(association.getTargetRef());
											if (target instanceof DictionaryDataObjectInstance) {
												((DictionaryDataObjectInstance) target).putItem(objType, out.getObjKey());
												// also fill Key and ObjType when the output dictionary has them
												if (((DictionaryDataObjectInstance) target).containsKey("Key")) {
													((DictionaryDataObjectInstance) target).putItem("Key", out.getObjKey());
												}
												if (((DictionaryDataObjectInstance) target).containsKey("ObjType")) {
													((DictionaryDataObjectInstance) target).putItem("ObjType", objType);
												}
											}
											break;
										}
									}
								} else
									LogHelper.getInstance().logError(UserTaskActivityBehavior.class, "signal", "ItemSubjectRef of %s must be B1 USERTASK Output", out.getDataId());
							}
						}
						cleanup(executionEntity);
						// A note is written only when a "Comment" parameter came with the signal;
						// its creator is the "User" parameter, or null if none was sent.
						if (trigParams.containsKey("Comment")) {
							PersistentSession dbSqlSession = Context.getCommandContext().getDefaultPersistentSession();
							B1WorklistNote note = new B1WorklistNote();
							note.setCreator(trigParams.get("User"));
							note.setWfInstanceId(worklistEntity.getWorkflowInstanceId());
							note.setTaskId(worklistEntity.getTaskId());
							// The line id is one past the current note count, so two existing
							// notes give "3".
							note.setLineId(String.valueOf(worklistEntity.getNotes().size() + 1));
							note.setNote(trigParams.get("Comment"));
							note.setAccess("T");
							dbSqlSession.insert(note);
						}

						// treat the user who triggered the task as the owner
						if (null == worklistEntity.getOwner() || worklistEntity.getOwner().isEmpty()) {
							// When no "User" parameter was sent, the owner is set to null.
							worklistEntity.setOwner(trigParams.get("User"));
						}
						// Completed is set only after outputs, data objects and the note are
						// handled.
						worklistEntity.setStatus(TaskStatusEnum.Completed);
					}
				} finally {
					executionEntity.setExpressionManager(null);
				}
			}
		}
		// Reached on every path: no data, no task, terminated or completed.
		leave(execution);
	}
}
