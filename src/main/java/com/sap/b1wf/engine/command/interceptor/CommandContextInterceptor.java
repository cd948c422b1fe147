/*
 * Interceptor that wraps each command in a command context. It creates the context, publishes it
 * together with the company name and engine configuration through Context's static setters, and,
 * if enabled, runs the next interceptor inside a database transaction. Afterwards it always closes
 * the context and removes what it published. Any failure is logged, rolled back when a transaction
 * is open, and rethrown wrapped in a RuntimeException.
 */
package com.sap.b1wf.engine.command.interceptor;

import com.sap.b1wf.engine.command.Command;

import sap.b1.log.LogHelper;
import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.command.context.CommandContextFactory;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.context.Context;

public class CommandContextInterceptor extends CommandInterceptor {
  
  protected CommandContextFactory commandContextFactory;
  protected WorkflowEngineConfig processEngineConfiguration;
  
  public CommandContextInterceptor(CommandContextFactory commandContextFactory, 
		  WorkflowEngineConfig processEngineConfiguration) {
    this.commandContextFactory = commandContextFactory;
    this.processEngineConfiguration = processEngineConfiguration;
  }

  public CommandContextFactory getCommandContextFactory() {
    return commandContextFactory;
  }
  
  public void setCommandContextFactory(CommandContextFactory commandContextFactory) {
    this.commandContextFactory = commandContextFactory;
  }
  
  public WorkflowEngineConfig getProcessEngineConfiguration() {
    return processEngineConfiguration;
  }
  
  public void setProcessEngineConfiguration(WorkflowEngineConfig processEngineConfiguration) {
    this.processEngineConfiguration = processEngineConfiguration;
  }
  
  @Override
  public <T> T execute(Command<T> command) {
	  T output;
	  // The context is created outside the try, so if the factory throws, nothing has been set on
	  // Context and no cleanup runs.
	  CommandContext context = commandContextFactory.createCommandContext(command);
	  try {
		  Context.setCommandContext(context);
		  Context.setCompanyName(command.getCompanyDbName());
		  Context.setProcessEngineConfigImp(this.processEngineConfiguration);
		  // The transaction switch is read from the default WorkflowEngineConfig instance, not
		  // from the injected processEngineConfiguration.
		  if(WorkflowEngineConfig.getDefaultInstance().isUseDBTransaction()){
		  context.getDefaultPersistentSession().startTransaction();
		  }
		  output = next.execute(command);
		  if(WorkflowEngineConfig.getDefaultInstance().isUseDBTransaction()){
		  context.getDefaultPersistentSession().commitTransaction();
		  }
	  } catch(Exception e) {
		  LogHelper.getInstance().logException(e);
		  if(WorkflowEngineConfig.getDefaultInstance().isUseDBTransaction()){
		  // Rollback is attempted only when the session reports an open transaction, for example
		  // after a failure inside next.execute.
		  if(context.getDefaultPersistentSession().isInTransaction()){
			  context.getDefaultPersistentSession().rollbackTransaction();
		  }
		  }
		  // Every exception, unchecked ones included, reaches the caller wrapped in a new
		  // RuntimeException.
		  throw new RuntimeException(e);
	  } finally {
		  // The nested finally makes the three Context removals run even when close throws.
		  try {
			  context.close();
		  } finally {
			  Context.removeCompanyName();
			  Context.removeCommandContext();
			  Context.removeProcessEngineConfiguration();
		  }
	  }
	  return output;
  }
}
