/*
 * Holds one workflow log entry as a row of table OWFER, with columns mapped through the
 * annotations on its getters. The two package-private constructors build an entry from a log4j
 * LoggingEvent or a java.util.logging LogRecord: each picks a company schema, then fills the
 * message id, task, template and instance ids from the record and LogContext, and maps the level
 * to a one-letter type. WorkflowDBLogHandler drops any record whose schema stays null. Its writer
 * thread uses equals to skip a record identical to the one it wrote just before.
 */
package sap.b1workflow.log;

import java.util.Calendar;
import java.util.logging.LogRecord;

import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

import sap.b1.log.LogContext;
import sap.b1.log.LogMessage;
import sap.b1.log.LogMessageId;
import sap.b1.log.LogParam;
import sap.b1.mapping.core.PersistentObject;
import sap.b1.mapping.core.annotation.FieldName;
import sap.b1.mapping.core.annotation.SchemaName;
import sap.b1.mapping.core.annotation.TableName;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.context.Context;

@TableName(tableName = "OWFER")
public class DBLogRecord implements PersistentObject {
    private String id;
    private String schemaName = null;
    private String remark;
    private String msgDetails;
    private String msgId;
    private String taskId;
    private String errorSource;
    private char msgType;
    private String instanceId;
    private String processDefinitionId;
    private Calendar lastUpdate;

    /**
     * The key is computed on insert by the mapping expression: 1 when the table is empty,
     * otherwise the current maximum AbsEntry plus 1, so a table holding 1, 2 and 7 gets 8.
     */
    @Override
    @FieldName(fieldName = "AbsEntry", isKey = true, insertValueExpression = "CASE WHEN COUNT(*) = 0 THEN 1 ELSE (MAX(\"AbsEntry\") + 1) END")
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Names the company schema the row is written to; WorkflowDBLogHandler discards records where
     * this is null.
     */
    @SchemaName(isGetter = true)
    public String getSchemaName() {
        return schemaName;
    }

    @SchemaName(isSetter = true)
    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    /**
     * Force-update is not supported: the flag passed in is ignored and isForceUpdate always
     * returns false.
     */
    @Override
    public void setForceUpdate(boolean bForce) {
    }

    @Override
    public boolean isForceUpdate() {
        return false;
    }

    @FieldName(fieldName = "Remark")
    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @FieldName(fieldName = "MsgDetails", maxLength = Integer.MAX_VALUE)
    public String getMsgDetails() {
        return msgDetails;
    }

    public void setMsgDetails(String msgDetails) {
        this.msgDetails = msgDetails;
    }

    @FieldName(fieldName = "MsgID")
    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * Maps to CreateDate with CreateTime as its auxiliary column; neither constructor sets this
     * value.
     */
    @FieldName(fieldName = "CreateDate", isB1DateTime = true, isLastUpdate = true, auxiliaryFieldName = "CreateTime")
    public Calendar getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Calendar lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    @FieldName(fieldName = "MsgTaskID")
    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    @FieldName(fieldName = "MsgErrSrc")
    public String getErrorSource() {
        return errorSource;
    }

    public void setErrorSource(String errorSource) {
        this.errorSource = errorSource;
    }

    /**
     * One of 'E', 'W' or 'I' once a constructor found a schema, otherwise the char zero value.
     */
    @FieldName(fieldName = "MsgType")
    public char getMsgType() {
        return msgType;
    }

    public void setMsgType(char msgType) {
        this.msgType = msgType;
    }

    @FieldName(fieldName = "MsgInstID")
    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    @FieldName(fieldName = "TemplateID")
    public String getProcessDefinitionId() {
        return processDefinitionId;
    }

    public void setProcessDefinitionId(String processDefinitionId) {
        this.processDefinitionId = processDefinitionId;
    }

    /**
     * Builds a record from a log4j event. A LogMessage takes its text from getMessage(); any other
     * message object gives its rendered text (null for a null message).
     */
    DBLogRecord(LoggingEvent event) {
        if (event.getMessage() instanceof LogMessage)
            msgDetails = ((LogMessage) event.getMessage()).getMessage();
        else
            msgDetails = event.getRenderedMessage();

        // The company from Context wins and LogContext's CompanyName is the fallback; a name equal
        // to the common database name, ignoring case, is never used. With common name COMMON, a
        // Context company of common is skipped and LogContext is consulted next.
        String companyName = Context.getCompanyName();
        if (null != companyName && !companyName.equalsIgnoreCase(WorkflowEngineConfig.getCommonDbName())) {
            schemaName = companyName;
        }

        if (null == schemaName) {
            companyName = LogContext.find("CompanyName");
            if (null != companyName && !companyName.equalsIgnoreCase(WorkflowEngineConfig.getCommonDbName())) {
                schemaName = companyName;
            }
        }

        // Without a schema the remaining fields stay unset and msgType keeps its zero value.
        if (null == schemaName)
            return;

        // Message id priority: the MessageId parameter of a LogMessage, then LogContext's
        // MessageId, then a general error id for ERROR and FATAL or a general warning id for WARN;
        // other levels keep a null id.
        msgId = getMsgIdFromLoggingEvent(event);

        if (null == msgId)
            msgId = LogContext.find("MessageId");

        if (null == msgId) {
            if (event.getLevel() == Level.ERROR || event.getLevel() == Level.FATAL)
                msgId = LogMessageId.eGeneralError.getId().toString();
            else if (event.getLevel() == Level.WARN)
                msgId = LogMessageId.wGeneralWarning.getId().toString();
        }

        taskId = LogContext.find("TaskId");
        processDefinitionId = LogContext.find("ProcessDefinitionId");
        instanceId = LogContext.find("InstanceId");

        // ERROR and FATAL become 'E', WARN becomes 'W', and every other level, such as INFO or
        // DEBUG, becomes 'I'.
        if (event.getLevel() == Level.ERROR || event.getLevel() == Level.FATAL)
            msgType = 'E';
        else if (event.getLevel() == Level.WARN)
            msgType = 'W';
        else
            msgType = 'I';
    }

    /**
     * Mirrors the log4j constructor. The text is the raw getMessage value, so placeholders such as
     * {0} are not filled from the parameters; only SEVERE maps to 'E' and only WARNING to 'W', so
     * INFO, CONFIG and FINE through FINEST become 'I' with no default id.
     */
    DBLogRecord(LogRecord record) {
        msgDetails = record.getMessage();

        String companyName = Context.getCompanyName();
        if (null != companyName && !companyName.equalsIgnoreCase(WorkflowEngineConfig.getCommonDbName())) {
            schemaName = companyName;
        }

        if (null == schemaName) {
            companyName = LogContext.find("CompanyName");
            if (null != companyName && !companyName.equalsIgnoreCase(WorkflowEngineConfig.getCommonDbName())) {
                schemaName = companyName;
            }
        }

        if (null == schemaName)
            return;

        msgId = getMsgIdFromLogRecordParam(record);

        if (null == msgId)
            msgId = LogContext.find("MessageId");

        if (null == msgId) {
            if (record.getLevel() == java.util.logging.Level.SEVERE)
                msgId = LogMessageId.eGeneralError.getId().toString();
            else if (record.getLevel() == java.util.logging.Level.WARNING)
                msgId = LogMessageId.wGeneralWarning.getId().toString();
        }

        taskId = LogContext.find("TaskId");
        processDefinitionId = LogContext.find("ProcessDefinitionId");
        instanceId = LogContext.find("InstanceId");

        if (record.getLevel() == java.util.logging.Level.SEVERE)
            msgType = 'E';
        else if (record.getLevel() == java.util.logging.Level.WARNING)
            msgType = 'W';
        else
            msgType = 'I';
    }

    /**
     * Looks for a MessageId entry among the record's parameters, giving null when LogParam finds
     * none.
     */
    private static String getMsgIdFromLogRecordParam(LogRecord record) {
        return LogParam.getStringValue(record.getParameters(), "MessageId", null);
    }

    /**
     * A message that is not a LogMessage fails the cast, and a null message fails on getParams;
     * both are caught and give null, so the caller falls back to LogContext.
     */
    private static String getMsgIdFromLoggingEvent(LoggingEvent event) {
        try {
            LogMessage msg = (LogMessage) event.getMessage();
            return LogParam.getStringValue(msg.getParams(), "MessageId", null);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Hashes only msgDetails, which is consistent with equals because equal records have equal
     * msgDetails; a null text hashes to 0.
     */
    @Override
    public int hashCode() {
        if (null == msgDetails)
            return 0;

        return msgDetails.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (null == o)
            return false;

        if (!(o instanceof DBLogRecord))
            return false;

        DBLogRecord other = (DBLogRecord) o;

        if (!compare(other.errorSource, errorSource))
            return false;

        if (!compare(this.instanceId, other.instanceId))
            return false;

        if (!compare(this.msgDetails, other.msgDetails))
            return false;

        if (!compare(this.msgId, other.msgId))
            return false;

        if (!compare(this.processDefinitionId, other.processDefinitionId))
            return false;

        if (!compare(this.remark, other.remark))
            return false;

        if (!compare(this.schemaName, other.schemaName))
            return false;

        if (!compare(this.taskId, other.taskId))
            return false;

        if (this.msgType != other.msgType)
            return false;

        return true;
    }

    /**
     * Null-safe string equality: two nulls are equal, one null is not, otherwise String.equals
     * decides.
     */
    private static boolean compare(String s1, String s2) {
        if (s1 == null && s2 == null)
            return true;

        if (s1 == null || s2 == null)
            return false;

        if (s1 == s2)
            return true;

        return s1.equals(s2);
    }
}
