/*
 * Runs one inbound message through a handler chosen by its trigger event, inside an optional
 * database transaction on the command context's default persistent session. Each handler looks up
 * its entities through the object manager, using the message's source database and field value or
 * the stored task id, then changes status, owner or timer state and writes the entities back.
 * Template handlers also switch the template's timers on or off through TimerManager. The message
 * is marked handled only after its handler returns, and that flag decides whether the outer
 * finally block rolls back. Several failure paths roll back first, then record an Error or
 * ImportFailed status, and rethrow wrapped in RuntimeException.
 */
package sap.b1workflow.engine.command;

import com.sap.b1wf.engine.command.CommandBase;

import java.util.List;

import sap.b1.log.LogContext;
import sap.b1.log.LogHelper;
import sap.b1.log.LogMessageId;
import sap.b1workflow.engine.bpmn.BpmnProcessInstance;
import sap.b1workflow.engine.bpmn.process.TimerDeclarationImpl;
import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.entity.B1MessageEntity;
import sap.b1workflow.engine.entity.B1WorkflowTemplateEntity;
import sap.b1workflow.engine.entity.bpmn.B1WorkflowInstanceEntity;
import sap.b1workflow.engine.entity.bpmn.B1WorklistEntity;
import sap.b1workflow.engine.entity.bpmn.ExecutionEntity;
import sap.b1workflow.engine.entity.bpmn.ProcessDefinitionEntity;
import sap.b1workflow.engine.entity.bpmn.TimerEntity;
import sap.b1workflow.engine.enumeration.DatabaseTypeEnum;
import sap.b1workflow.engine.enumeration.ProcessDefinitionStatusEnum;
import sap.b1workflow.engine.enumeration.TaskStatusEnum;
import sap.b1workflow.engine.enumeration.TriggerEventEnum;
import sap.b1workflow.engine.enumeration.WorkflowInstanceStatusEnum;
import sap.b1workflow.engine.msg.b1.B1MessageExecutor;
import sap.b1workflow.engine.persistence.PersistentSession;
import sap.b1workflow.engine.persistence.manager.ConditionalEventManager;
import sap.b1workflow.engine.persistence.manager.TimerManager;
import sap.b1workflow.engine.persistence.session.HanaSession;
import sap.b1workflow.engine.persistence.session.SqlServerSession;
import sap.b1workflow.engine.persistence.session.param.SessionParam;

/**
 * Handles a B1 message according to its trigger event: starting or cancelling a
 * workflow instance, picking up, completing or forwarding a task, and importing,
 * activating, deactivating or deleting a workflow template.
 */
public final class HandleB1MessageCmd extends CommandBase<Object> {

    /**
     * Source class passed to LogHelper.logError by the template handlers.
     */
    private static final Class<?> CLS = HandleB1MessageCmd.class;

    /**
     * Selects the handler in execute. A value with no case reaches default, so it changes no data,
     * yet the message is still marked handled and the transaction committed.
     */
    private TriggerEventEnum trigger;

    /**
     * Supplies the source company database (getSourceDB), the looked-up id (getFieldValue) and the
     * acting user (getUserID). Its handled flag also decides the final rollback in execute.
     */
    private B1MessageEntity msg;

    /**
     * Task id used by pickupTask, forwardTask and completeTask instead of the message field value.
     */
    private String taskId;

    /**
     * Trigger parameters passed unchanged to CompleteTaskCmd and
     * StartProcessInstanceCmdBaseOnB1Message.
     */
    private List<?> trigParams;

    /**
     * The company database name goes to CommandBase and is used for workflow-instance lookups.
     * Worklist and template lookups use msg.getSourceDB() instead.
     */
    public HandleB1MessageCmd(String companyDbName, TriggerEventEnum trigger,
            String taskId, List<?> params, B1MessageEntity b1Message) {
        super(companyDbName);
        this.trigger = trigger;
        this.msg = b1Message;
        this.taskId = taskId;
        this.trigParams = params;
    }

    @Override
    public Object execute(CommandContext commandContext) {

        // Stays null for the default branch and for deactivateTemplate and deleteTemplate, which
        // return null.
        Object result = null;

        // Outer logging scope. It is left in the outer finally so it is popped on both success and
        // failure.
        LogContext logCtx = LogContext.enter("Scope", "B1MessageHandle");

        try {

            // The same config flag is read again before commit and before rollback, so whether a
            // transaction is used must stay consistent across all three checks.
            if (WorkflowEngineConfig.getDefaultInstance().isUseDBTransaction())
                commandContext.getDefaultPersistentSession().startTransaction();

            // A null trigger makes the switch throw NullPointerException, which skips
            // setHandledSuccessful, so the finally block rolls back any open transaction.
            switch (this.trigger) {

            case StartWorkflowInstance: {
                // Each case enters two nested log contexts and leaves them in reverse order in its
                // finally, so the context stack unwinds correctly even when the handler throws.
                LogContext actionCtx = LogContext.enter("Instance", "start");
                LogContext messageIdCtx = LogContext.enter("MessageId",
                        LogMessageId.eStartInstanceFail.toString());
                try {
                    result = startWorkflowInstance(commandContext);
                } catch (Exception ex) {
                    // Logs and then wraps the exception, so every failure leaves execute as a
                    // RuntimeException and the handled flag stays false.
                    LogHelper.getInstance().logException(ex);

                    throw new RuntimeException(ex);
                } finally {
                    messageIdCtx.leave();
                    actionCtx.leave();
                }
                break;
            }

            case CancelWorkflowInstance: {
                LogContext actionCtx = LogContext.enter("Instance", "cancel");
                LogContext messageIdCtx = LogContext.enter("MessageId",
                        LogMessageId.eCancelInstanceFail.toString());
                try {
                    result = cancelWorkflowInstance(commandContext);
                } catch (Exception ex) {
                    LogHelper.getInstance().logException(ex);

                    throw new RuntimeException(ex);
                } finally {
                    messageIdCtx.leave();
                    actionCtx.leave();
                }
                break;
            }

            case PickupTask: {
                LogContext actionCtx = LogContext.enter("Task", "pickup");
                LogContext messageIdCtx = LogContext.enter("MessageId",
                        LogMessageId.ePickupTaskFail.toString());
                try {
                    result = pickupTask(commandContext);
                } catch (Exception ex) {
                    // Pickup failures are logged under an explicit message id, unlike the other
                    // cases.
                    LogHelper.getInstance().logException(LogMessageId.ePickupTaskFail,
                            ex);
                    throw new RuntimeException(ex);
                } finally {
                    messageIdCtx.leave();
                    actionCtx.leave();
                }
                break;
            }
            case CompleteTask: {
                LogContext actionCtx = LogContext.enter("Task", "complete");
                LogContext messageIdCtx = LogContext.enter("MessageId",
                        LogMessageId.eCompleteTaskFail.toString());
                try {
                    result = completeTask(commandContext);
                } catch (Exception ex) {
                    // Rolls back before writing the Error status, so that write is not undone
                    // together with the failed completion work.
                    commandContext.getDefaultPersistentSession().rollbackTransaction();

                    // update workflow instance: status = error
                    B1WorkflowInstanceEntity b1wfi = null;
                    // Looks up the worklist by the message field value, not by taskId, to reach
                    // the owning workflow instance.
                    B1WorklistEntity workList = commandContext.getB1WFObjectManager()
                            .findB1WorklistEntity(commandContext, msg.getSourceDB(),
                                    msg.getFieldValue());
                    // If either lookup returns null, no status is written, but the original
                    // exception is still rethrown below.
                    if (null != workList) {
                        LogContext.set("InstanceId", workList.getWorkflowInstanceId());
                        b1wfi = commandContext
                                .getB1WFObjectManager()
                                .findB1WorkflowInstance(commandContext, getCompanyDbName(),
                                        workList.getWorkflowInstanceId());
                    }
                    if (null != b1wfi) {
                        b1wfi.setForceUpdate(true);
                        b1wfi.setStatus(WorkflowInstanceStatusEnum.Error.toString());
                        // The Error status is written through the session factory of
                        // getPersistentSession(), not the default session used elsewhere.
                        commandContext.getPersistentSession().getPersistentSessionFactory()
                                .update(b1wfi);
                    }

                    LogHelper.getInstance().logException(
                            LogMessageId.eCompleteTaskFail, ex);

                    // the transaction has already been rolled back at this point
                    throw new RuntimeException(ex);
                } finally {
                    messageIdCtx.leave();
                    actionCtx.leave();
                }
                break;
            }
            case ForwardTask: {
                LogContext actionCtx = LogContext.enter("Task", "forward");
                LogContext messageIdCtx = LogContext.enter("MessageId",
                        LogMessageId.eFarwardTaskFail.toString());
                try {
                    result = forwardTask(commandContext);
                } catch (Exception ex) {
                    LogHelper.getInstance().logException(ex);

                    throw new RuntimeException(ex);
                } finally {
                    messageIdCtx.leave();
                    actionCtx.leave();
                }
                break;
            }
            case ImportingTemplate: {
                LogContext actionCtx = LogContext.enter("Template", "import");
                LogContext messageIdCtx = LogContext.enter("MessageId",
                        LogMessageId.eImportTemplateFail.toString());
                try {
                    result = importingTemplate(commandContext);
                } catch (Exception ex) {
                    LogHelper.getInstance().logException(ex);

                    throw new RuntimeException(ex);
                } finally {
                    messageIdCtx.leave();
                    actionCtx.leave();
                }
                break;
            }

            case ActivateTemplate: {
                LogContext actionCtx = LogContext.enter("Template", "activate");
                LogContext messageIdCtx = LogContext.enter("MessageId",
                        LogMessageId.eActiveTemplateFail.toString());
                try {
                    result = activateTemplate(commandContext);
                } catch (Exception ex) {
                    LogHelper.getInstance().logException(ex);

                    throw new RuntimeException(ex);
                } finally {
                    messageIdCtx.leave();
                    actionCtx.leave();
                }
                break;
            }

            case DeleteTemplate: {
                LogContext actionCtx = LogContext.enter("Template", "delete");
                LogContext messageIdCtx = LogContext.enter("MessageId",
                        LogMessageId.eDeleteTemplateFail.toString());
                try {
                    result = deleteTemplate(commandContext);
                } catch (Exception ex) {
                    LogHelper.getInstance().logException(ex);

                    throw new RuntimeException(ex);
                } finally {
                    messageIdCtx.leave();
                    actionCtx.leave();
                }
                break;
            }

            case DeactivateTemplate: {
                LogContext actionCtx = LogContext.enter("Template", "deactivate");
                LogContext messageIdCtx = LogContext.enter("MessageId",
                        LogMessageId.eDeactiveTemplateFail.toString());
                try {
                    result = deactivateTemplate(commandContext);
                } catch (Exception ex) {
                    LogHelper.getInstance().logException(ex);

                    throw new RuntimeException(ex);
                } finally {
                    messageIdCtx.leave();
                    actionCtx.leave();
                }
                break;
            }

            default:
                break;
            }

            // Reached only when no case threw. It is set before commit, so if commitTransaction
            // itself throws, the flag is already true and the finally block skips its rollback.
            this.msg.setHandledSuccessful(true);

            if (WorkflowEngineConfig.getDefaultInstance().isUseDBTransaction())
                commandContext.getDefaultPersistentSession().commitTransaction();
        }

        finally {
            // Rolls back only when transactions are enabled, one is open, and the message was not
            // marked handled. For example, a handler exception leaves the flag false and triggers
            // the rollback.
            if (WorkflowEngineConfig.getDefaultInstance().isUseDBTransaction()
                    && commandContext.getDefaultPersistentSession().isInTransaction()
                    && !this.msg.isHandledSuccessful())
                commandContext.getDefaultPersistentSession().rollbackTransaction();
            logCtx.leave();
        }

        return result;
    }

    /**
     * Looks up the template and its latest process definition, resolves the definition, then marks
     * every timer returned for the template inactive and unregisters it. Returns null.
     */
    private Object deactivateTemplate(CommandContext commandContext) {
        LogHelper.getInstance().logInfo(this.getClass(), "deactivateTemplate",
                "DeActivating template id=%s in company %s",
                new Object[] { msg.getFieldValue(), msg.getSourceDB() });

        // Looks up the template by the message field value in the source company. A null result
        // aborts with RuntimeException before any timer is touched.
        B1WorkflowTemplateEntity wftemplate = commandContext.getB1WFObjectManager()
                .findB1WorkflowTemplateEntityById(commandContext, msg.getSourceDB(),
                        msg.getFieldValue());

        if (null == wftemplate) {
            throw new RuntimeException(String.format(
                    "Can't find the template based on OWMG Id %s in company %s",
                    msg.getFieldValue(), msg.getSourceDB()));
        }

        // Sets template and definition ids on the current log context, so later log lines in this
        // scope carry them.
        LogContext.set("TemplateId", wftemplate.getId());
        LogContext.set("ProcessDefinitionId", wftemplate.getProcessDefinitionId());

        ProcessDefinitionEntity processDefEntity = null;

        // The latest process definition is looked up by the id stored on the template.
        processDefEntity = commandContext.getProcessDefinitionManager()
                .findLatestProcessDefinitionById(wftemplate.getProcessDefinitionId());

        if (null == processDefEntity) {
            throw new RuntimeException(String
                    .format("Can't find the process definition Id %s based on template id %s in company %s",
                            wftemplate.getProcessDefinitionId(), msg.getFieldValue(),
                            msg.getSourceDB()));
        }

        // A status other than Imported is only logged as an error, and deactivation still
        // continues.
        if (processDefEntity.getStatus() != ProcessDefinitionStatusEnum.Imported) {
            LogHelper
                    .getInstance()
                    .logError(
                            CLS,
                            "deactivateTemplate",
                            String.format(
                                    "Process definition Id %s based on template id %s has incorrect status, must be imported",
                                    processDefEntity.getId(), msg.getFieldValue()));
        }

        // resolve the process definition
        processDefEntity = commandContext.getProcessDefinitionManager()
                .resolveProcessDefinition(processDefEntity);

        // Fetches the template's timers from TimerManager for the source company.
        List<TimerEntity> timerEntities = TimerManager.getInstance().getTimerEntities(
                msg.getSourceDB(), wftemplate.getId(), false);

        // Each timer is saved as inactive with forceUpdate set before TimerManager unregisters it.
        for (TimerEntity timerEntity : timerEntities) {
            timerEntity.setActive(false);
            timerEntity.setForceUpdate(true);
            commandContext.getDefaultPersistentSession().update(timerEntity);

            // let TimerManager unregister this timer
            TimerManager.getInstance().unregister(timerEntity);
        }

        return null;
    }

    /**
     * Follows the same lookup and resolve steps as deactivateTemplate, but skips the status check
     * and only touches timers that are still active. Returns null.
     */
    private Object deleteTemplate(CommandContext commandContext) {
        LogHelper.getInstance().logInfo(this.getClass(), "deleteTemplate",
                "Deleting template id=%s in company %s",
                new Object[] { msg.getFieldValue(), msg.getSourceDB() });

        B1WorkflowTemplateEntity wftemplate = commandContext.getB1WFObjectManager()
                .findB1WorkflowTemplateEntityById(commandContext, msg.getSourceDB(),
                        msg.getFieldValue());

        if (null == wftemplate) {
            throw new RuntimeException(String.format(
                    "Can't find the template based on OWMG Id %s in company %s",
                    msg.getFieldValue(), msg.getSourceDB()));
        }

        LogContext.set("TemplateId", wftemplate.getId());
        LogContext.set("ProcessDefinitionId", wftemplate.getProcessDefinitionId());

        ProcessDefinitionEntity processDefEntity = null;

        processDefEntity = commandContext.getProcessDefinitionManager()
                .findLatestProcessDefinitionById(wftemplate.getProcessDefinitionId());

        if (null == processDefEntity) {
            throw new RuntimeException(String
                    .format("Can't find the process definition Id %s based on template id %s in company %s",
                            wftemplate.getProcessDefinitionId(), msg.getFieldValue(),
                            msg.getSourceDB()));
        }

        // resolve the process definition
        processDefEntity = commandContext.getProcessDefinitionManager()
                .resolveProcessDefinition(processDefEntity);

        List<TimerEntity> timerEntities = TimerManager.getInstance().getTimerEntities(
                msg.getSourceDB(), wftemplate.getId(), false);

        for (TimerEntity timerEntity : timerEntities) {
            // Already-inactive timers are neither rewritten nor unregistered again.
            if (!timerEntity.isActive())
                continue;

            timerEntity.setActive(false);
            timerEntity.setForceUpdate(true);
            commandContext.getDefaultPersistentSession().update(timerEntity);

            // let TimerManager unregister this timer
            TimerManager.getInstance().unregister(timerEntity);
        }

        return null;
    }

    /**
     * Resolves the template's latest process definition and brings its timers to the active state,
     * creating them from the definition's timer declarations when the template has no timers yet.
     * Returns the template.
     */
    private Object activateTemplate(CommandContext commandContext) {

        LogHelper.getInstance().logInfo(this.getClass(), "activateTemplate",
                "Activating template id=%s in company %s",
                new Object[] { msg.getFieldValue(), msg.getSourceDB() });

        B1WorkflowTemplateEntity wftemplate = commandContext.getB1WFObjectManager()
                .findB1WorkflowTemplateEntityById(commandContext, msg.getSourceDB(),
                        msg.getFieldValue());

        // Without a template there is nothing to mark Error, so this throw happens before the try
        // block below.
        if (null == wftemplate) {
            throw new RuntimeException(String.format(
                    "Can't find the template based on OWMG Id %s in company %s",
                    msg.getFieldValue(), msg.getSourceDB()));
        }

        LogContext.set("TemplateId", wftemplate.getId());
        LogContext.set("ProcessDefinitionId", wftemplate.getProcessDefinitionId());

        ProcessDefinitionEntity processDefEntity = null;

        processDefEntity = commandContext.getProcessDefinitionManager()
                .findLatestProcessDefinitionById(wftemplate.getProcessDefinitionId());

        if (null == processDefEntity) {
            throw new RuntimeException(String
                    .format("Can't find the process definition Id %s based on template id %s in company %s",
                            wftemplate.getProcessDefinitionId(), msg.getFieldValue(),
                            msg.getSourceDB()));
        }

        // As in deactivateTemplate, a wrong status is logged but does not stop activation.
        if (processDefEntity.getStatus() != ProcessDefinitionStatusEnum.Imported) {
            LogHelper
                    .getInstance()
                    .logError(
                            CLS,
                            "activateTemplate",
                            String.format(
                                    "Process definition Id %s based on template id %s has incorrect status, must be imported",
                                    processDefEntity.getId(), msg.getFieldValue()));
        }
        // Any failure in resolving or in timer setup is caught below, which rolls back and marks
        // the template and definition Error.
        try {
            // resolve the process definition
            processDefEntity = commandContext.getProcessDefinitionManager()
                    .resolveProcessDefinition(processDefEntity);

            // prepare timer declaration
            List<TimerDeclarationImpl> timerDeclarations = processDefEntity
                    .getTimerDefinitions();

            // Existing timers for this template in the source company. Their count decides whether
            // new timers are created.
            List<TimerEntity> timerEntities = TimerManager.getInstance()
                    .getTimerEntities(msg.getSourceDB(), wftemplate.getId(), false);

            // create timers from the declarations when none exist yet, otherwise reactivate the existing ones
            if (timerDeclarations.size() > 0 && timerEntities.size() <= 0) {
                // Example: 2 declarations and 0 stored timers create and register 2 new timers. 2
                // declarations and 3 stored timers reactivate the 3 stored ones. 0 declarations
                // take the else branch and reactivate whatever timers exist.
                for (TimerDeclarationImpl t : timerDeclarations) {
                    TimerEntity timerEntity = TimerEntity
                            .getInstanceFromTimerDeclaration(msg.getSourceDB(), t);
                    timerEntity.setActive(true);
                    timerEntity.setTemplateId(wftemplate.getId());

                    // When a declaration leaves the job handler configuration null, it defaults to
                    // the process definition id.
                    if (timerEntity.getJobHandlerConfiguration() == null) {
                        timerEntity.setJobHandlerConfiguration(processDefEntity.getId());
                    }

                    // New timers are handed to TimerManager with addTimerEntity, not written
                    // through the default session like reactivated ones.
                    TimerManager.getInstance().addTimerEntity(timerEntity);

                    // let TimerManager register this timer
                    TimerManager.getInstance().register(timerEntity);
                }

            } else {

                // Reactivation saves each stored timer with forceUpdate before registering it.
                for (TimerEntity timerEntity : timerEntities) {
                    timerEntity.setActive(true);
                    timerEntity.setForceUpdate(true);
                    commandContext.getDefaultPersistentSession().update(timerEntity);

                    // let TimerManager register this timer
                    TimerManager.getInstance().register(timerEntity);
                }
            }

            // wake up the ConditionMonitor
            ConditionalEventManager.getInstance().wakeupMonitor();
        } catch (Exception e) {

            // Rolls back first, so the Error status writes below are not undone with the failed
            // activation.
            commandContext.getDefaultPersistentSession().rollbackTransaction();

            // update template and process definition: status = error
            wftemplate.setStatus(ProcessDefinitionStatusEnum.Error);
            // The template is always marked Error. The null check below covers
            // resolveProcessDefinition returning null.
            commandContext.getPersistentSession().update(wftemplate);

            if (null != processDefEntity) {
                processDefEntity.setStatus(ProcessDefinitionStatusEnum.Error);
                commandContext.getPersistentSession().update(processDefEntity);

                LogHelper
                        .getInstance()
                        .logError(CLS, "importingTemplate",
                                "Failed to create process instance with process definition id =%s, key=%s, error = %s",
                                new Object[] { processDefEntity.getId(),
                                        processDefEntity.getKey(), e.getMessage() });
            }

            LogHelper.getInstance().logException(e);

            // the transaction has already been rolled back at this point
            throw new RuntimeException(e);
        }

        // Returned only when timer setup completed without an exception.
        return wftemplate;
    }

    /**
     * Validates an imported definition by creating a process instance from it and deleting that
     * instance again. On success both template and definition become Imported; if creating the
     * instance fails, both become ImportFailed.
     */
    private Object importingTemplate(CommandContext commandContext) {

        B1WorkflowTemplateEntity wftemplate = commandContext.getB1WFObjectManager()
                .findB1WorkflowTemplateEntityById(commandContext, msg.getSourceDB(),
                        msg.getFieldValue());

        if (null == wftemplate) {
            throw new RuntimeException(String.format(
                    "Can't find the template based on OWMG Id %s in company %s",
                    msg.getFieldValue(), msg.getSourceDB()));
        }
        LogContext.set("TemplateId", wftemplate.getId());
        LogContext.set("ProcessDefinitionId", wftemplate.getProcessDefinitionId());

        // A status other than Importing is only logged, and the import still proceeds.
        if (wftemplate.getStatus() != ProcessDefinitionStatusEnum.Importing)
            LogHelper.getInstance().logError(CLS, "importingTemplate",
                    "Wrong status of workflow template, id=%s", wftemplate.getId());

        // forceUpdate is set on the template here and on the definition below, ahead of the status
        // writes.
        wftemplate.setForceUpdate(true);

        ProcessDefinitionEntity processDefEntity = null;

        processDefEntity = commandContext.getProcessDefinitionManager()
                .findLatestProcessDefinitionById(wftemplate.getProcessDefinitionId());

        if (null == processDefEntity) {
            throw new RuntimeException(String
                    .format("Can't find the process definition Id %s based on template id %s in company %s",
                            wftemplate.getProcessDefinitionId(), msg.getFieldValue(),
                            msg.getSourceDB()));
        }

        processDefEntity.setForceUpdate(true);

        if (processDefEntity.getStatus() != ProcessDefinitionStatusEnum.Importing)
            LogHelper.getInstance().logError(CLS, "importingTemplate",
                    "Wrong status of process definition, id=%s", processDefEntity.getId());

        BpmnProcessInstance processInstance = null;
        try {
            // Runs CreateProcessInstanceCmd within the same command context. Any exception here is
            // treated as a failed import.
            CreateProcessInstanceCmd createPICmd = new CreateProcessInstanceCmd(
                    processDefEntity.getId(), msg.getSourceDB());
            processInstance = createPICmd.execute(commandContext);
        } catch (Exception e) {

            commandContext.getDefaultPersistentSession().rollbackTransaction();

            // update template and process definition: status = import failed

            wftemplate.setForceUpdate(true);
            // The template keeps forceUpdate true, while the definition's forceUpdate is set to
            // false before both are written with ImportFailed.
            wftemplate.setStatus(ProcessDefinitionStatusEnum.ImportFailed);

            processDefEntity.setForceUpdate(false);
            processDefEntity.setStatus(ProcessDefinitionStatusEnum.ImportFailed);

            // The failure statuses are written through getPersistentSession() after the rollback
            // above.
            commandContext.getPersistentSession().update(wftemplate);

            commandContext.getPersistentSession().update(processDefEntity);

            LogHelper
                    .getInstance()
                    .logError(CLS, "importingTemplate",
                            "Failed to create process instance with process definition id=%s, key=%s, error=%s",
                            new Object[] { processDefEntity.getId(),
                                    processDefEntity.getKey(), e.getMessage() });
            LogHelper.getInstance().logException(e);

            // the transaction has already been rolled back at this point
            throw new RuntimeException(e);
        }

        // remove the process instance created while importing the template
        processDefEntity = ((ExecutionEntity) processInstance).getProcessDefinition();
        // The definition was read from the instance on the previous line, before the instance is
        // deleted here.
        commandContext.getDefaultPersistentSession().delete(
                (ExecutionEntity) processInstance);

        processDefEntity.getTimerDefinitions();

        // Both objects are written as Imported through the default session, so they commit with
        // the rest of the transaction in execute.
        wftemplate.setStatus(ProcessDefinitionStatusEnum.Imported);
        processDefEntity.setStatus(ProcessDefinitionStatusEnum.Imported);

        commandContext.getDefaultPersistentSession().update(wftemplate);

        commandContext.getDefaultPersistentSession().update(processDefEntity);

        return wftemplate;
    }

    /**
     * Moves the task to the person stored in its forwardTo field.
     */
    private Object forwardTask(CommandContext commandContext) {

        LogContext.set("TaskId", this.taskId);

        B1WorklistEntity workList = commandContext.getB1WFObjectManager()
                .findB1WorklistEntity(commandContext, msg.getSourceDB(), taskId);

        // A missing task aborts with RuntimeException, so the message is not marked handled.
        if (null == workList)
            throw new RuntimeException(String.format("Can't find the task by Id %s",
                    taskId));

        String forwardToPerson = workList.getForwardTo();
        // Example: with forwardTo null or "", the worklist is returned unchanged and nothing is
        // written.
        if (forwardToPerson == null || forwardToPerson.isEmpty())
            return workList;

        workList.setOwner(forwardToPerson);
        // Clearing forwardTo makes a repeated forward message for the same task take the early
        // return above.
        workList.setForwardTo("");
        workList.setStatus(TaskStatusEnum.InProgress);

        workList.setForceUpdate(true);
        commandContext.getDefaultPersistentSession().update(workList);

        return workList;
    }

    /**
     * Delegates to CompleteTaskCmd within the same command context and returns its result.
     * Failures are handled in the CompleteTask case of execute.
     */
    private Object completeTask(CommandContext commandContext) {
        LogContext.set("TaskId", this.taskId);

        // Uses the companyDbName field inherited from CommandBase, not the message's source
        // database.
        CompleteTaskCmd cmd = new CompleteTaskCmd(this.taskId, this.companyDbName,
                this.trigParams);
        return cmd.execute(commandContext);
    }

    /**
     * Assigns an unowned task to the message's user and sets it InProgress. An already-owned task
     * is left unchanged.
     */
    private Object pickupTask(CommandContext commandContext) {

        LogContext.set("TaskId", this.taskId);

        B1WorklistEntity workList = commandContext.getB1WFObjectManager()
                .findB1WorklistEntity(commandContext, msg.getSourceDB(), taskId);

        if (null == workList)
            throw new RuntimeException(String.format("Can't find the task by Id %s",
                    taskId));

        // Example: owner "A" and message user "B" produce only a warning. No exception is thrown,
        // so the message is still marked handled and the transaction commits.
        if (workList.getOwner() != null && !workList.getOwner().isEmpty()) {

            LogHelper
                    .getInstance()
                    .logWarning(
                            LogMessageId.wPickedupAlready,
                            B1MessageExecutor.class,
                            "pickupTask",
                            "taskId %s already been picked up by %s, can't be pick up by %s again",
                            this.taskId, workList.getOwner(), msg.getUserID());

        } else {
            // Owner and status are changed together, then forceUpdate is set before the write.
            workList.setOwner(msg.getUserID());
            workList.setStatus(TaskStatusEnum.InProgress);

            workList.setForceUpdate(true);

            commandContext.getDefaultPersistentSession().update(workList);
        }

        return workList;
    }

    /**
     * Marks the workflow instance named by the message field value as Canceled and returns it.
     */
    private Object cancelWorkflowInstance(CommandContext commandContext) {

        LogContext.set("InstanceId", msg.getFieldValue());

        // The lookup uses getCompanyDbName(), while the error text below reports
        // msg.getSourceDB().
        B1WorkflowInstanceEntity b1wfi = commandContext
                .getB1WFObjectManager()
                .findB1WorkflowInstance(commandContext, this.getCompanyDbName(),
                        msg.getFieldValue());

        if (null == b1wfi) {
            throw new RuntimeException(
                    "Cancel workflow instance: Can't get b1 workflow instance based on b1 message, db="
                            + msg.getSourceDB() + ", instance ="
                            + msg.getFieldValue());
        }

        // Replaces the InstanceId set from the raw field value with the entity's own id.
        LogContext.set("ProcessDefinitionId", b1wfi.getProcessDefinitionId());
        LogContext.set("InstanceId", b1wfi.getId());

        b1wfi.setStatus(WorkflowInstanceStatusEnum.Canceled.toString());
        b1wfi.setForceUpdate(true);
        // Written through the default session's factory, so the change is part of the transaction
        // that execute commits.
        commandContext.getDefaultPersistentSession().getPersistentSessionFactory()
                .update(b1wfi);

        return b1wfi;
    }

    /**
     * Starts a process for the workflow instance named by the message, stores the execution id on
     * the instance, and returns it. On failure the instance is marked Error.
     */
    private Object startWorkflowInstance(CommandContext commandContext) {

        B1WorkflowInstanceEntity b1wfi = null;

        LogContext.set("InstanceId", msg.getFieldValue());

        b1wfi = commandContext
                .getB1WFObjectManager()
                .findB1WorkflowInstance(commandContext, this.getCompanyDbName(),
                        msg.getFieldValue());

        // This check is outside the try block, so a missing instance throws without the
        // error-status handling below.
        if (null == b1wfi) {
            throw new RuntimeException(
                    "Start workflow instance: Can't get b1 workflow instance based on b1 message, db="
                            + msg.getSourceDB() + ", instance ="
                            + msg.getFieldValue());
        }

        // start the process instance for the b1 workflow instance
        try {
            B1WorkflowTemplateEntity wftemplate = commandContext.getB1WFObjectManager()
                    .findB1WorkflowTemplateEntityByProcessDefId(commandContext,
                            msg.getSourceDB(), b1wfi.getProcessDefinitionId());

            // A template is found through the instance's process definition id in the source
            // company.
            if (null == wftemplate) {

                throw new RuntimeException(
                        String.format(
                                "Start workflow instance: Can't get b1 workflow process definition(id=%s) based on workflow instance(id=%s), db=%s",
                                b1wfi.getProcessDefinitionId(), b1wfi.getId(),
                                msg.getSourceDB()));
            }

            // Example: a template in Imported status throws here. The catch below then marks the
            // instance Error and rethrows.
            if (wftemplate.getStatus() != ProcessDefinitionStatusEnum.Active) {
                throw new RuntimeException(
                        String.format(
                                "The status of workflow template is %s, only Active workflow template can start new instance!",
                                wftemplate.getStatus().name()));
            }

            LogContext.set("ProcessDefinitionId", b1wfi.getProcessDefinitionId());
            LogContext.set("InstanceId", b1wfi.getId());

            // The key argument is null, so the process is started by definition id, with the
            // trigger parameters and the message.
            StartProcessInstanceCmdBaseOnB1Message cmd = new StartProcessInstanceCmdBaseOnB1Message(
                    null,// process
                    // definition
                    // key
                    b1wfi.getProcessDefinitionId(), this.trigParams, msg);
            BpmnProcessInstance pi = cmd.execute(commandContext);

            ExecutionEntity ee = (ExecutionEntity) pi;

            // The execution id is kept on the instance and saved by the update after the try
            // block.
            b1wfi.setExecutionId(ee.getId());
        } catch (Exception ex) {
            // Rolls back before the Error status is written.
            commandContext.getDefaultPersistentSession().rollbackTransaction();
            // update workflow instance: status = error
            b1wfi.setForceUpdate(true);
            b1wfi.setStatus(WorkflowInstanceStatusEnum.Error.toString());

            // Picks SqlServerSession by default and HanaSession when the configured database type
            // is HANA.
            Class<? extends PersistentSession> clz = SqlServerSession.class;
            if (DatabaseTypeEnum.dst_HANADB == WorkflowEngineConfig.getDatabaseType())
                clz = HanaSession.class;

            // The Error status goes through a session obtained with UseTran set to false, not
            // through the default session that was just rolled back.
            commandContext
                    .getPersistentSession(clz, new SessionParam("UseTran", false))
                    .getPersistentSessionFactory().update(b1wfi);
            throw new RuntimeException(ex);
        }

        b1wfi.setForceUpdate(true);
        // The success path writes the instance with its new execution id through the default
        // session, inside the transaction in execute.
        commandContext.getDefaultPersistentSession().getPersistentSessionFactory()
                .update(b1wfi);

        return b1wfi;
    }
}
