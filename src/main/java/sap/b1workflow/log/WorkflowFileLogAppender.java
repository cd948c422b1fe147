/*
 * A log4j rolling file appender that writes an event only when the engine's log configuration,
 * read for every event, enables that event's level.
 */
package sap.b1workflow.log;

import com.sap.b1wf.engine.B1WFEngine;

import org.apache.log4j.Level;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.LoggingEvent;

import sap.b1workflow.engine.integration.meta.LogConfig;

public class WorkflowFileLogAppender extends RollingFileAppender {
	

	public void append(LoggingEvent event){
		LogConfig lgcfg = B1WFEngine.getInstance().getLogConfig();
		boolean  needLog = false;
		
		// DEBUG passes if either debug flag is set; levels other than DEBUG, INFO, WARN, ERROR and
		// FATAL are never written.
		if (lgcfg.isEnableDebug() && Level.DEBUG.equals(event.getLevel())){
			needLog = true;
		}
		
		if (lgcfg.isEnableErr() && (Level.ERROR.equals(event.getLevel()) || Level.FATAL.equals(event.getLevel()))  ){
			needLog = true;
		}
		
		if (lgcfg.isEnableInfo() && Level.INFO.equals(event.getLevel())  ){
			needLog = true;
		}
		
		if (lgcfg.isEnableWarning() && Level.WARN.equals(event.getLevel()) ){
			needLog = true;
		}
		

		if (lgcfg.isEnableWfDebug() && Level.DEBUG.equals(event.getLevel()) ){
			needLog = true;
		}					
		
		if (needLog) {
			super.append(event);
		}	
	
	}

}
