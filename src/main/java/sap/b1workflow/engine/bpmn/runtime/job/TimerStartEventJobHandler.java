/*
 * Starts a workflow instance when a timer start event fires. execute takes the process definition
 * id as its configuration and reads the highest stored workflow instance id to derive the next
 * one. It then inserts an auto-started, in-progress instance stamped with the company's date, time
 * and user. Finally it runs StartProcessInstanceCmd with that instance id and records the returned
 * execution id on the instance. getCompanyDateTime turns the company's date and time values into a
 * Date.
 */
package sap.b1workflow.engine.bpmn.runtime.job;

import com.sap.b1wf.engine.entity.util.PersistentHelper;
import com.sap.b1wf.interop.diapi.Company;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import sap.b1.mapping.core.MappingField;
import sap.b1workflow.engine.command.StartProcessInstanceCmd;
import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.context.Context;
import sap.b1workflow.engine.entity.bpmn.B1WorkflowInstanceEntity;
import sap.b1workflow.engine.entity.bpmn.ExecutionEntity;
import sap.b1workflow.engine.enumeration.WorkflowInstanceStatusEnum;
import sap.b1workflow.engine.persistence.session.factory.DiSessionFactory;

public class TimerStartEventJobHandler implements JobHandler {
  public static final String TYPE = "timer-start-event";
  
  public String getType() {
    return TYPE;
  }
  
  /**
   * Starts a new auto-started workflow instance for the process definition id passed as
   * configuration. Jobs run here one at a time, so no two read the same highest instance id.
   */
  public synchronized void execute(String configuration, CommandContext commandContext) {
    String currentSchema = Context.getCompanyName();
    // An empty company name counts as no schema, so null is passed to the SQL builder and to the
    // query.
    if (currentSchema==null || currentSchema.isEmpty()) {
      currentSchema = null;
    }
    
    String sqlStmt = "";
    try {
      Class<?> clazz = B1WorkflowInstanceEntity.class;
      MappingField mf = new MappingField(clazz.getDeclaredField("wFInstanceId"), clazz);
      // Builds a SELECT MAX over the field mapped as wFInstanceId, for the current schema and the
      // name OWFI; reflection failures are rethrown unchecked.
      sqlStmt = PersistentHelper.getSqlHelper().buildSelectMaxStatement(clazz, mf, currentSchema,"OWFI");
    } catch (SecurityException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
    
    Object result = commandContext.getDefaultPersistentSession().doQuery(currentSchema, sqlStmt);
    // A null result gives id 1; otherwise the id is the maximum plus one, so a maximum of 41 gives
    // 42.
    int newId = 1;
    if (result != null) {
      newId = Integer.parseInt(result.toString());
      newId++;
    }
    
    B1WorkflowInstanceEntity workflowInstance = new B1WorkflowInstanceEntity();
    workflowInstance.setAutoStarted(true);
    workflowInstance.setId(Integer.toString(newId));
    workflowInstance.setSchemaName(Context.getCompanyName());
    workflowInstance.setStatus(WorkflowInstanceStatusEnum.InProgress.toString());
    workflowInstance.setProcessDefinitionId(configuration);
  	Company company = DiSessionFactory.getDiCompanyForQuery(Context.getCompanyName());
  	workflowInstance.setStartDateTime(getCompanyDateTime(company));
    workflowInstance.setCreator(company.getCompanyUsername());
    
    commandContext.getDefaultPersistentSession().insert(workflowInstance);
    
    // The instance is inserted before the start command runs, and the command receives that
    // instance's id and the company name.
    StartProcessInstanceCmd cmd = new StartProcessInstanceCmd(null, configuration, workflowInstance.getId(), Context.getCompanyName());
    ExecutionEntity execEntity = (ExecutionEntity)cmd.execute(commandContext);
    
    workflowInstance.setExecutionId(execEntity.getId());
    
  }
  
	/**
	 * Returns the current server time when company is null, when the company date cannot be
	 * formatted, or when neither time pattern parses.
	 */
	private Date getCompanyDateTime(Company company) {
		Date dateTime = new Date();
		if (null != company) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			// The first pattern reads a 12-hour clock with an AM/PM marker, such as 09:30PM.
			SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMdd hh:mma");
			
			String date = null;
			String time = null;
			String dateTimeString = null;

			try {
				date = dateFormat.format(company.getCompanyDate());
				time = company.getCompanyTime();
				dateTimeString = date +" " + time;
				dateTime = dateTimeFormat.parse(dateTimeString);
			} catch(ParseException e) {
				try {
					// Retries with a 24-hour clock, such as 21:30, when the time string has no
					// AM/PM marker.
					dateTimeFormat.applyPattern("yyyyMMdd HH:mm");
					dateTime = dateTimeFormat.parse(dateTimeString);
				} catch(ParseException e2) {
					e.printStackTrace();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return dateTime;
	}

}
