package sap.b1workflow.engine.persistence.manager;

import com.sap.b1wf.engine.command.CommandBase;
import com.sap.b1wf.engine.script.ExpressionManager;
import com.sap.b1wf.interop.datetime.B1Datetime;
import com.sap.b1wf.interop.diapi.Company;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sap.b1.log.LogHelper;
import sap.b1.mapping.core.Condition;
import sap.b1.mapping.core.MappingField;
import sap.b1.mapping.core.SchemaCondition;
import sap.b1workflow.engine.bpmn.BpmnProcessInstance;
import sap.b1workflow.engine.bpmn.data.DataObjectItemDefinition;
import sap.b1workflow.engine.bpmn.data.DictionaryDataObjectDef;
import sap.b1workflow.engine.bpmn.ext.StartContext;
import sap.b1workflow.engine.bpmn.process.ConditionalEventDefinition;
import sap.b1workflow.engine.bpmn.process.ConditionalEventEvalContext;
import sap.b1workflow.engine.command.StartProcessInstanceCmd;
import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.entity.B1WorkflowTemplateEntity;
import sap.b1workflow.engine.entity.bpmn.B1WorkflowInstanceEntity;
import sap.b1workflow.engine.entity.bpmn.ExecutionEntity;
import sap.b1workflow.engine.entity.bpmn.ProcessDefinitionEntity;
import sap.b1workflow.engine.enumeration.ProcessDefinitionStatusEnum;
import sap.b1workflow.engine.enumeration.WorkflowInstanceStatusEnum;
import sap.b1workflow.engine.msg.b1.B1MessageParam;
import sap.b1workflow.engine.persistence.session.factory.DiSessionFactory;
import sap.b1workflow.engine.thread.StoppableThread;

/**
 * Singleton that watches the conditional start events of the active templates and starts their
 * instances when a condition holds: every condition-event interval of the configuration, and at
 * once when woken up.
 * <p>
 * A pass takes, per registered company, each Active template (OWMG) whose process definition has
 * a conditional start event, and evaluates its condition (JavaScript) in a command on the
 * company. The script sees <code>startContext</code> (a StartContext over a copy of the start
 * parameter dictionary, to fill), <code>evalContext</code> (the company and the definition) and
 * <code>session</code> (the command's persistent session, e.g.
 * <code>session.doQuery(evalContext.companyDbName, sql)</code>). Its value gives the hits: an
 * array one hit per distinct element, else one hit if it is true-like as a gateway condition
 * (true, yes, t, y, 1, -1). The event triggers when its condition becomes true: a single-instance
 * definition starts one instance when it has hits after a pass without any; a multi-instance one
 * starts one per hit the previous pass did not have. Each instance gets an auto-started OWFI row
 * and the dictionary's items as start parameters.
 */
public final class ConditionalEventManager {
	private static final Class<?> CLS = ConditionalEventManager.class;

	private static ConditionalEventManager inst = null;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized ConditionalEventManager getInstance() {
		if (null == inst) {
			inst = new ConditionalEventManager();
		}
		return inst;
	}

	private ConditionalEventManager() {
	}

	private MonitorThread monitorThread = null;

	/**
	 * Hits of the last evaluation, by company and template; kept over a stop and start.
	 */
	private Map<String, Set<String>> lastHits = new HashMap<String, Set<String>>();

	/**
	 * Passes of an old and a new monitor thread never overlap; not the instance's own lock, which
	 * wakeupMonitor takes from inside commands.
	 */
	private final Object passLock = new Object();

	public synchronized void startMonitor() {
		LogHelper.getInstance().logInfo(CLS, "startMonitor", "Enter startMonitor()");
		if (null == monitorThread) {
			monitorThread = new MonitorThread(WorkflowEngineConfig.getDefaultInstance().getCondEventStartInterval());
			monitorThread.start();
		}
	}

	public synchronized void stopMonitor() {
		LogHelper.getInstance().logInfo(CLS, "stopMonitor", "Enter stopMonitor()");
		if (null != monitorThread) {
			monitorThread.shutMeDown();
			monitorThread = null;
		}
	}

	/**
	 * Makes the monitor evaluate the conditions now, for example after a template was activated.
	 */
	public synchronized void wakeupMonitor() {
		if (null != monitorThread) {
			monitorThread.wakeup();
		}
	}

	/**
	 * One evaluation of every company's conditions. A company, template or script that fails is
	 * logged and the next one is evaluated.
	 */
	private void runPass() {
		synchronized (passLock) {
			runPassLocked();
		}
	}

	private void runPassLocked() {
		Map<String, Set<String>> hitsNow = new HashMap<String, Set<String>>();
		for (String companyDb : new ArrayList<String>(WorkflowEngineConfig.getDefaultInstance().getCompanies())) {
			List<Object[]> templates;
			try {
				templates = execute(new CommandBase<List<Object[]>>(companyDb) {
					@Override
					public List<Object[]> execute(CommandContext commandContext) {
						return findConditionalTemplates(commandContext, companyDbName);
					}
				});
			} catch (Exception e) {
				LogHelper.getInstance().logError(CLS, "runPass", "Failed to read the templates of company %s, error = %s",
						companyDb, e.getMessage());
				continue;
			}
			for (Object[] template : templates) {
				String key = companyDb + "/" + template[0];
				Set<String> before = lastHits.get(key);
				try {
					evaluate((ConditionalEventEvalContext) template[1], before, hitsNow, key);
				} catch (Exception e) {
					LogHelper.getInstance().logError(CLS, "runPass",
							"Failed on the condition of template %s in company %s, error = %s", template[0],
							companyDb, e.getMessage());
					if (null != before && !hitsNow.containsKey(key)) {
						hitsNow.put(key, before);
					}
				}
			}
		}
		lastHits = hitsNow;
		LogHelper.getInstance().logInfo(CLS, "runPass", "Conditional start events evaluated");
	}

	/**
	 * The id and the evaluation context of each Active template of the company whose definition
	 * has a conditional start event.
	 */
	private List<Object[]> findConditionalTemplates(CommandContext commandContext, String companyDb) {
		List<Condition> conditions = new LinkedList<Condition>();
		conditions.add(new SchemaCondition(companyDb));
		List<Object[]> result = new ArrayList<Object[]>();
		for (B1WorkflowTemplateEntity template : commandContext.getDefaultPersistentSession()
				.selectList(B1WorkflowTemplateEntity.class, conditions)) {
			if (template.getStatus() != ProcessDefinitionStatusEnum.Active) {
				continue;
			}
			try {
				ProcessDefinitionManager manager = commandContext.getProcessDefinitionManager();
				ProcessDefinitionEntity definition = manager.findLatestProcessDefinitionById(template.getProcessDefinitionId());
				if (null == definition) {
					throw new RuntimeException("Can't find the process definition id " + template.getProcessDefinitionId());
				}
				ConditionalEventDefinition event = manager.resolveProcessDefinition(definition).getConditionalEventDefinition();
				if (null != event) {
					result.add(new Object[] { template.getId(), new ConditionalEventEvalContext(companyDb, event) });
				}
			} catch (Exception e) {
				LogHelper.getInstance().logError(CLS, "findConditionalTemplates",
						"Failed to resolve the process definition of template %s in company %s, error = %s", template.getId(),
						companyDb, e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Evaluates one condition and starts the instances of its new hits.
	 */
	private void evaluate(final ConditionalEventEvalContext evalContext, Set<String> before,
			Map<String, Set<String>> hitsNow, String key) {
		final ConditionalEventDefinition event = evalContext.conditionalEventDefinition;
		final DictionaryDataObjectDef params = copy(event.getStartParams());
		Object value = execute(new CommandBase<Object>(evalContext.companyDbName) {
			@Override
			public Object execute(CommandContext commandContext) {
				ExpressionManager expressionManager = new ExpressionManager();
				expressionManager.put("startContext", new StartContext(params));
				expressionManager.put("evalContext", evalContext);
				expressionManager.put("session", commandContext.getDefaultPersistentSession());
				return expressionManager.eval(event.getScript());
			}
		});

		Set<String> hits = new LinkedHashSet<String>();
		if (value instanceof Object[]) {
			for (Object hit : (Object[]) value) {
				if (null != hit) {
					hits.add(hit.toString());
				}
			}
		} else if (null != value && Arrays.asList("true", "yes", "t", "y", "1", "-1").contains(value.toString().toLowerCase())) {
			hits.add("true");
		}
		hitsNow.put(key, hits);

		int count = 0;
		if (event.needMultiInstance()) {
			for (String hit : hits) {
				if (null == before || !before.contains(hit)) {
					count++;
				}
			}
		} else if (!hits.isEmpty() && (null == before || before.isEmpty())) {
			count = 1;
		}
		if (count > 0) {
			LogHelper.getInstance().logInfo(CLS, "evaluate", "Condition of process definition %s in company %s holds, starting %d instance(s)",
					event.getProcessDefId(), evalContext.companyDbName, count);
		}

		List<B1MessageParam> startParams = new ArrayList<B1MessageParam>();
		if (null != params) {
			for (String item : params.getKeys()) {
				if (null != params.getItem(item)) {
					startParams.add(new B1MessageParam(item, params.getItem(item).toString()));
				}
			}
		}
		for (int i = 0; i < count; i++) {
			execute(new StartConditionalInstanceCmd(event.getProcessDefId(), evalContext.companyDbName, startParams));
		}
	}

	/**
	 * A copy of the start parameter dictionary (items and defaults), so that what a script puts
	 * into it stays out of the definition; null stays null.
	 */
	private static DictionaryDataObjectDef copy(final DictionaryDataObjectDef def) {
		if (null == def) {
			return null;
		}
		return new DictionaryDataObjectDef(def.getId(), def.getParent()) {
			{
				for (String item : def.getKeys()) {
					Object value = def.getDefaultValue(item);
					itemMap.put(item, new DataObjectItemDefinition(item, def.getDataType(item), null == value ? null : value.toString()));
				}
			}
		};
	}

	private static <T> T execute(CommandBase<T> command) {
		return WorkflowEngineConfig.getDefaultInstance().getCommandExecutor().execute(command);
	}

	/**
	 * Inserts a new auto-started ERP workflow instance (OWFI) and starts the process instance for
	 * it with the start parameters.
	 */
	private static class StartConditionalInstanceCmd extends StartProcessInstanceCmd {
		private final List<B1MessageParam> startParams;

		StartConditionalInstanceCmd(String processDefinitionId, String companyDbName, List<B1MessageParam> startParams) {
			super(null, processDefinitionId, null, companyDbName);
			this.startParams = startParams;
		}

		@Override
		public BpmnProcessInstance execute(CommandContext commandContext) {
			Object max;
			try {
				max = commandContext.getDefaultPersistentSession().queryMaxValue(B1WorkflowInstanceEntity.class,
						new MappingField(B1WorkflowInstanceEntity.class.getDeclaredField("wFInstanceId"), B1WorkflowInstanceEntity.class),
						companyDbName, false);
			} catch (NoSuchFieldException e) {
				throw new RuntimeException(e);
			}
			B1WorkflowInstanceEntity workflowInstance = new B1WorkflowInstanceEntity();
			workflowInstance.setId(Integer.toString(null == max ? 1 : Integer.parseInt(max.toString()) + 1));
			workflowInstance.setSchemaName(companyDbName);
			workflowInstance.setAutoStarted(true);
			workflowInstance.setStatus(WorkflowInstanceStatusEnum.InProgress.toString());
			workflowInstance.setProcessDefinitionId(processDefinitionId);
			Company company = DiSessionFactory.getDiCompanyForQuery(companyDbName);
			workflowInstance.setStartDateTime(B1Datetime.getServerDateTime(company).toDate());
			workflowInstance.setCreator(company.getCompanyUsername());
			commandContext.getDefaultPersistentSession().insert(workflowInstance);

			b1WorkflowInstanceId = workflowInstance.getId();
			ExecutionEntity execution = (ExecutionEntity) startProcessInstance(commandContext, startParams);
			workflowInstance.setExecutionId(execution.getId());
			return execution;
		}
	}

	/**
	 * Runs a pass at once, then one every interval (seconds) or as soon as it is woken up. A
	 * wake-up during a pass makes the next pass follow at once; no interrupt, so a pass in a query
	 * or a script is never disturbed.
	 */
	private static class MonitorThread extends StoppableThread {
		private final Object wakeLock = new Object();
		private boolean wakeupRequested = false;
		private final long interval;

		MonitorThread(int intervalSeconds) {
			setName("Conditional Event Monitor Thread");
			setDaemon(true);
			this.interval = Math.max(1, intervalSeconds) * 1000L;
			this.maxWait = 500;
			this.maxWaitCount = 1;
		}

		void wakeup() {
			synchronized (wakeLock) {
				wakeupRequested = true;
				wakeLock.notifyAll();
			}
		}

		@Override
		public void run() {
			LogHelper.getInstance().logInfo(CLS, "run", "%s starting", getName());
			while (!shouldBreak()) {
				try {
					ConditionalEventManager.getInstance().runPass();
				} catch (Exception e) {
					LogHelper.getInstance().logException(e);
				}
				sleepAWhile();
			}
			LogHelper.getInstance().logInfo(CLS, "run", "%s stopped", getName());
		}

		/**
		 * Waits the interval in slices of maxWait, so a stop is seen within one slice.
		 */
		@Override
		protected void sleepAWhile() {
			long end = System.currentTimeMillis() + interval;
			synchronized (wakeLock) {
				try {
					for (long left = interval; !wakeupRequested && !shouldBreak() && left > 0; left = end - System.currentTimeMillis()) {
						wakeLock.wait(Math.min(left, maxWait));
					}
				} catch (InterruptedException e) {
					// an interrupt ends the wait like a wake-up
				}
				wakeupRequested = false;
			}
		}
	}
}
