package com.sap.b1wf.engine;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.log4j.LogManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sap.b1.log.LogHelper;

/**
 * The logging job through the real start: the LogConfig of the start directory's
 * b1-workflow-manager.xml sets the log file and lets errors through but not infos.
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
}
