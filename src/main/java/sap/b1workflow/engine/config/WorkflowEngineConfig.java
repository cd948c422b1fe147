/*
 * Holds the workflow engine's settings and collaborators, and wires them together when
 * buildProcessEngine runs init. The common database name and database type are static, so they are
 * shared by every instance, while getDefaultInstance hands out one lazily created instance. init
 * runs in a fixed order: calendars, the command context factory, the interceptor chain that
 * becomes the command executor, services that accept that executor, the id generator, deployers,
 * one job executor and one message dispatch per registered company, the session factory map,
 * resource providers, the B1 message receiver and finally each add-in's onLoad. The message queue
 * thread is started and stopped separately under the instance lock and runs through the same
 * executor.
 */
package sap.b1workflow.engine.config;

import com.sap.b1wf.engine.command.interceptor.CommandContextInterceptor;
import com.sap.b1wf.engine.command.interceptor.CommandExecutorInterceptor;
import com.sap.b1wf.engine.command.interceptor.CommandInterceptor;
import com.sap.b1wf.engine.command.interceptor.LogInterceptor;
import com.sap.b1wf.engine.runtime.BpmnDeployer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import sap.b1.mapping.core.id.IdGenerator;
import sap.b1workflow.engine.DeploymentService;
import sap.b1workflow.engine.DeploymentServiceImpl;
import sap.b1workflow.engine.RuntimeService;
import sap.b1workflow.engine.RuntimeServiceImpl;
import sap.b1workflow.engine.ServiceImpl;
import sap.b1workflow.engine.TaskService;
import sap.b1workflow.engine.TaskServiceImpl;
import sap.b1workflow.engine.WorkflowEngine;
import sap.b1workflow.engine.WorkflowEngineImpl;
import sap.b1workflow.engine.addin.WorkflowAddIn;
import sap.b1workflow.engine.bpmn.BpmnResourceProvider;
import sap.b1workflow.engine.bpmn.process.CalendarManager;
import sap.b1workflow.engine.bpmn.process.CycleBusinessCalendar;
import sap.b1workflow.engine.bpmn.process.DueDateBusinessCalendar;
import sap.b1workflow.engine.bpmn.process.DurationBusinessCalendar;
import sap.b1workflow.engine.bpmn.runtime.job.AsyncContinuationJobHandler;
import sap.b1workflow.engine.bpmn.runtime.job.JobExecutor;
import sap.b1workflow.engine.bpmn.runtime.job.JobHandler;
import sap.b1workflow.engine.bpmn.runtime.job.TimerStartEventJobHandler;
import sap.b1workflow.engine.command.context.CommandContextFactory;
import sap.b1workflow.engine.command.context.CommandExecutor;
import sap.b1workflow.engine.config.helper.XmlConfigHelper;
import sap.b1workflow.engine.delpoyment.Deployer;
import sap.b1workflow.engine.delpoyment.DeploymentCache;
import sap.b1workflow.engine.entity.B1MessageEntity;
import sap.b1workflow.engine.enumeration.DatabaseTypeEnum;
import sap.b1workflow.engine.msg.MessageDispatch;
import sap.b1workflow.engine.msg.WFMessageReceiver;
import sap.b1workflow.engine.msg.WorkflowMessage;
import sap.b1workflow.engine.msg.b1.B1MessageDispatch;
import sap.b1workflow.engine.msg.b1.B1MessageManager;
import sap.b1workflow.engine.msg.b1.B1MessageReceiver;
import sap.b1workflow.engine.parser.bpmnparser.BpmnParser;
import sap.b1workflow.engine.persistence.DbIdGenerator;
import sap.b1workflow.engine.persistence.GenericManagerFactory;
import sap.b1workflow.engine.persistence.PersistentSession;
import sap.b1workflow.engine.persistence.Session;
import sap.b1workflow.engine.persistence.manager.B1WorkflowObjectsManager;
import sap.b1workflow.engine.persistence.manager.DbIdManager;
import sap.b1workflow.engine.persistence.manager.DeploymentManager;
import sap.b1workflow.engine.persistence.manager.ExecutionManager;
import sap.b1workflow.engine.persistence.manager.JobManager;
import sap.b1workflow.engine.persistence.manager.ProcessDefinitionManager;
import sap.b1workflow.engine.persistence.manager.ResourceManager;
import sap.b1workflow.engine.persistence.manager.TaskManager;
import sap.b1workflow.engine.persistence.session.DbSession;
import sap.b1workflow.engine.persistence.session.DiSession;
import sap.b1workflow.engine.persistence.session.HanaSession;
import sap.b1workflow.engine.persistence.session.SqlServerSession;
import sap.b1workflow.engine.persistence.session.factory.DbSessionFactory;
import sap.b1workflow.engine.persistence.session.factory.DiSessionFactory;
import sap.b1workflow.engine.persistence.session.factory.HanaSessionFactory;
import sap.b1workflow.engine.persistence.session.factory.IdManagerSessionFactory;
import sap.b1workflow.engine.persistence.session.factory.PersistentSessionFactory;
import sap.b1workflow.engine.persistence.session.factory.SessionFactory;
import sap.b1workflow.engine.persistence.session.factory.SqlServerDbSessionFactory;
import sap.b1workflow.engine.resource.b1.B1UserResourceProvider;
import sap.b1workflow.engine.thread.MessageQueueThread;

/**
 * The constructor is protected, so code outside the package or its subclasses obtains a
 * configuration through getDefaultInstance or parseProcessEngineConfiguration.
 */
public class WorkflowEngineConfig {

	public static final Class<?> cls = WorkflowEngineConfig.class;

	/**
	 * The tag that will be used to indicate the version of the workflow
	 * engine.
	 */
	public static final String ENGINE_VERSION = "901000";
	
	/**
	 * Static, so the value is shared by all instances; setCommonDbName changes it for every
	 * configuration at once.
	 */
	private static String commonDbName = "SBOCommon";
	public static String getCommonDbName() {
		return commonDbName;
	}
	public static void setCommonDbName(String commonDbName) {
		WorkflowEngineConfig.commonDbName = commonDbName;
	}

	/**
	 * Defaults to HANA until setDatabaseType is called; like commonDbName it is static and
	 * therefore process-wide.
	 */
	private static DatabaseTypeEnum databaseType = DatabaseTypeEnum.dst_HANADB;
	
	public static DatabaseTypeEnum getDatabaseType() {
		return databaseType;
	}

	public static void setDatabaseType(DatabaseTypeEnum databaseType) {
		WorkflowEngineConfig.databaseType = databaseType;
	}

	private String configFile = null;
	private int condEventStartInterval = 10;
	/**
	 * @return the configFile
	 */
	public String getConfigFile() {
		return configFile;
	}
	/**
	 * @param configFile the configFile to set
	 */
	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}
	
	/**
	 * @return the condEventStartInterval
	 */
	public int getCondEventStartInterval() {
		return condEventStartInterval;
	}
	/**
	 * @param startEventInterval the condEventStartInterval to set
	 */
	public void setCondEventStartInterval(int startEventInterval) {
		this.condEventStartInterval = startEventInterval;
	}
	
	/**
	 * Both flags are only read through their accessors here; the heartbeat starts enabled and
	 * database transactions start disabled.
	 */
	private boolean enableHeartBeat = true;
	private boolean useDBTransaction = false;
	
	public void setEnableHeartBeat(boolean enableHeartBeat) {
		this.enableHeartBeat = enableHeartBeat;
	}
	
	public void setUseDBTransaction(boolean isUseDBTransaction) {
		this.useDBTransaction = isUseDBTransaction;
	}

	public boolean isUseDBTransaction() {
		return this.useDBTransaction;
	}
	
	public boolean isEnableHeartBeat() {
		return this.enableHeartBeat;
	}
	
	/**
	 * The getter returns this live list, so add-ins are registered by adding to it; each one gets
	 * onLoad once per init, in list order.
	 */
	private List<WorkflowAddIn> addins = new LinkedList<WorkflowAddIn>();
	public List<WorkflowAddIn> getAddIns() {
		return addins;
	}

	protected WorkflowEngineConfig() {
	}
	
	private static WorkflowEngineConfig instance = null;
	
	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call; its collaborators are only wired when buildProcessEngine runs.
	 */
	public static WorkflowEngineConfig getDefaultInstance() {
		if (null == instance) {
			instance = new WorkflowEngineConfig();
		}
		return instance;
	}

	/**
	 * Runs the whole init sequence first, so WorkflowEngineImpl receives a configuration whose
	 * executor, session factories and job executors already exist. Calling it again reruns init:
	 * null-guarded fields keep their objects, while the deployment cache, job handlers, message
	 * dispatches and B1 receiver are rebuilt.
	 */
	public WorkflowEngine buildProcessEngine() {
		init();
		return new WorkflowEngineImpl(this);
	}

	/**
	 * Created together with the configuration, but they receive the command executor only in
	 * initServices, so they cannot run commands before init.
	 */
	protected DeploymentService deploymentService = new DeploymentServiceImpl();
	protected RuntimeService runtimeService = new RuntimeServiceImpl();
	protected TaskService taskService = new TaskServiceImpl();
	/**
	 * Keyed by session type. If a map is supplied through setSessionFactories before init,
	 * initSessionFactories skips all of its defaults.
	 */
	protected Map<Class<? extends Session>, SessionFactory<?>> sessionFactories;
	protected CommandContextFactory commandContextFactory;
	/**
	 * When left null, initSessionFactories picks a DiSessionFactory; the concrete type of this
	 * factory decides which other session factories are created next to it.
	 */
	private PersistentSessionFactory<?> persistentSessionFactory = null;
	private HashMap<Class<? extends WorkflowMessage>, WFMessageReceiver<?>> messageReceivers =
		new HashMap<Class<? extends WorkflowMessage>, WFMessageReceiver<?>>();
	
	/**
	 * Company database names; they must be present before init, because job executors and message
	 * dispatches are created once per entry at that time.
	 */
	protected List<String> companies = new LinkedList<String>();
	protected DeploymentCache deploymentCache;
	protected List<Deployer> deployers;
	protected List<com.sap.b1wf.engine.runtime.Deployer> _deployers;
	/**
	 * Builds a list holding the runtime-package BpmnDeployer, a different type from the
	 * delpoyment-package BpmnDeployer that getDefaultDeployers uses.
	 */
	private List<com.sap.b1wf.engine.runtime.Deployer> _getDefaultDeployers() {
        List<com.sap.b1wf.engine.runtime.Deployer> ds = new ArrayList<com.sap.b1wf.engine.runtime.Deployer>();
        ds.add(new BpmnDeployer());
        return ds;

	};
	/**
	 * Keyed by company name, one executor per entry of companies after init.
	 */
	protected Map<String, JobExecutor> jobExecutors;
	protected Map<String, JobHandler> jobHandlers;
	/**
	 * Entry point of the interceptor chain; commands pass through every interceptor before
	 * reaching actualCommandExecutor, the last link.
	 */
	protected CommandExecutor commandExecutorTxRequired;
	protected CommandInterceptor actualCommandExecutor;
	protected List<CommandInterceptor> commandInterceptorsTxRequired;
	protected IdGenerator idGenerator;
	protected MessageQueueThread messageQueueThread = null;
	protected List<MessageDispatch<?>> messageDispatches;
	protected boolean jobExecutorActivate;
	protected Map<Class<? extends BpmnResourceProvider<?>>, BpmnResourceProvider<?>> resourceProviders;
	
	protected CalendarManager calendarManager;
	
	/**
	 * @return the deploymentService
	 */
	public DeploymentService getDeploymentService() {
		return deploymentService;
	}
	/**
	 * @param deploymentService the deploymentService to set
	 */
	public void setDeploymentService(DeploymentService deploymentService) {
		this.deploymentService = deploymentService;
	}

	public RuntimeService getRuntimeService() {
		return runtimeService;
	}

	public TaskService getTaskService() {
		return taskService;
	}

	/**
	 * @return the sessionFactories
	 */
	public Map<Class<? extends Session>, SessionFactory<?>> getSessionFactories() {
		return sessionFactories;
	}
	
	/**
	 * @param sessionFactories
	 *            the sessionFactories to set
	 */
	public void setSessionFactories(
			Map<Class<? extends Session>, SessionFactory<?>> sessionFactories) {
		this.sessionFactories = sessionFactories;
	}
		
	/**
	 * Matches only the exact class used as key, so an unregistered type, or a subtype of a
	 * registered one, yields null.
	 */
	public SessionFactory<?> getSessionFactory(Class<?> cls) {
		if(sessionFactories.containsKey(cls))
			return sessionFactories.get(cls);
	
		return null;
	}
	/**
	 * @return the deploymentCache
	 */
	public DeploymentCache getDeploymentCache() {
		return deploymentCache;
	}

	/**
	 * @param deploymentCache
	 *            the deploymentCache to set
	 */
	public void setDeploymentCache(DeploymentCache deploymentCache) {
		this.deploymentCache = deploymentCache;
	}
	
	
	/**
	 * @return the jobHandlers
	 */
	public Map<String, JobHandler> getJobHandlers() {
		return jobHandlers;
	}
	
	/**
	 * Lookup is by exact, case-sensitive company name, unlike isCompanyRegistered, which ignores
	 * case; an unknown name gives null.
	 */
	public JobExecutor getJobExecutor(String dbName) {
		return getJobExecutors().get(dbName);
	}
	
	/**
	 * Creates the map on demand, so callers may register executors before init; initJobExecutors
	 * keeps those entries and adds one per company, replacing any entry with the same key.
	 */
	public Map<String, JobExecutor> getJobExecutors() {
		if (null == jobExecutors) {
			jobExecutors = new HashMap<String, JobExecutor>();
		}
		return jobExecutors;
	}
	
	/**
	 * @return the calendarManager
	 */
	public CalendarManager getCalendarManager() {
		return calendarManager;
	}
	/**
	 * @param calendarManager the calendarManager to set
	 */
	public void setCalendarManager(CalendarManager calendarManager) {
		this.calendarManager = calendarManager;
	}
	/**
	 * Keyed by provider class; after the default init the only entry is B1UserResourceProvider.
	 */
	public BpmnResourceProvider<?> getResourceProvider(Class<? extends BpmnResourceProvider<?>> clazz) {
		return resourceProviders.get(clazz);
	}
	
	protected PersistentSessionFactory<?> getPersistentSessionFactory() {
		return persistentSessionFactory;
	}
	public void setPersistentSessionFactory(PersistentSessionFactory<?> persistentSessionFactory) {
		this.persistentSessionFactory = persistentSessionFactory;
	}
	
	public HashMap<Class<? extends WorkflowMessage>, WFMessageReceiver<?>> getMessageReceivers() {
		return messageReceivers;
	}
	
	public List<String> getCompanies() {
		return companies;
	}
	
	public IdGenerator getIdGenerator() {
		return idGenerator;
	}
	
	
	public CommandExecutor getCommandExecutor() {
		return commandExecutorTxRequired;
	}
	
	/**
	 * Read when init creates the per-company job executors, so it must be set before
	 * buildProcessEngine to affect them; returns this for chaining.
	 */
	public WorkflowEngineConfig setJobExecutorActivate(boolean jobExecutorActivate) {
		this.jobExecutorActivate = jobExecutorActivate;
		return this;
	}
	
	public List<MessageDispatch<?>> getMessageDispatches() {
		return messageDispatches;
	}
	
	/**
	 * Returns a configuration, not an engine: it only delegates parsing, and buildProcessEngine
	 * must then be called on the result.
	 */
	public static WorkflowEngineConfig createProcessEngineFromXml(String config) {
		return parseProcessEngineConfiguration(config);
	}
	
	public static WorkflowEngineConfig parseProcessEngineConfiguration(String xml) {
		return XmlConfigHelper.parseEngineConfig(xml);
	}
	
	/**
	 * The order matters: the context factory must exist before the default interceptors capture
	 * it; the executor must exist before services, the id generator and job executors receive it;
	 * the id generator must exist before deployers and session factories receive it; the session
	 * factory map must exist before initB1MessageReceiver adds to it. Add-ins load last, so they
	 * see a fully wired configuration.
	 */
	protected void init() {
		initCalendarManager();
		initCommandContextFactory();
		initCommandExecutor();
		initServices();
		initIdGenerator();
		initDeployers();
		initJobExecutors();
		initSessionFactories();
		initResourceProviders();
		initMessageDispatchTxRequired();
		initB1MessageReceiver();
		initAddIns();
		
	}
	
	/**
	 * Builds the default manager only when none was set, registering calendars under the keys
	 * "duration", "due" and "cycle".
	 */
	protected void initCalendarManager() {
		if (calendarManager == null) {
			calendarManager = new CalendarManager();
			calendarManager.addBusinessCalendar("duration", new DurationBusinessCalendar());
			calendarManager.addBusinessCalendar("due", new DueDateBusinessCalendar());
			calendarManager.addBusinessCalendar("cycle", new CycleBusinessCalendar());
		}
	}
	
	/**
	 * The factory gets a back-reference to this configuration; a preset factory is kept unchanged.
	 */
	private void initCommandContextFactory() {
		if (commandContextFactory == null) {
			commandContextFactory = new CommandContextFactory();
			commandContextFactory.setProcessEngineConfiguration(this);
		}
	}
	
	/**
	 * The terminal CommandExecutorInterceptor is created first, then appended to the end of the
	 * interceptor list, and only then is the list linked into a chain.
	 */
	private void initCommandExecutor() {
		initActualCommandExecutor();
		initCommandInterceptorsTxRequired();
		initCommandExecutorTxRequired();
	}
	
	private void initServices() {
		initService(deploymentService);
		initService(runtimeService);
		initService(taskService);
	}
	
	/**
	 * A preset generator is kept; otherwise a DbIdGenerator is created that obtains ids by running
	 * commands through the executor built just before.
	 */
	protected void initIdGenerator() {
		if (idGenerator == null) {
			DbIdGenerator dbIdGenerator = new DbIdGenerator();
			dbIdGenerator.setCommandExecutor(commandExecutorTxRequired);
			idGenerator = dbIdGenerator;
		}
	}
	
	/**
	 * Preset deployers are kept, and the default BPMN deployer is added only when none are set.
	 * The deployment cache is replaced on every call, so a cache set through setDeploymentCache
	 * before init is discarded.
	 */
	private void initDeployers() {
		if (this.deployers==null) {
			this.deployers = new ArrayList<Deployer>();
			this.deployers.addAll(getDefaultDeployers());
		}
		deploymentCache = new DeploymentCache();
		deploymentCache.setDeployers(deployers);
	}
	
	/**
	 * Job handlers are rebuilt on each call, keyed by each handler's getType; a later handler with
	 * the same type would replace an earlier one.
	 */
	private void initJobExecutors() {
		if (jobExecutors == null) {
			jobExecutors = new HashMap<String, JobExecutor>();
		}
		jobHandlers = new HashMap<String, JobHandler>();
		registerJobHandler(new AsyncContinuationJobHandler());
		registerJobHandler(new TimerStartEventJobHandler());
		// Every company gets a fresh executor sharing the one command executor, with
		// auto-activation taken from jobExecutorActivate.
		for(String company : companies) {
			JobExecutor jobExecutor = new JobExecutor(company);
			jobExecutor.setCommandExecutor(commandExecutorTxRequired);
			jobExecutor.setAutoActivate(jobExecutorActivate);
			jobExecutors.put(company, jobExecutor);
		}
	}
	
	/**
	 * Runs only while no map exists. With the default DiSessionFactory, for example,
	 * PersistentSession, DiSession and DbSession all map to that single factory, and new SQL
	 * Server and HANA factories fill the SqlServerSession and HanaSession keys.
	 */
	private void initSessionFactories() {
		if (sessionFactories == null) {
			sessionFactories = new HashMap<Class<? extends Session>, SessionFactory<?>>();
			
			if (null == getPersistentSessionFactory()) {
				setPersistentSessionFactory(new DiSessionFactory());
			}
			
			// Only fills a missing generator, so a generator already set on the factory wins over
			// the configuration's one.
			if (null == getPersistentSessionFactory().getIdGenerator()) {
				getPersistentSessionFactory().setIdGenerator(idGenerator);
			}
			// PersistentSession always maps to the chosen persistence factory, whatever its type.
			addSessionFactory(PersistentSession.class,getPersistentSessionFactory());

			// In case of DI persistence, the other Session Factories are DbSessionFactories
			if ( getPersistentSessionFactory() instanceof DiSessionFactory) {
				addSessionFactory(DiSession.class,getPersistentSessionFactory());
				addSessionFactory(DbSession.class,getPersistentSessionFactory());

				// add DB related Factories
				SqlServerDbSessionFactory sqlSessionFact= new SqlServerDbSessionFactory();
				HanaSessionFactory hanaSessionFact = new HanaSessionFactory();
				
				sqlSessionFact.setIdGenerator(idGenerator);
				hanaSessionFact.setIdGenerator(idGenerator);
				
				addSessionFactory(SqlServerSession.class, sqlSessionFact);
				addSessionFactory(HanaSession.class, hanaSessionFact);
			}else if ( getPersistentSessionFactory() instanceof SqlServerDbSessionFactory) {
				// SQL Server persistence serves both SqlServerSession and DbSession from the same
				// factory, while DI and HANA get their own new factories.
				addSessionFactory(SqlServerSession.class,getPersistentSessionFactory());
				addSessionFactory(DbSession.class,getPersistentSessionFactory());
				
				// add DB related Factories
				DiSessionFactory diSessionFact = new DiSessionFactory();
				HanaSessionFactory hanaSessionFact = new HanaSessionFactory();

				addSessionFactory(DiSession.class, diSessionFact);
				addSessionFactory(HanaSession.class, hanaSessionFact);

				
				// Setting the generator after registration still reaches the registered factories,
				// because the map holds references to these same objects.
				diSessionFact.setIdGenerator(idGenerator);
				hanaSessionFact.setIdGenerator(idGenerator);

			}else if ( getPersistentSessionFactory() instanceof HanaSessionFactory) {
				// HANA persistence mirrors the SQL Server branch: one factory for HanaSession and
				// DbSession, with new DI and SQL Server factories.
				addSessionFactory(HanaSession.class,getPersistentSessionFactory());
				addSessionFactory(DbSession.class,getPersistentSessionFactory());

				DiSessionFactory diSessionFact = new DiSessionFactory();
				SqlServerDbSessionFactory sqlServerDbSessionFact = new SqlServerDbSessionFactory();
				
				diSessionFact.setIdGenerator(idGenerator);
				sqlServerDbSessionFact.setIdGenerator(idGenerator);
				
				addSessionFactory(DiSession.class, diSessionFact);
				addSessionFactory(SqlServerSession.class, sqlServerDbSessionFact);
			}
			else{
				
				// A factory of any other type also serves DbSession only if it is a
				// DbSessionFactory; new DI, SQL Server and HANA factories are created in every
				// case.
				if (getPersistentSessionFactory() instanceof DbSessionFactory) {
					addSessionFactory(DbSession.class,getPersistentSessionFactory());
				}

				// add DB related Factories
				DiSessionFactory diSessionFact = new DiSessionFactory();
				SqlServerDbSessionFactory sqlSessionFact = new SqlServerDbSessionFactory();
				HanaSessionFactory hanaSessionFact = new HanaSessionFactory();
				
				diSessionFact.setIdGenerator(idGenerator);
				sqlSessionFact.setIdGenerator(idGenerator);
				hanaSessionFact.setIdGenerator(idGenerator);

				addSessionFactory(DiSession.class,diSessionFact);
				addSessionFactory(SqlServerSession.class,sqlSessionFact);
				addSessionFactory(HanaSession.class,hanaSessionFact);
			}
			

			// add Id manager session factory
			addSessionFactory(new IdManagerSessionFactory());
			
			// init the bpmn related generic managers
			addSessionFactory(new GenericManagerFactory(DeploymentManager.class));
			// Each GenericManagerFactory is registered under whatever getSessionType reports for
			// it, so two factories reporting the same type leave only the later one in the map.
			addSessionFactory(new GenericManagerFactory(ProcessDefinitionManager.class));
			addSessionFactory(new GenericManagerFactory(ResourceManager.class));
			addSessionFactory(new GenericManagerFactory(ExecutionManager.class));
			addSessionFactory(new GenericManagerFactory(DbIdManager.class));
			addSessionFactory(new GenericManagerFactory(TaskManager.class));
			addSessionFactory(new GenericManagerFactory(JobManager.class));
			
			addSessionFactory(new GenericManagerFactory(B1WorkflowObjectsManager.class));
		}
	}
	
	
	/**
	 * Builds the default map only when none exists; the B1 user provider receives this
	 * configuration.
	 */
	protected void initResourceProviders() {
		if (resourceProviders == null) {
			resourceProviders = new HashMap<Class<? extends BpmnResourceProvider<?>>, BpmnResourceProvider<?>>();
			resourceProviders.put(B1UserResourceProvider.class, new B1UserResourceProvider(this));
		}
	}
	/**
	 * Rebuilt on each call (Start after Stop runs init again): one B1MessageDispatch per company.
	 */
	private void initMessageDispatchTxRequired() {
		messageDispatches = new ArrayList<MessageDispatch<?>>();
		for (String c : companies) {
			// One dispatch per company, in the order the companies were added.
			messageDispatches.add(new B1MessageDispatch(c));
		}
	}
	
	/**
	 * Runs on every init, so rebuilding the engine calls each add-in's onLoad again.
	 */
	private void initAddIns() {
		for(WorkflowAddIn addin : addins) {
			addin.onLoad();
		}
	}

	/**
	 * Replaces any receiver registered for B1MessageEntity and adds the B1 message manager
	 * factory; it needs sessionFactories, so it must run after initSessionFactories.
	 */
	private void initB1MessageReceiver() {
		getMessageReceivers().put(B1MessageEntity.class, new B1MessageReceiver());
		addSessionFactory(new GenericManagerFactory(B1MessageManager.class));
	}
	/**
	 * Objects that are not ServiceImpl, such as a custom service set before init, are left without
	 * a command executor.
	 */
	private void initService(Object serviceObject) {
		if (serviceObject instanceof ServiceImpl) {
			((ServiceImpl) serviceObject)
					.setCommandExecutor(commandExecutorTxRequired);
		}
	}
	
	/**
	 * A non-null executor is kept, so the chain is linked and stored only the first time.
	 */
	private void initCommandExecutorTxRequired() {
		if (commandExecutorTxRequired == null) {
			commandExecutorTxRequired = initInterceptorChain(commandInterceptorsTxRequired);
		}
	}
	
	private void initActualCommandExecutor() {
		actualCommandExecutor = new CommandExecutorInterceptor();
	}
	
	private void initCommandInterceptorsTxRequired() {
		if (commandInterceptorsTxRequired == null) {
			commandInterceptorsTxRequired = new ArrayList<CommandInterceptor>();
			commandInterceptorsTxRequired.addAll(getDefaultCommandInterceptorsTxRequired());
		}
		// Appended after the defaults or a caller-supplied list, so the terminal interceptor that
		// actually executes the command sits at the end.
		commandInterceptorsTxRequired.add(actualCommandExecutor);
	}
	
	/**
	 * With the default list of LogInterceptor, CommandContextInterceptor and
	 * CommandExecutorInterceptor (size 3), the loop runs for n = 0 and 1, linking Log to Context
	 * and Context to Executor, and returns Log as the entry point. The last element gets no next
	 * link; a null or empty list throws.
	 */
	private CommandExecutor initInterceptorChain(List<CommandInterceptor> commandExecutorChain) {
		if (commandExecutorChain == null || commandExecutorChain.isEmpty()) {
			throw new RuntimeException("invalid command interceptor chain configuration:");
		}
		for (int n = 0; n < commandExecutorChain.size() - 1; n++) {
			commandExecutorChain.get(n).setNext(commandExecutorChain.get(n + 1));
		}
		return commandExecutorChain.get(0);
	}
	
	private void registerJobHandler(JobHandler jobHandler) {
		jobHandlers.put(jobHandler.getType(), jobHandler);
	}

	/**
	 * A linear scan that ignores case, so registering "ABC" matches a query for "abc".
	 */
	public boolean isCompanyRegistered(String strCompanyDBName) {
		for( String registeredName : this.companies ) {
			if (registeredName.equalsIgnoreCase(strCompanyDBName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The key comes from the factory's own getSessionType; an existing entry for that type is
	 * overwritten.
	 */
	public void addSessionFactory(SessionFactory<?> sessionFactory) {
		this.sessionFactories.put(sessionFactory.getSessionType(), sessionFactory);
	}
	
	/**
	 * An explicit key lets one factory be registered under several session types, as
	 * initSessionFactories does for the persistence factory.
	 */
	protected void addSessionFactory(Class<? extends Session> sessionType, SessionFactory<?> sessionFactory) {
		this.sessionFactories.put(sessionType, sessionFactory);
	}
	
	/**
	 * The lock and null check mean repeated calls start at most one thread. The thread is a
	 * daemon, so it does not keep the JVM alive, and it captures commandExecutorTxRequired at
	 * start, which is still null before init.
	 */
	public void startMessageQueueThread() {
		synchronized(this) {
			if (null != this.messageQueueThread) {			
				return;
			}
			
			this.messageQueueThread = new MessageQueueThread(this.commandExecutorTxRequired);
			this.messageQueueThread.setDaemon(true);
			this.messageQueueThread.start();
		}
	}
	
	/**
	 * Calls shutMeDown and then clears the reference, so a later startMessageQueueThread creates a
	 * new thread; a call with no running thread does nothing.
	 */
	public void stopMessageQueueThread() {
		synchronized(this) {
			if (null == this.messageQueueThread) {
				return;
			}
			
			this.messageQueueThread.shutMeDown();
			this.messageQueueThread = null;
		}
	}
	
	/**
	 * Builds a new parser for each call and captures idGenerator as it stands at that moment,
	 * which is why initIdGenerator runs before initDeployers.
	 */
	private List<Deployer> getDefaultDeployers() {
		List<Deployer> defaultDeployers = new ArrayList<Deployer>();

		sap.b1workflow.engine.delpoyment.BpmnDeployer bpmnDeployer = new sap.b1workflow.engine.delpoyment.BpmnDeployer();
		BpmnParser bpmnParser = new BpmnParser();
		
		bpmnDeployer.setBpmnParser(bpmnParser);
		bpmnDeployer.setIdGenerator(idGenerator);

		defaultDeployers.add(bpmnDeployer);
		
		return defaultDeployers;
	}
	
	/**
	 * Used only when no interceptor list was preset; the context interceptor receives
	 * commandContextFactory, so initCommandContextFactory must have run first, and the terminal
	 * executor is appended to the returned list afterwards.
	 */
	protected List<CommandInterceptor> getDefaultCommandInterceptorsTxRequired() {
		List<CommandInterceptor> defaultCommandInterceptorsTxRequired = new ArrayList<CommandInterceptor>();
		defaultCommandInterceptorsTxRequired.add(new LogInterceptor());
		defaultCommandInterceptorsTxRequired.add(new CommandContextInterceptor(commandContextFactory, this));
		return defaultCommandInterceptorsTxRequired;
	}
	
}
