package com.sap.b1wf.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sap.b1workflow.engine.EngineTestSupport.awaitRow;
import static sap.b1workflow.engine.EngineTestSupport.sql;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sap.b1.log.LogContext;
import sap.b1.log.LogHelper;
import sap.b1workflow.engine.EngineTestSupport;
import sap.b1workflow.engine.persistence.session.factory.HanaSessionFactory;
import sap.b1workflow.log.WorkflowDBLogHandler;
import sap.b1workflow.log.WorkflowDbLogAppender;
import sap.b1workflow.log.WorkflowLogFileHandler;

/**
 * The logging job: through the real start, the LogConfig of the start directory's
 * b1-workflow-manager.xml sets the log file and lets errors through but not infos; the
 * database log and the java.util.logging sinks on their own.
 */
class B1WFEngineLogTest {
	@TempDir
	Path dir;

	@Test
	void startLogsErrorsAndNotInfosToTheConfiguredFile() throws Exception {
		Path log = dir.resolve("Log").resolve("WorkflowEngine.log");
		Files.writeString(dir.resolve("b1-workflow-manager.xml"), "<WorkflowManagerConfig>"
				+ "<LogConfig Err=\"1\" Info=\"0\">" + log + "</LogConfig>"
				+ "</WorkflowManagerConfig>");

		Class<? extends LogHelper> previousLog = LogHelper.getInstance().getClass();
		try {
			B1WFEngine.getInstance().Start(dir.toString());
		} catch (RuntimeException e) {
			// This config holds no engine settings; only what Start logged on the way is checked.
		} finally {
			// the logging Start set up (its database and file logs) ends with this test
			LogManager.resetConfiguration();
			LogHelper.init(previousLog);
		}

		String text = Files.readString(log);
		// An error Start logs once it has found the manager file (there is no b1-local-machine.xml).
		assertTrue(text.contains("Failed to locate the local machine config file"), text);
		assertFalse(text.contains("Failed to locate the engine config file"), text);
		// Infos Start logs before and after that error.
		assertFalse(text.contains("Starting engine"), text);
		assertFalse(text.contains("Workflow engine version"), text);
	}

	@Test
	void databaseLogWritesAnyMessageAndRetriesAFailedWrite() throws Exception {
		EngineTestSupport.useDatabase(dir);
		HanaSessionFactory.setConnectionParameter("localhost:30015", EngineTestSupport.COMMON, "SYSTEM", "");
		sql("LOGCO", "DELETE FROM OWFER");
		String db = System.getProperty("b1wf.db");
		WorkflowDbLogAppender appender = new WorkflowDbLogAppender();
		LogContext company = LogContext.enter("CompanyName", "LOGCO");
		try {
			// the database is out of reach (under a file) at the first write, back for the retry 5 s later
			System.setProperty("b1wf.db", Files.createFile(dir.resolve("file")).resolve("db").toString());
			appender.append(new LoggingEvent(null, Logger.getRootLogger(), Level.WARN, "disk full", null));
			Thread.sleep(1000);
			System.setProperty("b1wf.db", db);
			assertEquals("W", awaitRow(10, "LOGCO", "SELECT \"MsgType\" FROM OWFER WHERE CAST(\"MsgDetails\" AS VARCHAR) = 'disk full'"));

			// a message that is no text, and none at all
			appender.append(new LoggingEvent(null, Logger.getRootLogger(), Level.WARN, 42, null));
			appender.append(new LoggingEvent(null, Logger.getRootLogger(), Level.ERROR, null, null));
			assertEquals("W", awaitRow(10, "LOGCO", "SELECT \"MsgType\" FROM OWFER WHERE CAST(\"MsgDetails\" AS VARCHAR) = '42'"));
			assertEquals("E", awaitRow(10, "LOGCO", "SELECT \"MsgType\" FROM OWFER WHERE \"MsgDetails\" IS NULL"));
		} finally {
			System.setProperty("b1wf.db", db);
			company.leave();
			appender.close();
			EngineTestSupport.restore();
		}
	}

	@Test
	void julDatabaseLogWriterEndsWithItsHandler() throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		WorkflowDBLogHandler handler = new WorkflowDBLogHandler();
		Thread writer = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> !before.contains(t) && "WriteLogToDBThread".equals(t.getName())).findFirst().get();
		assertTrue(writer.isDaemon());
		handler.close();
		writer.join(5000);
		assertFalse(writer.isAlive());
	}

	@Test
	void julFileLogWritesToAnAbsolutePath() throws Exception {
		Path log = dir.resolve("jul").resolve("wf.log");
		java.util.logging.LogManager jul = java.util.logging.LogManager.getLogManager();
		jul.readConfiguration(new ByteArrayInputStream((WorkflowLogFileHandler.class.getName() + ".pattern=" + log)
				.getBytes(StandardCharsets.ISO_8859_1)));
		try {
			WorkflowLogFileHandler handler = new WorkflowLogFileHandler();
			handler.publish(new java.util.logging.LogRecord(java.util.logging.Level.SEVERE, "disk full"));
			handler.close();
		} finally {
			jul.readConfiguration();
		}
		assertTrue(Files.readString(log).contains("disk full"));
	}
}
