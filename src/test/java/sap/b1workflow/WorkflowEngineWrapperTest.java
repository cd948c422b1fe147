package sap.b1workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static sap.b1workflow.engine.EngineTestSupport.COMMON;
import static sap.b1workflow.engine.EngineTestSupport.awaitRow;
import static sap.b1workflow.engine.EngineTestSupport.sql;

import com.sap.b1wf.engine.B1WFEngine;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.log4j.LogManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sap.b1workflow.engine.EngineTestSupport;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.config.XmlConfigHelperTest.AddIn;

/**
 * The engine's start and lifecycle as a service host drives it: WorkflowEngineWrapper on
 * a b1-workflow-manager.xml in a temporary directory, the ERP's rows written and read back
 * through the stand-in database.
 */
class WorkflowEngineWrapperTest {
	static final String CO = "WRAPCO";

	@TempDir
	static Path dir;

	@BeforeAll
	static void useOwnDatabase() {
		EngineTestSupport.useDatabase(dir);
	}

	@AfterAll
	static void restore() {
		WorkflowEngineWrapper.Stop();
		// the logging Start set up (its database log) ends with this class
		LogManager.resetConfiguration();
		EngineTestSupport.restore();
	}

	@Test
	void startHandlesMessagesAcrossPauseAndResumeAndStopReleasesTheHeartbeat() throws Exception {
		Path start = config("cfg", "<Company DbName=\"" + CO + "\" User=\"manager\" Password=\"\"/>");
		AddIn.EVENTS.clear();
		assertEquals(0, WorkflowEngineWrapper.Start(start.toString()));
		String engine = B1WFEngine.getInstance().getEngineAddr();
		assertEquals(List.of(engine + "|" + CO + ";"), sql(COMMON, "SELECT \"EngineAddr\" || '|' || \"EngCmpnys\" FROM SWEI WHERE \"NextUpdate\" > NOW()"));

		EngineTestSupport.template(CO, 9001, "order", EngineTestSupport.bytes("/samples/order-approval.bpmn"), "0", "A");
		assertEquals("Y|null", startInstance(1, 9001));
		String exec = sql(CO, "SELECT \"ExecID\" FROM OWFI WHERE \"WFInstID\" = 1").get(0);
		assertEquals(List.of("Approve order|manager"), sql(CO, "SELECT \"Name\" || '|' || \"Assignee\" FROM OWTS WHERE \"ProcInsId\" = ? AND \"Assignee\" IS NOT NULL", exec));
		assertEquals(List.of("W"), sql(CO, "SELECT \"Status\" FROM OWLS WHERE \"WFInstID\" = 1 AND \"TaskType\" = 'U'"));

		WorkflowEngineWrapper.Pause();
		WorkflowEngineWrapper.Resume();
		assertEquals("Y|null", startInstance(2, 9001));
		assertEquals(List.of("W"), sql(CO, "SELECT \"Status\" FROM OWLS WHERE \"WFInstID\" = 2 AND \"TaskType\" = 'U'"));
		// a failing message is logged as an error row of the company
		assertEquals("N", startInstance(3, 404).substring(0, 1));
		assertEquals("E", awaitRow(30, CO, "SELECT \"MsgType\" FROM OWFER WHERE \"MsgInstID\" = '3'"));

		WorkflowEngineWrapper.Stop();
		assertEquals(List.of(engine), sql(COMMON, "SELECT \"EngineAddr\" FROM SWEI WHERE \"NextUpdate\" IS NULL"));
		assertEquals(List.of("load", "unload"), AddIn.EVENTS);

		// started again on the same config: each task is mirrored into the work list once
		assertEquals(0, WorkflowEngineWrapper.Start(start.toString()));
		assertEquals("Y|null", startInstance(4, 9001));
		assertEquals(List.of("W"), sql(CO, "SELECT \"Status\" FROM OWLS WHERE \"WFInstID\" = 4 AND \"TaskType\" = 'U'"));
		WorkflowEngineWrapper.Stop();
	}

	@Test
	void startIsRefusedWithoutConfigOrCompanyOrWhileAnotherEngineRuns() throws Exception {
		assertEquals(-1, WorkflowEngineWrapper.Start(dir.resolve("none").toString()));
		assertEquals(0, WorkflowEngineWrapper.Start(config("empty", "").toString()));

		// the live heartbeat row of an engine in another process on this host (its config may hash
		// alike): the next start (reading its config again) is refused
		String addr = B1WFEngine.getInstance().getEngineAddr();
		int hash = WorkflowEngineConfig.getDefaultInstance().hashCode();
		sql(COMMON, "DELETE FROM SWEI");
		sql(COMMON, "INSERT INTO SWEI (\"EngineAddr\", \"HashCode\", \"StartTime\", \"NextUpdate\") VALUES (?, ?, LOCALTIMESTAMP(0), DATEADD(MINUTE, 2, LOCALTIMESTAMP(0)))",
				addr, hash);
		assertEquals(-1, WorkflowEngineWrapper.Start(config("other", "<Company DbName=\"" + CO + "\" User=\"manager\" Password=\"\"/>").toString()));
		assertEquals(List.of(addr + "|" + hash), sql(COMMON, "SELECT \"EngineAddr\" || '|' || \"HashCode\" FROM SWEI"));
		sql(COMMON, "DELETE FROM SWEI");
	}

	/**
	 * A start directory holding a config with the given Company elements.
	 */
	static Path config(String name, String companies) throws Exception {
		Path start = Files.createDirectories(dir.resolve(name));
		Files.writeString(start.resolve("b1-workflow-manager.xml"), "<WorkflowManagerConfig>"
				+ "<LogConfig Err=\"1\">" + dir.resolve("WorkflowEngine.log") + "</LogConfig>"
				+ "<Database Type=\"dst_HANADB\" Server=\"localhost:30015\" User=\"SYSTEM\" Password=\"\" Persistence=\"DI\"/>"
				+ "<Companies>" + companies + "</Companies>"
				+ "<AddIns><AddIn Class=\"" + AddIn.class.getName() + "\"/></AddIns></WorkflowManagerConfig>");
		return start;
	}

	/**
	 * A workflow instance of the template and its SW message; gives the history's "IsSuccess|ResultMemo".
	 */
	static String startInstance(int instance, int template) throws Exception {
		sql(CO, "INSERT INTO OWFI (\"WFInstID\", \"Status\", \"TemplateID\") VALUES (?, 'G', ?)", instance, "" + template);
		return EngineTestSupport.send(30, CO, "SW", "" + instance, null, null, "DocEntry=42");
	}
}
