package sap.b1workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sap.b1wf.engine.B1WFEngine;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.log4j.LogManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.persistence.session.factory.DiSessionFactory;

/**
 * Step 9, the engine's start and lifecycle as a service host drives it: WorkflowEngineWrapper on
 * a b1-workflow-manager.xml in a temporary directory, the ERP's rows written and read back
 * through the stand-in database.
 */
class WorkflowEngineWrapperTest {
	static final String CO = "WRAPCO";
	static final String COMMON = "SBOCommon";

	@TempDir
	static Path dir;
	static String previousDb;
	static int sequence = 0;

	@BeforeAll
	static void useOwnDatabase() {
		previousDb = System.setProperty("b1wf.db", dir.resolve("db").toString());
	}

	@AfterAll
	static void restore() {
		WorkflowEngineWrapper.Stop();
		// the logging Start set up (its database log) ends with this class
		LogManager.resetConfiguration();
		WorkflowEngineConfig config = WorkflowEngineConfig.getDefaultInstance();
		config.getCompanies().clear();
		config.setSessionFactories(null);
		config.getMessageDispatches().clear();
		new DiSessionFactory() {
			{
				namedCompanyMap.clear();
			}
		};
		if (null == previousDb)
			System.clearProperty("b1wf.db");
		else
			System.setProperty("b1wf.db", previousDb);
	}

	@Test
	void startHandlesMessagesAcrossPauseAndResumeAndStopReleasesTheHeartbeat() throws Exception {
		Path start = config("cfg", "<Company DbName=\"" + CO + "\" User=\"manager\" Password=\"\"/>");
		assertEquals(0, WorkflowEngineWrapper.Start(start.toString()));
		String engine = B1WFEngine.getInstance().getEngineAddr();
		assertEquals(List.of(engine + "|" + CO + ";"), sql(COMMON, "SELECT \"EngineAddr\" || '|' || \"EngCmpnys\" FROM SWEI WHERE \"NextUpdate\" > NOW()"));

		template(9001);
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
		assertEquals("E", awaitRow(CO, "SELECT \"MsgType\" FROM OWFER WHERE \"MsgInstID\" = '3'"));

		WorkflowEngineWrapper.Stop();
		assertEquals(List.of(engine), sql(COMMON, "SELECT \"EngineAddr\" FROM SWEI WHERE \"NextUpdate\" IS NULL"));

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
				+ "<Companies>" + companies + "</Companies></WorkflowManagerConfig>");
		return start;
	}

	/**
	 * As the ERP does: the BPMN in SWRS, the definition in SWPD, the active template in OWMG.
	 */
	static void template(int id) throws Exception {
		String bpmn = Base64.getEncoder().encodeToString(WorkflowEngineWrapperTest.class.getResourceAsStream("/samples/order-approval.bpmn").readAllBytes());
		sql(COMMON, "INSERT INTO SWRS (\"ResourceID\", \"Name\", \"Bytes\", \"DeploymtID\", \"Version\") VALUES (?, 'order', ?, 'erp', '1')", id, bpmn);
		sql(COMMON, "INSERT INTO SWPD (\"ProcDefID\", \"Name\", \"ResourceID\", \"Version\", \"DeploymtID\", \"ProcType\", \"Status\") VALUES (?, 'order', ?, '1', 'erp', '0', 'A')", "" + id, id);
		sql(CO, "INSERT INTO OWMG (\"ID\", \"TemplateID\", \"Name\", \"Status\") VALUES (?, ?, 'order', 'A')", id, "" + id);
	}

	/**
	 * A workflow instance of the template and its SW message; gives the history's "IsSuccess|ResultMemo".
	 */
	static String startInstance(int instance, int template) throws Exception {
		int seq = ++sequence;
		sql(CO, "INSERT INTO OWFI (\"WFInstID\", \"Status\", \"TemplateID\") VALUES (?, 'G', ?)", instance, "" + template);
		sql(COMMON, "INSERT INTO SWFQ (\"SequenceID\", \"SourceDB\", \"FieldValue\", \"TrigEvntID\", \"TrigParams\") VALUES (?, ?, ?, 'SW', 'DocEntry=42')",
				seq, CO, "" + instance);
		return awaitRow(COMMON, "SELECT \"IsSuccess\" || '|' || COALESCE(\"ResultMemo\", 'null') FROM AWFQ WHERE \"SequenceID\" = " + seq);
	}

	static String awaitRow(String schema, String query) throws Exception {
		for (int i = 0; i < 300; i++) {
			List<String> rows = sql(schema, query);
			if (!rows.isEmpty())
				return rows.get(0);
			Thread.sleep(100);
		}
		throw new AssertionError("no row: " + query);
	}

	/**
	 * The first column of the rows of a query in the given schema (none for an update).
	 */
	static List<String> sql(String schema, String sql, Object... args) throws Exception {
		List<String> values = new ArrayList<String>();
		try (Connection c = com.sap.db.jdbc.Driver.connectStandIn(schema); PreparedStatement stmt = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++)
				stmt.setObject(i + 1, args[i]);
			if (stmt.execute()) {
				try (ResultSet rs = stmt.getResultSet()) {
					while (rs.next())
						values.add(rs.getString(1));
				}
			}
		}
		return values;
	}
}
