/*
 * Controls the life cycle of a workflow engine held in one lazily created instance. Start
 * configures logging, then reads two XML config files found under a service start path. It builds
 * the engine from the parsed config and starts the heartbeat, each job executor, the timer
 * manager, the conditional event monitor and the message queue thread. Pause and Resume stop and
 * restart those same workers but keep the parsed config, while Stop tears them down and clears it.
 * The static peconfig together with the bEngineIsRunning flag decides what each call may do, and
 * the four life-cycle methods are synchronized on the instance.
 */
package com.sap.b1wf.engine;

import com.sap.b1workflow.engine.threads.HeartBeatThread;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Properties;
import java.util.logging.LogManager;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathExpression;

import org.apache.log4j.PropertyConfigurator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import sap.b1.log.Log4jHelper;
import sap.b1.log.LogContext;
import sap.b1.log.LogHelper;
import sap.b1.log.LogMessageId;
import sap.b1workflow.engine.addin.WorkflowAddIn;
import sap.b1workflow.engine.bpmn.runtime.job.JobExecutor;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.config.helper.XmlConfigHelper;
import sap.b1workflow.engine.integration.meta.LogConfig;
import sap.b1workflow.engine.parser.xmlparser.XmlDomParser;
import sap.b1workflow.engine.persistence.manager.ConditionalEventManager;
import sap.b1workflow.engine.persistence.manager.TimerManager;

public final class B1WFEngine {
	/**
	 * Passed as the source class to every LogHelper call in this class.
	 */
	private final Class<?> CLS = B1WFEngine.class;
    /**
     * singleton instance
     */
    private static B1WFEngine s_b1wfEngine; 
	private B1WFEngine(){};
	/**
	 * Creates the instance on the first call and hands back that same object on later calls.
	 */
	public static B1WFEngine getInstance()
	{
		if(null == s_b1wfEngine)
			s_b1wfEngine = new B1WFEngine();
		return s_b1wfEngine;
	}
    /**
     * Read together with peconfig: a null config with false means stopped, a config with true
     * means running, and a config with false means paused.
     */
    private boolean bEngineIsRunning = false;
    /**
     * Null whenever no heartbeat thread is held, so startHeartBeat only creates a thread when none
     * exists and repeated calls do not start a second one.
     */
    private HeartBeatThread heartBeatThread = null;
    
    /**
     * Start heart beat thread
     */
    private void startHeartBeat(){
    	// Reads peconfig, so this may only run after a config has been parsed; when the config
    	// disables the heartbeat, nothing is started.
    	if(!peconfig.isEnableHeartBeat())
    		return;
    	
    	if(null == heartBeatThread){
    		HeartBeatThread h = new HeartBeatThread();
    		// The thread is given the engine address and the config, and it is stored only after
    		// start returns, so a failing start leaves the field null.
    		h.start(getEngineAddr(), peconfig);
    		heartBeatThread = h;	
    	}
    }

    private void stopHeartBeat(){
    	if(!peconfig.isEnableHeartBeat())
    		return;

    	LogHelper.getInstance().logInfo(CLS, "stopHeartBeat", "stopHeartBeat, heartbeat thread = %s", heartBeatThread == null ? null : heartBeatThread.getName());
    	if(null != heartBeatThread){
    		LogHelper.getInstance().logInfo(CLS, "stopHeartBeat", "Shutting down the heartbeat thread");
    		// The field is cleared after shutdown so that the next startHeartBeat builds a fresh
    		// thread rather than reusing the stopped one.
    		heartBeatThread.shutMeDown();
    		heartBeatThread = null;
    	}
    }
    /**
     * Cached by getEngineAddr; a failed lookup stores empty strings here.
     */
    private String ipAddress, hostname;
    public String getEngineAddr(){
    	// The lookup runs again whenever either value is null or empty, so a lookup that failed
    	// earlier is retried on the next call.
    	if(null == ipAddress || ipAddress.isEmpty() || null == hostname || hostname.isEmpty())
    	{
    		try{
	    		InetAddress addr = InetAddress.getLocalHost();
	    		byte[] ipAddr = addr.getAddress();
	    		hostname = addr.getHostName();
	    		StringBuilder bld = new StringBuilder();
	    		// Builds a dotted decimal string. The & 0xFF turns each signed byte into 0..255,
	    		// so a byte of -64 is written as 192. A 4-byte address gives four groups and a
	    		// 16-byte address gives sixteen groups.
	    		for(int i=0;i<ipAddr.length;i++){
	    			if(i > 0)
	    				bld.append(".");
		    		bld.append(ipAddr[i] & 0xFF);
	    		}
	    		ipAddress = bld.toString();
    		}
    		catch(Exception e){
    			hostname = "";
    			ipAddress  = "";
    		}
    	}
    	// Gives hostname and IP separated by one space. After a failed lookup both parts are
    	// empty, so the result is a single space.
    	return String.format("%s %s",hostname, ipAddress);
    }
	/**
	 * 工作流引擎配置
	 */
    private static WorkflowEngineConfig peconfig = null;
    
    /**
     * Log config
     */
    private final LogConfig logConfig = new LogConfig();
    
    /**
     * Filled by the log4j variant of startLogging from the LogConfig element's attributes.
     */
    public LogConfig getLogConfig(){
    	return logConfig;
    }

    /**
     * Start the engine
     */
	public synchronized int Start(String serviceStartPath)
	{		
			// Returns -1 when the manager config file is missing or parses to null, and 0 in every
			// other normal case. On any exception it stops the engine and throws a
			// RuntimeException.
			try {		
				// The log context tags messages with a config-format message id and is left in the
				// finally. It therefore covers only config reading and not the engine build below.
				LogContext ctx = LogContext.enter("MessageId", LogMessageId.eWrongConfigFormat.toString());
				try {					
					// Relative Windows-style paths; the backslashes are converted to the platform
					// separator before the files are opened.
					String localMachineXmlFile = "..\\Conf\\b1-local-machine.xml";
					String workflowManagerXmlFile = ".\\b1-workflow-manager.xml";

					// Set a default log config
                    configLogManager(serviceStartPath, true);
                    
					//check state
					if(bEngineIsRunning)
					{ 
						// If the engine is running with a config, a second Start is only warned
						// about. If the flag is set but the config is null, the state is
						// inconsistent, so the flag is reset and a full start follows.
						if(peconfig != null)
						{
							
		                	LogHelper.getInstance().logWarning(CLS,"Start","Engine can not be started, because it has already been started!");
		                	return 0;
						}
						else
						{
		                	bEngineIsRunning = false;
		                	LogHelper.getInstance().logError(CLS,"Start","The engine instance is null, trying to restart it!");
						}
					}
					else
					{
						// A config with a false flag means the engine is paused, so Start resumes
						// it without rereading any config files.
						if(peconfig !=null)
						{
		                	LogHelper.getInstance().logWarning(CLS,"Start","Engine is not stopped, change to resuming instead!");		
		                	Resume();
		                	return 0;
						}
						
	                	LogHelper.getInstance().logInfo(CLS,"Start","Starting engine...");
					}
					
					// resolve config file paths against the service start path
	                if( null != serviceStartPath)
	                {               	
	                	// A trailing backslash is added when missing. For example "C:\svc" yields
	                	// "C:\svc\.\b1-workflow-manager.xml" and
	                	// "C:\svc\..\Conf\b1-local-machine.xml".
	                	serviceStartPath = serviceStartPath.trim();
	                    if(!serviceStartPath.endsWith("\\"))
	                    	serviceStartPath += "\\";
	                    workflowManagerXmlFile = serviceStartPath + workflowManagerXmlFile;
	                    localMachineXmlFile = serviceStartPath + localMachineXmlFile;
	                }
	                   
                  // Used only in log messages.
                  String strCurrentPath = new File(".").getAbsolutePath(); 
	              
	              	//Local machine configuration 
	              	File fileWorkflowManager = new File(workflowManagerXmlFile.replace('\\', File.separatorChar));
	              	File fileLocalMachineConfig = new File(localMachineXmlFile.replace('\\', File.separatorChar));
	                
	              	// A missing manager file aborts the start. A missing local machine file is
	              	// only logged at 177, and the license settings then keep their defaults.
	              	if(!fileWorkflowManager.exists())
	                {
	                	LogHelper.getInstance().logError(CLS,"Start","Current path is '%s'\r\n", strCurrentPath);
	                	LogHelper.getInstance().logError(CLS,"Start","Failed to locate the engine config file '%s'", workflowManagerXmlFile);
	                	return -1;
	                }
	              	
	              	if(!fileLocalMachineConfig.exists())
	                {
	              		
	                	LogHelper.getInstance().logError(CLS,"Start","Current path is '%s'\r\n", strCurrentPath);
	                	LogHelper.getInstance().logError(CLS,"Start","Failed to locate the local machine config file '%s'", localMachineXmlFile);
	                }
	              	
	              	LogHelper.getInstance().logInfo(CLS,"Start","Workflow engine version: %s",WorkflowEngineConfig.ENGINE_VERSION);
	                LogHelper.getInstance().logInfo(CLS,"Start","Current path is '%s'\r\n", strCurrentPath);
	                LogHelper.getInstance().logInfo(CLS,"Start","Service start path is '%s'\r\n", serviceStartPath);
	                
	              
	                // Stays null when the local machine file is absent, so setLicenseServer is
	                // skipped. The protocol default is still passed on at 216.
	                String licenseServer = null;
	                Document xmlDoc2 = null;
	                String licenseProtocol = "CORBA";
	                
	                if(fileLocalMachineConfig.exists()){
		                xmlDoc2 = XmlDomParser.openXmlFile(localMachineXmlFile);
		                licenseServer = "";
		                XPathExpression xpathLicense = XmlDomParser.createXPath ("/configuration/node[@name='REGISTRY']/node[@name='HKEY_LOCAL_MACHINE']/node[@name='SOFTWARE']/node[@name='SAP']/node[@name='SAP Manage']/node[@name='Licence Server']/leaf[@kind='single' and @name='Machine']/value/text()");
						// Host and port are joined with a colon, so a Machine of "srv1" and a Port
						// of "30000" give "srv1:30000"; 40000 is appended only when the port
						// result is null.
						Object host = xpathLicense.evaluate(xmlDoc2, XPathConstants.STRING);
						if(host!=null){
							licenseServer += host.toString().trim() + ":";
							xpathLicense = XmlDomParser.createXPath ("/configuration/node[@name='REGISTRY']/node[@name='HKEY_LOCAL_MACHINE']/node[@name='SOFTWARE']/node[@name='SAP']/node[@name='SAP Manage']/node[@name='Licence Server']/leaf[@kind='single' and @name='Port']/value/text()");
							Object port = xpathLicense.evaluate(xmlDoc2, XPathConstants.STRING);
							if(port!=null){
								licenseServer += port.toString().trim();
							}
							else{
								licenseServer += "40000";
							}
						}
						// The protocol comes from a different registry node than the server
						// address; when found, it replaces the CORBA default.
						XPathExpression xpathLicenseProtocol = XmlDomParser.createXPath ("/configuration/node[@name='REGISTRY']/node[@name='HKEY_LOCAL_MACHINE']/node[@name='SOFTWARE']/node[@name='SAP']/node[@name='SAP Manage']/node[@name='SAP Business One']/leaf[@kind='single' and @name='LicenseServerProtocol']/value/text()");
						Object protocol = xpathLicenseProtocol.evaluate(xmlDoc2, XPathConstants.STRING);
						if(protocol!=null){
							licenseProtocol = protocol.toString().trim();
						}	                
	                }
					
	                // Both license values are set on the config parser before the engine config is
	                // parsed at 223.
	                XmlConfigHelper.getCfgParser().createParse().setLicenseProtocol(licenseProtocol);
	              	if(null != licenseServer && !licenseServer.isEmpty())
	              	{						
	              		LogHelper.getInstance().logInfo(CLS,"Start","LicenseServer is %s",licenseServer);
						XmlConfigHelper.getCfgParser().createParse().setLicenseServer(licenseServer);
	              	}

					// A null result returns -1, and the finally still leaves the log context.
					peconfig = XmlConfigHelper.parseEngineConfig(workflowManagerXmlFile);
					
					if(null == peconfig)
						return -1;
				} finally {
				ctx.leave();	
				}
		
			// With no companies the method returns 0 and clears peconfig, so a later Start reads
			// the config again.
			if(0<peconfig.getCompanies().size())
			{	
			 	LogHelper.getInstance().logInfo(CLS,"Start","Building workflow engine");				
				// Workers start in this order: build, heartbeat, job executors, timer, condition
				// monitor, message queue. Stop and Pause take them down roughly in reverse.
				peconfig.buildProcessEngine();
				startHeartBeat();
				
				// Iterates the executor names and looks each executor up by name.
				for(String jobExecName:peconfig.getJobExecutors().keySet()){
					LogHelper.getInstance().logInfo(CLS,"Start","Starting job executor %s", jobExecName);
					JobExecutor jobExec = peconfig.getJobExecutor(jobExecName);
					jobExec.start();
				}
				
				LogHelper.getInstance().logInfo(CLS,"Start", "Starting timer manager");
				TimerManager.getInstance().startTimer();
				LogHelper.getInstance().logInfo(CLS,"Start", "Starting condition event monitor");
				ConditionalEventManager.getInstance().startMonitor();
				LogHelper.getInstance().logInfo(CLS,"Start", "Starting message queue thread");
				peconfig.startMessageQueueThread();
				// Set only after every start step has succeeded; if any step throws, the catch
				// below runs instead.
				bEngineIsRunning = true;
				LogHelper.getInstance().logInfo(CLS,"Start", "Engine is started");
			}
			else
			{
				LogHelper.getInstance().logInfo(CLS,"Start", "Engine not started because there's no company registered");				
				bEngineIsRunning = false;
				peconfig = null;
				return 0;
			}
        } catch (Exception e) {
            // peconfig is still set at this point, so the Stop call runs the full teardown even
            // though the running flag is false.
            LogHelper.getInstance().logException(e);
            // What was started is stopped, and clearing peconfig on failure makes the next Start
            // take the full start path instead of resuming.
            Stop();
            peconfig = null;
			// The caller receives only a generic message; the cause is written to the log above.
			throw new RuntimeException("Engine started failed, check log please");
        }
		return 0;
	}

	/**
	 * Only "1" maps to true and "0" to false. Any other text, such as "true", an empty string or
	 * null, maps to null, so callers keep their defaults.
	 */
	private Boolean toBoolean(String value){
		Integer nVal = toInt(value);
		if(null == nVal)
			return null;
		if(nVal == 1)
			return true;
		if(nVal == 0)
			return false;
		return null;
	}
	
	/**
	 * A null or unparsable value, including one with spaces such as " 5", gives null rather than
	 * an exception.
	 */
	private Integer toInt(String value){
		if(null == value)
			return null;
		try{
			return Integer.parseInt(value);
		}catch(Throwable t){
			return null;
		}
	}
	/**
	 * Stop the engine
	 */
	public synchronized void Stop()
	{
		// Stop runs unless both the config is null and the running flag is false, so a paused
		// engine can be stopped. The message queue, the monitor, the timer and each job executor
		// are stopped inside their own try, so one failing step does not keep the others running.
		// A failure in the heartbeat step skips the add-ins, and peconfig is still cleared by the
		// finally.
		if(null == peconfig && !bEngineIsRunning){
			LogHelper.getInstance().logWarning(CLS,"Stop","Engine is not started, not need to stop");
			return;
		}
		
		try{
			// When the flag is true but the config is null, teardown is skipped and only the flag
			// is reset.
			if(null != peconfig){
				LogHelper.getInstance().logInfo(CLS,"Stop","*********************Stopping workflow engine********************: step 1: stoping message thread");
				try{
					peconfig.stopMessageQueueThread();
				}
				catch(Exception e){
					LogHelper.getInstance().logException(e);
				}
				LogHelper.getInstance().logInfo(CLS,"Stop","*********************Stopping workflow engine********************: step 2: stoping conditional event monitor");
				try{
					ConditionalEventManager.getInstance().stopMonitor();
				}
				catch(Exception e){
					LogHelper.getInstance().logException(e);
				}
				LogHelper.getInstance().logInfo(CLS,"Stop","*********************Stopping workflow engine********************: step 3: stoping timer");
				try{
					TimerManager.getInstance().stopTimer();
				}
				catch(Exception e){
					LogHelper.getInstance().logException(e);
				}
				LogHelper.getInstance().logInfo(CLS,"Stop","*********************Stopping workflow engine********************: step 4: stoping job executors");
				
				// Each executor is stopped in its own try, so one failure does not keep later
				// executors running.
				for(String jobExecName:peconfig.getJobExecutors().keySet()){
					LogHelper.getInstance().logInfo(CLS,"Stop","Stopping job executor %s", jobExecName);
					try{
						JobExecutor jobExec = peconfig.getJobExecutor(jobExecName);
						jobExec.stop();
					}
					catch(Exception e){
						LogHelper.getInstance().logError(CLS,"Stop","Failed to stop the job executor %s", jobExecName);
						LogHelper.getInstance().logException(e);
					}
				}
				
				LogHelper.getInstance().logInfo(CLS,"Stop","*********************Stopping workflow engine********************: step 5: stoping heartbeat thread");
				// The heartbeat is stopped, and the add-ins the build loaded are unloaded, last and
				// before the finally clears peconfig, because both read peconfig.
				stopHeartBeat();
				// onUnload is not guarded per add-in, so an exception from one add-in skips the
				// remaining add-ins and falls through to the outer catch.
				for(WorkflowAddIn addin : peconfig.getAddIns()){
					addin.onUnload();
				}
				LogHelper.getInstance().logInfo(CLS,"Stop","*********************Engine stopped********************");
			}
		}
		catch(Exception e){
			LogHelper.getInstance().logError(CLS,"Stop","*********************Error when stopping workflow engine********************");
			LogHelper.getInstance().logException(e);
		}finally{
			peconfig = null;			
		}
		
		bEngineIsRunning = false;
		LogHelper.getInstance().logInfo(CLS,"Stop","Engine stopped");
	}

	/**
	 * Pause engine
	 */
	public synchronized void Pause()
	{
		// The three guards reject, in order: an engine that is stopped, a set flag with no config,
		// and an engine that is already paused.
		if(null == peconfig && !bEngineIsRunning){
			LogHelper.getInstance().logWarning(CLS,"Pause","Engine is not started, cannot pause");
			return;
		}
		
		if(null == peconfig){
			LogHelper.getInstance().logError(CLS,"Pause","Engine Config is null, cannot pause, try use Stop instead");
			return;
		}
		
		if(!bEngineIsRunning){
			LogHelper.getInstance().logWarning(CLS,"Pause","Engine is not paused, cannot pause again");
			return;
		}
		
		// Only the job executor loop guards each step. An exception from the queue, monitor or
		// timer step leaves Pause early with the flag still true.
		LogHelper.getInstance().logInfo(CLS,"Pause","Pausing message queue thread");
		peconfig.stopMessageQueueThread();
		LogHelper.getInstance().logInfo(CLS,"Pause","Pausing conditional event manager");
		ConditionalEventManager.getInstance().stopMonitor();
		LogHelper.getInstance().logInfo(CLS,"Pause","Pausing timer manager");
		TimerManager.getInstance().stopTimer();
		LogHelper.getInstance().logInfo(CLS,"Pause","Pausing job executor");
		for(String jobExecName:peconfig.getJobExecutors().keySet()){
			LogHelper.getInstance().logInfo(CLS,"Pause","Stopping job executor %s", jobExecName);
			try{
				JobExecutor jobExec = peconfig.getJobExecutor(jobExecName);
				jobExec.stop();
			}
			catch(Exception e){
				LogHelper.getInstance().logError(CLS,"Pause","Failed to stop the job executor %s", jobExecName);
				LogHelper.getInstance().logException(e);
			}
		}
		
		LogHelper.getInstance().logInfo(CLS,"Pause","Pausing heartbeat thread");
		// The config and add-ins are kept, so Resume can restart the workers without reading the
		// config files again.
		stopHeartBeat();
		
		bEngineIsRunning = false;
		LogHelper.getInstance().logInfo(CLS,"Pause","Engine paused");
	}
	
	/**
	 * Resume engine
	 */
	public synchronized void Resume()
	{
		// Mirrors Pause's guards: it rejects an engine that is stopped, a set flag with no config,
		// and an engine that is already running.
		if(null == peconfig && !bEngineIsRunning){
			LogHelper.getInstance().logWarning(CLS,"Resume","Engine is not started, cannot resume, use start instead");
			return;
		}
		
		if(null == peconfig){
			LogHelper.getInstance().logError(CLS,"Resume","Engine Config is null, cannot resume, try use start instead");
			return;
		}
		
		if(bEngineIsRunning){
			LogHelper.getInstance().logWarning(CLS,"Resume","Engine is running, cannot resume");
			return;
		}
		
		// The heartbeat is started first; if that fails, Resume returns with all other workers
		// still paused and the flag still false.
		try{
			startHeartBeat();
		}
		catch(Exception e){
			LogHelper.getInstance().logException(e);
			return;
		}
		
		LogHelper.getInstance().logInfo(CLS,"Resume","Resuming job executor");
		// The workers restart in the reverse of Pause's order, ending with the message queue.
		for(String jobExecName:peconfig.getJobExecutors().keySet()){
			LogHelper.getInstance().logInfo(CLS,"Resume","Starting job executor %s", jobExecName);
			JobExecutor jobExec = peconfig.getJobExecutor(jobExecName);
			jobExec.start();
		}
		
		LogHelper.getInstance().logInfo(CLS,"Resume","Resuming timer manager");
		TimerManager.getInstance().startTimer();
		LogHelper.getInstance().logInfo(CLS,"Resume","Resuming conditional event manager");
		ConditionalEventManager.getInstance().startMonitor();
		LogHelper.getInstance().logInfo(CLS,"Resume","Resuming message queue thread");
		peconfig.startMessageQueueThread();
		
		// Set only after every worker has been restarted.
		bEngineIsRunning = true;
		LogHelper.getInstance().logInfo(CLS,"Resume","Engine resumed");
	}	
	
	/**
     * log record handler
     */
    private void startLogging(boolean useDefaultLogConfig, Element ele, Object result) throws IOException{
    	// Builds text in java.util.logging properties format and feeds it to
    	// LogManager.readConfiguration at 552, which replaces the whole logging configuration.
    	StringBuilder logProperties = new StringBuilder(); 
        logProperties.append("handlers=sap.b1workflow.log.WorkflowDBLogHandler,sap.b1workflow.log.WorkflowLogFileHandler\r\n");        
        // When an element is given, .level is written again at 505 or 510. On loading, the later
        // entry wins for a duplicate key.
        logProperties.append(".level=INFO \r\n");
        logProperties.append(".filter=sap.*\r\n");
		logProperties.append("sap.b1workflow.log.WorkflowLogFileHandler.encoding=UTF8\r\n");

		logProperties.append("sap.b1workflow.log.WorkflowLogFileHandler.formatter=sap.b1workflow.log.WorkflowLogFormatter\r\n");

		String logPath = null;
		
		if(ele != null)
        {
			Boolean bLogTemp = toBoolean(ele.getAttribute("Info"));
			if(null != bLogTemp)
				logProperties.append(String.format("sap.b1workflow.log.WorkflowLogFileHandler.outputInfo=%s\r\n", bLogTemp));
			
			bLogTemp = toBoolean(ele.getAttribute("Err"));
			if(null != bLogTemp)
				logProperties.append(String.format("sap.b1workflow.log.WorkflowLogFileHandler.outputError=%s\r\n", bLogTemp));
			
			bLogTemp = toBoolean(ele.getAttribute("Warn"));
			if(null != bLogTemp)
				logProperties.append(String.format("sap.b1workflow.log.WorkflowLogFileHandler.outputWarning=%s\r\n", bLogTemp));
			
			bLogTemp = toBoolean(ele.getAttribute("Debug"));
			if(null != bLogTemp)
				logProperties.append(String.format("sap.b1workflow.log.WorkflowLogFileHandler.outputScriptDebug=%s\r\n", bLogTemp));
			
			bLogTemp = toBoolean(ele.getAttribute("WfDebug"));
			if(null != bLogTemp)
				logProperties.append(String.format("sap.b1workflow.log.WorkflowLogFileHandler.outputDebug=%s\r\n", bLogTemp));
			
			bLogTemp = toBoolean(ele.getAttribute("AppendMode"));
			if(null != bLogTemp)
				logProperties.append(String.format("sap.b1workflow.log.WorkflowLogFileHandler.append=%s\r\n", bLogTemp));
			
			Integer nLogTemp = toInt(ele.getAttribute("MaxFileSize"));
			if(null != nLogTemp)
				logProperties.append(String.format("sap.b1workflow.log.WorkflowLogFileHandler.limit=%d\r\n", nLogTemp * 1024 * 1024 ));
			
			String logLevel = ele.getAttribute("LogLevel");
			if(null != logLevel &&  !logLevel.trim().isEmpty()){
				logLevel = logLevel.trim();
				logProperties.append(String.format("sap.b1workflow.log.WorkflowLogFileHandler.level=%s\r\n", logLevel));
		        logProperties.append(String.format(".level=%s\r\n", logLevel));
			}
			else
			{
				logProperties.append(String.format("sap.b1workflow.log.WorkflowLogFileHandler.level=INFO\r\n"));
		        logProperties.append(String.format(".level=INFO\r\n"));
			}
		     // sap.b1workflow.log.WorkflowLogFormatter
			bLogTemp = toBoolean(ele.getAttribute("SelectClassName"));
			if(null != bLogTemp)
				logProperties.append(String.format("sap.b1workflow.log.WorkflowLogFormatter.selectClassNameColumn=%s\r\n", bLogTemp));
			
			bLogTemp = toBoolean(ele.getAttribute("SelectComponent"));
			if(null != bLogTemp)
				logProperties.append(String.format("sap.b1workflow.log.WorkflowLogFormatter.columnSelectComponent=%s\r\n", bLogTemp));
			
			bLogTemp = toBoolean(ele.getAttribute("SelectLoggerName"));
			if(null != bLogTemp)
				logProperties.append(String.format("sap.b1workflow.log.WorkflowLogFormatter.selectLoggerNameColumn=%s\r\n", bLogTemp));
			
			bLogTemp = toBoolean(ele.getAttribute("SelectThreadName"));
			if(null != bLogTemp)
				logProperties.append(String.format("sap.b1workflow.log.WorkflowLogFormatter.selectThreadNameColumn=%s\r\n", bLogTemp));
			
			// The element's text content is taken as the log file pattern.
			logPath = ele.getTextContent();
        }
        
        
		if(logPath != null && !logPath.trim().isEmpty())
        {
        	// Backslashes are turned into forward slashes because properties text treats a
        	// backslash as an escape character.
        	logPath = logPath.trim().replace('\\', '/');
        	logProperties.append(String.format("sap.b1workflow.log.WorkflowLogFileHandler.pattern=%s\r\n", logPath));
        }
		else
        {
        	// With no path, a new temporary file is created on every call and its path is used as
        	// the pattern.
        	File temp = File.createTempFile("B1WorkflowEngineLog", ".xls");
            logPath = temp.getAbsolutePath().replace('\\', '/'); 
            logProperties.append(String.format("sap.b1workflow.log.WorkflowLogFileHandler.pattern=%s\r\n", logPath));
        }    

        String strLoggingProperties = null;
        // result holds the XPath string value of the same element, which is its text content; it
        // is appended as one further properties line.
        if(null != result)
        	strLoggingProperties = logProperties.toString() + result.toString() +"\r\n";
        else
        	strLoggingProperties = logProperties.toString();
        // getBytes uses the platform default charset.
        InputStream inputStream = new ByteArrayInputStream(strLoggingProperties.getBytes());        
        try {
        	LogManager.getLogManager().readConfiguration(inputStream);
		}
		catch (Exception e) {
			LogHelper.getInstance().logException(e);
		}
    }
	
	/**
     * Configure log config
     */
    private void startLogging(Element ele){

    	// Layout shared by the database and file appenders: date, level, thread, short logger name
    	// and message.
    	final String logPattern = "%-d{yyyy-MM-dd HH:mm:ss} [%p] [%t] [%c{1}] \t : %m%n";
    	Properties properties = new Properties();
    	// The root logger passes DEBUG and above to both appenders; each appender's Threshold is
    	// also DEBUG.
    	properties.setProperty("log4j.rootLogger","DEBUG, DBAppender, FAppender");
    	
    	//DB appender
    	properties.setProperty("log4j.appender.DBAppender", "sap.b1workflow.log.WorkflowDbLogAppender");
    	properties.setProperty("log4j.appender.DBAppender.Threshold", "DEBUG");
    	properties.setProperty("log4j.appender.DBAppender.layout", "org.apache.log4j.PatternLayout");
    	properties.setProperty("log4j.appender.DBAppender.layout.ConversionPattern",  logPattern);
    	properties.setProperty("log4j.renderer.sap.b1.log.LogMessage", "sap.b1.log.LogMessageRenderer");
    	
      	//FAppender
    	properties.setProperty("log4j.appender.FAppender", "sap.b1workflow.log.WorkflowFileLogAppender");
    	properties.setProperty("log4j.appender.FAppender.Threshold", "DEBUG");
    	properties.setProperty("log4j.appender.FAppender.layout", "org.apache.log4j.PatternLayout");
    	properties.setProperty("log4j.appender.FAppender.layout.ConversionPattern",logPattern);
    	properties.setProperty("log4j.appender.FAppender.maxBackupIndex",Integer.toString(100));
    	File directory = new File("");//设定为当前文件夹
    	// The replace applies only to the string literal, because the method call binds tighter
    	// than the +. The file therefore lands in Log/WorkflowEngine.log under the working
    	// directory.
    	String logPath = directory.getAbsolutePath() + "\\Log\\WorkflowEngine.log".replace('\\', File.separatorChar);
    	properties.setProperty("log4j.appender.FAppender.File",logPath);
    	properties.setProperty("log4j.appender.FAppender.MaxFileSize","5MB");
    	
    	// Defaults enable only error output; attributes of the element may override each flag
    	// below.
    	getLogConfig().setEnableDebug(false);
    	getLogConfig().setEnableErr(true);
    	getLogConfig().setEnableInfo(false);
      	getLogConfig().setEnableWarning(false);
    	getLogConfig().setEnableWfDebug(false);
    	
		if(ele != null){
			// The text content replaces the file path as given. No slash conversion is needed here
			// because the Properties object is filled directly rather than parsed.
			logPath = ele.getTextContent();
			if(null != logPath && !logPath.trim().isEmpty()){
				properties.setProperty("log4j.appender.FAppender.File",logPath);
			}
			
			// A missing, unparsable or non-positive value falls back to 5, so "20" gives "20MB"
			// and "0" gives "5MB".
			Integer maxSize = toInt(ele.getAttribute("MaxFileSize"));
			if(null == maxSize || maxSize <= 0){
				maxSize = 5;
			}
			properties.setProperty("log4j.appender.FAppender.MaxFileSize",maxSize+"MB");
			
			Boolean bLogTemp = toBoolean(ele.getAttribute("Debug"));
			if(null != bLogTemp)
				getLogConfig().setEnableDebug(bLogTemp);
		
			bLogTemp = toBoolean(ele.getAttribute("Err"));
			if(null != bLogTemp)
				getLogConfig().setEnableErr(bLogTemp);
			
			bLogTemp = toBoolean(ele.getAttribute("Info"));
			if(null != bLogTemp)
				getLogConfig().setEnableInfo(bLogTemp);
			
			bLogTemp = toBoolean(ele.getAttribute("Warn"));
			if(null != bLogTemp)
				getLogConfig().setEnableWarning(bLogTemp);
			
			bLogTemp = toBoolean(ele.getAttribute("WfDebug"));
			if(null != bLogTemp)
				getLogConfig().setEnableWfDebug(bLogTemp);
			
			bLogTemp = toBoolean(ele.getAttribute("AppendMode"));
			if(null != bLogTemp)
				getLogConfig().setEnableAppendMode(bLogTemp);
		}
		// Applies the collected properties to log4j.
		PropertyConfigurator.configure(properties);
    }
    /**
     * Configure log manager
     */
    private void configLogManager(String serviceStartPath, Boolean isLog4j) throws XPathException, IOException{
    	// Resolves the manager file the same way Start does, so both read the same file.
    	String  workflowManagerXmlFile = ".\\b1-workflow-manager.xml";
        if( null != serviceStartPath){
        	serviceStartPath = serviceStartPath.trim();
            if(!serviceStartPath.endsWith("\\"))
            	serviceStartPath += "\\";
            workflowManagerXmlFile = serviceStartPath + ".\\b1-workflow-manager.xml";
        }
        String strCurrentPath = new File(".").getAbsolutePath(); 
        
        File fileWorkflowManager = new File(workflowManagerXmlFile.replace('\\', File.separatorChar));
        
        boolean useDefaultLogConfig = false;
        // A missing file selects defaults, and the element then stays null.
        if(!fileWorkflowManager.exists()){
        	useDefaultLogConfig = true;
        }
        
        Document xmlDoc = null;
		Element ele = null;
		XPathExpression xpath = null;
		Object result = null;
        if(!useDefaultLogConfig){
        	try{
				xmlDoc = XmlDomParser.openXmlFile(workflowManagerXmlFile);
				xpath = XmlDomParser.createXPath("/WorkflowManagerConfig/LogConfig");
				// The same expression is evaluated twice: as a NODE to get the element, and as a
				// STRING to get its text.
				ele = (Element) xpath.evaluate(xmlDoc, XPathConstants.NODE);
				result = xpath.evaluate(xmlDoc, XPathConstants.STRING);
        	} catch (Throwable t) {
        		useDefaultLogConfig = true;
        	}
        }
        
        // Start always passes true, which takes the log4j path.
        if(isLog4j){
        	 startLogging(ele);
        }else{
        	startLogging(useDefaultLogConfig, ele, result);
        }
       
        // LogHelper is bound to Log4jHelper only after logging has been configured. The error
        // messages below, and Start's own logging, therefore come after it.
        LogHelper.init(Log4jHelper.class);
        
        if(!fileWorkflowManager.exists()){
        	LogHelper.getInstance().logError(CLS,"Start","Current path is '%s'\r\n", strCurrentPath);
        	LogHelper.getInstance().logError(CLS,"Start","Failed to locate the engine config file '%s'", workflowManagerXmlFile);
        }
    }
}
