/*
 * Keeps this engine's row in the common database's engine info table current, so that only one
 * engine at a time runs on that database. start reads the existing row and takes it over when it
 * looks abandoned. It updates the row when this same engine owns it, rejects start-up when another
 * live engine does, and then starts the thread. run advances the row's update times on each pass,
 * and shutMeDown clears the next update so a later start can take over.
 */
package com.sap.b1workflow.engine.threads;

import com.sap.b1wf.engine.entity.bpmn.EngineInfoEntity;
import com.sap.b1wf.engine.entity.util.PersistentHelper;
import com.sap.b1wf.interop.datetime.B1Datetime;
import com.sap.b1wf.interop.diapi.Company;

import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;

import sap.b1.log.LogHelper;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.enumeration.DatabaseTypeEnum;
import sap.b1workflow.engine.persistence.PersistentSession;
import sap.b1workflow.engine.persistence.session.DiSession;
import sap.b1workflow.engine.persistence.session.HanaSession;
import sap.b1workflow.engine.persistence.session.SqlServerSession;
import sap.b1workflow.engine.persistence.session.param.SessionParam;
import sap.b1workflow.engine.thread.JobFetcherThread;
import sap.b1workflow.engine.thread.StoppableThread;

/**
 * a long running thread which keeps the heart beat information
 * of this engine up to date in the common db
 */
public class HeartBeatThread extends StoppableThread{
	
	public HeartBeatThread(){
		this.maxWait = 30000;
		this.maxWaitCount = 2;
		this.setName(HeartBeatThread.class.getSimpleName());
	}
	
	boolean isActive = false;
	boolean hasOwnershipOfCommonDB = false;
	PersistentSession persistenSession =null;
	/**
	 * Opens one session lazily and reuses it until shutMeDown clears it; HANA gets a HanaSession,
	 * and MSSQL or any other type gets a SqlServerSession, all with UseTran set to false.
	 */
	private PersistentSession getSession(WorkflowEngineConfig peconf){
		if(null==persistenSession){
				if(WorkflowEngineConfig.getDatabaseType().equals(DatabaseTypeEnum.dst_MSSQL2008)){
					persistenSession =(PersistentSession) peconf.getSessionFactory(SqlServerSession.class).openSession(new SessionParam("UseTran",false));
				}else if(WorkflowEngineConfig.getDatabaseType().equals(DatabaseTypeEnum.dst_HANADB)){
					persistenSession =(PersistentSession) peconf.getSessionFactory(HanaSession.class).openSession(new SessionParam("UseTran",false));
				}
				else{
					persistenSession =(PersistentSession) peconf.getSessionFactory(SqlServerSession.class).openSession(new SessionParam("UseTran",false));
				}
		}
		return persistenSession;
	}
	/**
	 * registers this engine in the common db and starts the heart beat
	 */
	public void start(String engineAddr,WorkflowEngineConfig peconf){
		// Stored in a static field, so all instances share the config last passed to start; run
		// and shutMeDown read it, so start must run first.
		peconfig = peconf;
		// The config's hash with the process id, plus the address, identify this engine's row, so
		// a new config object or another process on the same host counts as a different engine.
		int hash = peconf.hashCode() ^ (int) ProcessHandle.current().pid();
		PersistentSession session = getSession(peconf);
	    try{

	    	// Selects every engine info row with no conditions; only the first is examined.
	    	List<EngineInfoEntity> engineInfoEntities =  session.select(EngineInfoEntity.class, new LinkedList<>());
	    	DiSession diSession = (DiSession) peconf.getSessionFactory(DiSession.class).openSession(null);
	    	Company company =  diSession.getCompany();
	    	DateTime startTime = B1Datetime.getServerDateTime(company);
	    	// Joins the configured company names with a trailing separator, e.g. A and B give
	    	// "A;B;".
	    	StringBuilder companyDbs = new StringBuilder();
	    	for(String companyDbName:WorkflowEngineConfig.getDefaultInstance().getCompanies()){
	    		companyDbs.append(companyDbName);
	    		companyDbs.append(";");
	    	}
	    	if((null!=engineInfoEntities) && (engineInfoEntities.size()>0)){
	    		engineInfo = engineInfoEntities.get(0);
	    		// The row counts as abandoned if it is null, has no next update, has hash 0, or
	    		// its next update is earlier than the server's start time. In that case the whole
	    		// SWEI table is deleted and a fresh row is inserted.
	    		if((null==engineInfo)||(null==engineInfo.getNextUpdate())||(0==engineInfo.getHashCode())||(engineInfo.getNextUpdate().compareTo(startTime)<0)){
	    			
	    			//clean the existing ii table
	    			session.doQuery(WorkflowEngineConfig.getCommonDbName(), PersistentHelper.getSqlHelper().buildDeleteSql("SWEI", WorkflowEngineConfig.getCommonDbName(), null,null));//delete the abandoned entity by far.
	    			
	    			engineInfo = createEngineInfoEntity(engineAddr, hash, WorkflowEngineConfig.ENGINE_VERSION, startTime, startTime, startTime.plusMinutes(2),companyDbs.toString());
	    			session.insert(engineInfo);	    			
	    		}else{
	    			//update
		    		if(!(engineInfo.getAddress().equals(engineAddr)&&engineInfo.getHashCode().intValue() == hash)){
		    			//another engine still owns the common db
		    			throw new RuntimeException(String.format("Another workflow engine (addrss = %s) is running on the same common db from %s, pls. stop the engine first.",engineInfo.getAddress(),engineInfo.getStartTime()));
					}else{
						//update it,and then.
						engineInfo = createEngineInfoEntity(engineAddr, hash, WorkflowEngineConfig.ENGINE_VERSION, startTime, startTime, startTime.plusMinutes(2), companyDbs.toString());
						// A live row with the same address and hash is this engine starting again,
						// so it is overwritten; a live row from another engine aborts start-up
						// above.
						session.update(engineInfo);
					}
	    		}
	    	}else{
	    		//insert
				engineInfo = createEngineInfoEntity(engineAddr, hash, WorkflowEngineConfig.ENGINE_VERSION, startTime, startTime, startTime.plusMinutes(2), companyDbs.toString());
	    		session.insert(engineInfo);
	    	}
	    	
			// Set only after the row is written; the run loop continues only while it is true.
			hasOwnershipOfCommonDB = true;
			session.flush();
			
			// Thread.start runs run() on a new thread only after the flush; if anything above
			// throws, no thread starts and the failure is wrapped in a RuntimeException.
			this.start();
	    }catch(Exception ex){
	    	ex.printStackTrace();
	    	throw new RuntimeException(ex);//throw it
	    }
	}
	
	/**
	 * refreshes the heart beat information periodically until the thread is shut down
	 */
	public void run(){
		LogHelper.getInstance().logInfo(JobFetcherThread.class, "run", getName()+" starting", new Object[]{});
		isActive = true;
		// shutMeDown clears ownership, so the loop ends at its next check.
		while(isActive&&hasOwnershipOfCommonDB&&(!shouldBreak())){
			try{
				/*
				 *  update heart beat information, 
				 *  update the last update time, next update time(+2 mins)  for all the configured companies
				 */
				DiSession diSession = (DiSession) peconfig.getSessionFactory(DiSession.class).openSession(null);
				Company company = diSession.getCompany();
				DateTime currentSvrTime = B1Datetime.getServerDateTime(company);
				StringBuilder companyDbs = new StringBuilder();
				for(String companyDbName:WorkflowEngineConfig.getDefaultInstance().getCompanies()){
				     companyDbs.append(companyDbName);
				     companyDbs.append(";");
				}				
				// Each pass moves the next update two minutes past server time; once updates stop
				// for longer than that, a starting engine treats the row as abandoned.
				engineInfo.setLastUpdate(currentSvrTime);
				engineInfo.setNextUpdate(currentSvrTime.plusMinutes(2));//advance the next update time
				engineInfo.setCompanyDBs(companyDbs.toString());
				PersistentSession session = getSession(WorkflowEngineConfig.getDefaultInstance());
				session.update(engineInfo);
				session.flush();
				
			} catch (Exception ex) {
				// Failures are logged and the loop goes on, so one failed beat does not end the
				// heart beat.
				LogHelper.getInstance().logInfo(JobFetcherThread.class, "run", "exception during job fetching: "+ex.getMessage(), new Object[]{ex});
			}
			finally{
					try{
						// Sleeping in finally makes failed passes wait too, instead of retrying at
						// once.
						sleepAWhile();
					}catch(Exception ex1){
						LogHelper.getInstance().logException(ex1);
					}
			 }

		}
		isActive = false;
	}
	
	@Override
	public void shutMeDown() {
		LogHelper.getInstance().logInfo(JobFetcherThread.class, "shutMeDown", "Shuting down the heart beat thread", new Object[]{});
		super.shutMeDown();
		//remove heart beat information
		LogHelper.getInstance().logInfo(JobFetcherThread.class, "shutMeDown", "clean heart beat info(ownership = %s)",new Object[]{hasOwnershipOfCommonDB});
		if(hasOwnershipOfCommonDB){
			DiSession diSession = (DiSession) peconfig.getSessionFactory(DiSession.class).openSession(null);
			Company company = diSession.getCompany();
			DateTime currentSvrTime = B1Datetime.getServerDateTime(company);
			
			engineInfo.setLastUpdate(currentSvrTime);
			// A null next update is one of start's abandoned-row conditions, so another engine can
			// take over at once.
			engineInfo.setNextUpdate(null);
			PersistentSession session = getSession(WorkflowEngineConfig.getDefaultInstance());
			try{
				session.update(engineInfo);
				session.flush();			
			}finally{
				// The cached session is dropped even if the update fails, so a later getSession
				// opens a new one.
				persistenSession = null;
			}
			LogHelper.getInstance().logInfo(JobFetcherThread.class, "shutMeDown", "heart beat info cleaned", new Object[]{});
		}
			// Reached only if the update above did not throw.
			hasOwnershipOfCommonDB = false;
	}
	
	private static WorkflowEngineConfig peconfig = null;
	/**
	 * The row this engine owns; run and shutMeDown change it in place and write it back.
	 */
	private EngineInfoEntity engineInfo;
	
	/**
	 * create an instance of engine information
	 */
	private EngineInfoEntity createEngineInfoEntity(String engineAddr,int hashCode,String version,DateTime startTime,DateTime lastUpd,DateTime nextUpd,String companyDbs){
		EngineInfoEntity eng = new EngineInfoEntity();
		eng.setAddress(engineAddr);
		eng.setHashCode(hashCode);
		eng.setVersion(version);
		eng.setStartTime(startTime);
		eng.setLastUpdate(lastUpd);
		eng.setNextUpdate(nextUpd);
		eng.setCompanyDBs(companyDbs);	
		return eng;
	}
}
