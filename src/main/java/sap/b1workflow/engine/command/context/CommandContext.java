package sap.b1workflow.engine.command.context;

import com.sap.b1wf.engine.command.Command;

import java.util.HashMap;
import java.util.LinkedList;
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
import sap.b1workflow.engine.persistence.session.factory.SessionFactory;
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

	/**
	 * The session of the configuration's persistent factory (registered under PersistentSession).
	 */
	public PersistentSession getDefaultPersistentSession() {
		return getSession(PersistentSession.class);
	}

	public PersistentSession getPersistentSession() {
		return getDefaultPersistentSession();
	}

	/**
	 * Opens a separate session of the given class with the given parameters.
	 */
	public PersistentSession getPersistentSession(Class<? extends PersistentSession> sessionClass,
			SessionParam... params) {
		return getSession(sessionClass, params);
	}

	public <T extends Session> T getSession(Class<T> sessionClass) {
		return getSession(sessionClass, new SessionParam[0]);
	}

	/**
	 * The command's session of the given class, opened on first use from the factory registered
	 * for that class.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Session> T getSession(Class<T> sessionClass, SessionParam... params) {
		Session session = sessions.get(sessionClass);
		if (null == session) {
			SessionFactory<?> sessionFactory = processEngineConfiguration.getSessionFactory(sessionClass);
			if (null == sessionFactory) {
				throw new RuntimeException("no session factory configured for " + sessionClass.getName());
			}
			session = sessionFactory.openSession(params);
			sessions.put(sessionClass, session);
		}
		return (T) session;
	}

	public ProcessDefinitionManager getProcessDefinitionManager() {
		return getSession(ProcessDefinitionManager.class);
	}

	public B1WorkflowObjectsManager getB1WFObjectManager() {
		return getSession(B1WorkflowObjectsManager.class);
	}

	public ExecutionManager getExecutionManager() {
		return getSession(ExecutionManager.class);
	}

	public TaskManager getTaskManager() {
		return getSession(TaskManager.class);
	}

	/**
	 * Operations asked for while one runs wait in this queue, so they run one after the other.
	 */
	protected LinkedList<Runnable> nextOperations = new LinkedList<Runnable>();
	protected boolean isPerformingOperations = false;

	/**
	 * Runs the operation on the execution, with no check for asynchrony (an async-continuation job
	 * calls this to go on with a stored execution). One asked for while another runs is queued and
	 * runs when that one is done; one on an execution ended meanwhile is skipped.
	 */
	public void performOperation(AtomicOperation operation, ExecutionEntity execution) {
		nextOperations.add(() -> {
			if (!execution.isEnded()) {
				operation.execute(execution);
			}
		});
		if (isPerformingOperations) {
			return;
		}
		isPerformingOperations = true;
		try {
			while (!nextOperations.isEmpty()) {
				nextOperations.removeFirst().run();
			}
		} finally {
			nextOperations.clear();
			isPerformingOperations = false;
		}
	}

	/**
	 * Flushes every session the command opened, then closes them all.
	 */
	public void close() {
		for (Session session : sessions.values()) {
			session.flush();
		}
		for (Session session : sessions.values()) {
			session.close();
		}
		sessions.clear();
	}
}
