package sap.b1workflow.engine.command.context;

import com.sap.b1wf.engine.command.Command;

import java.util.HashMap;
import java.util.Map;

import sap.b1workflow.engine.bpmn.runtime.AtomicOperation;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.entity.bpmn.ExecutionEntity;
import sap.b1workflow.engine.persistence.PersistentSession;
import sap.b1workflow.engine.persistence.Session;
import sap.b1workflow.engine.persistence.manager.B1WorkflowObjectsManager;
import sap.b1workflow.engine.persistence.manager.ExecutionManager;
import sap.b1workflow.engine.persistence.manager.ProcessDefinitionManager;
import sap.b1workflow.engine.persistence.manager.TaskManager;
import sap.b1workflow.engine.persistence.session.param.SessionParam;

/**
 * The state of one running command: the sessions it has opened (one per session class, opened
 * on first use through the engine configuration's session factories) and the managers. close()
 * flushes and closes every session the command opened.
 */
public class CommandContext {

	protected Command<?> command;
	protected WorkflowEngineConfig processEngineConfiguration;
	protected Map<Class<?>, Session> sessions = new HashMap<Class<?>, Session>();

	public CommandContext(Command<?> command, WorkflowEngineConfig processEngineConfiguration) {
		this.command = command;
		this.processEngineConfiguration = processEngineConfiguration;
	}

	public PersistentSession getDefaultPersistentSession() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	public PersistentSession getPersistentSession() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	/**
	 * Opens a separate session of the given class with the given parameters.
	 */
	public PersistentSession getPersistentSession(Class<? extends PersistentSession> sessionClass,
			SessionParam... params) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	public <T extends Session> T getSession(Class<T> sessionClass) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	public ProcessDefinitionManager getProcessDefinitionManager() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	public B1WorkflowObjectsManager getB1WFObjectManager() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	public ExecutionManager getExecutionManager() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	public TaskManager getTaskManager() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	public void performOperation(AtomicOperation operation, ExecutionEntity execution) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	public void close() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
