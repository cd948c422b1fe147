package sap.b1workflow.engine.msg.b1;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sap.b1wf.interop.diapi.Company;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sap.b1workflow.engine.bpmn.timer.WFTimerQueue;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.persistence.manager.TimerManager;
import sap.b1workflow.engine.persistence.session.factory.DiSessionFactory;
import sap.b1workflow.engine.persistence.session.factory.HanaSessionFactory;

/**
 * Step 7, ERP messages: SWFQ rows written as the ERP does while the message queue thread runs,
 * then the AWFQ history and the company rows read back.
 */
class MessageQueueTest {
	static final String CO = "MSGCO";
	static final String COMMON = WorkflowEngineConfig.getCommonDbName();

	@TempDir
	static Path dir;
	static int sequence = 0;

	@BeforeAll
	static void startQueue() {
		System.setProperty("b1wf.db", dir.resolve("db").toString());
		WorkflowEngineConfig config = WorkflowEngineConfig.getDefaultInstance();
		reset(config);
		config.getCompanies().add(CO);
		DiSessionFactory.registerDiCompany(new Company("dst_HANADB", "", "", "", CO, "manager", ""));
		HanaSessionFactory.setConnectionParameter("localhost:30015", COMMON, "SYSTEM", "");
		config.buildProcessEngine();
		config.startMessageQueueThread();
	}

	@AfterAll
	static void stopQueue() throws Exception {
		WorkflowEngineConfig.getDefaultInstance().stopMessageQueueThread();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("MessageQueueThread"))
				t.join(10000);
		reset(WorkflowEngineConfig.getDefaultInstance());
		System.clearProperty("b1wf.db");
	}

	static void reset(WorkflowEngineConfig config) {
		config.getCompanies().clear();
		config.setSessionFactories(null);
		if (null != config.getMessageDispatches())
			config.getMessageDispatches().clear();
		new DiSessionFactory() {
			{
				namedCompanyMap.clear();
			}
		};
	}

	@Test
	void importMarksTemplateImportedAndOnlyActiveTemplatesStart() throws Exception {
		template(7101, "order-approval.bpmn", "M");
		assertEquals("Y|null", send("MT", "7101", null, null, null));
		assertEquals(List.of("P"), sql(CO, "SELECT \"Status\" FROM OWMG WHERE \"ID\" = 7101"));
		assertEquals(List.of("P"), sql(COMMON, "SELECT \"Status\" FROM SWPD WHERE \"ProcDefID\" = '7101'"));
		// the trial instance was created and removed again
		assertEquals(List.of("1"), sql(CO, "SELECT COUNT(*) FROM AWEX WHERE \"ProcDefId\" = '7101'"));
		assertEquals(List.of("0"), sql(CO, "SELECT COUNT(*) FROM OWEX WHERE \"ProcDefId\" = '7101'"));

		// an Imported template starts nothing: the message fails and the instance is marked Error
		sql(CO, "INSERT INTO OWFI (\"WFInstID\", \"Status\", \"TemplateID\") VALUES (71, 'G', '7101')");
		assertEquals("N|The status of workflow template is Imported, only Active workflow template can start new instance!",
				send("SW", "71", null, null, null));
		assertEquals(List.of("E"), sql(CO, "SELECT \"Status\" FROM OWFI WHERE \"WFInstID\" = 71"));
	}

	@Test
	void activateDeactivateAndDeleteArmAndDisarmTheTimers() throws Exception {
		template(7201, "timer-start.bpmn", "P");
		assertEquals("Y|null", send("AT", "7201", null, null, null));
		String timer = sql(CO, "SELECT \"Id\" FROM OWTM WHERE \"TemplateID\" = '7201' AND \"IsActive\" = 'Y'").get(0);
		assertEquals(true, registeredTimers().contains(timer));

		assertEquals("Y|null", send("IT", "7201", null, null, null));
		assertEquals(List.of("N"), sql(CO, "SELECT \"IsActive\" FROM OWTM WHERE \"Id\" = ?", timer));
		assertEquals(false, registeredTimers().contains(timer));

		// activated again, the stored timer is re-armed; deleting disarms it
		send("AT", "7201", null, null, null);
		assertEquals(List.of("Y"), sql(CO, "SELECT \"IsActive\" FROM OWTM WHERE \"TemplateID\" = '7201'"));
		assertEquals("Y|null", send("DT", "7201", null, null, null));
		assertEquals(List.of("N"), sql(CO, "SELECT \"IsActive\" FROM OWTM WHERE \"TemplateID\" = '7201'"));
		assertEquals(false, registeredTimers().contains(timer));
	}

	@Test
	void startPickUpForwardAndCompleteATask() throws Exception {
		template(7301, "order-approval.bpmn", "A");
		sql(CO, "INSERT INTO OWFI (\"WFInstID\", \"Status\", \"TemplateID\") VALUES (73, 'G', '7301')");
		assertEquals("Y|null", send("SW", "73", null, null, "DocEntry=42\nShip=Y"));
		String exec = sql(CO, "SELECT \"ExecID\" FROM OWFI WHERE \"WFInstID\" = 73").get(0);
		String task = sql(CO, "SELECT \"Id\" FROM OWTS WHERE \"ProcInsId\" = ? AND \"Name\" = 'Approve order'", exec).get(0);
		assertEquals(List.of("42"), sql(CO, "SELECT \"ObjKey\" FROM WLS2 WHERE \"TaskID\" = ?", task));

		assertEquals("Y|null", send("PT", task, task, "manager", null));
		assertEquals(List.of("G|manager"), sql(CO, "SELECT \"Status\" || '|' || \"Owner\" FROM OWLS WHERE \"TaskID\" = ?", task));

		sql(CO, "UPDATE OWLS SET \"ForwardTo\" = 'clerk' WHERE \"TaskID\" = ?", task);
		assertEquals("Y|null", send("FT", task, task, "manager", null));
		assertEquals(List.of("G|clerk|"), sql(CO, "SELECT \"Status\" || '|' || \"Owner\" || '|' || \"ForwardTo\" FROM OWLS WHERE \"TaskID\" = ?", task));

		assertEquals("Y|null", send("CT", task, task, "clerk", "17=42\nUser=clerk\nComment=ok; ship it"));
		assertEquals(List.of("F"), sql(CO, "SELECT \"Status\" FROM OWLS WHERE \"TaskID\" = ?", task));
		assertEquals(List.of("ok; ship it"), sql(CO, "SELECT \"Note\" FROM WLS3 WHERE \"TaskID\" = ?", task));
		// Ship=Y from the start message: the order is shipped, the instance waits at the pick task and the join
		assertEquals(List.of("fork", "join", "pick"), sql(CO, "SELECT \"ActId\" FROM OWEX WHERE \"ProcInstId\" = ? ORDER BY \"ActId\"", exec));
	}

	@Test
	void unknownTriggerFailsAndTheNextMessageIsStillHandled() throws Exception {
		sql(CO, "INSERT INTO OWFI (\"WFInstID\", \"Status\", \"TemplateID\") VALUES (74, 'G', '1')");
		sql(COMMON, "INSERT INTO SWFQ (\"SequenceID\", \"SourceDB\", \"FieldValue\", \"TrigEvntID\") VALUES (9990, 'OTHERCO', '74', 'CW')");
		insert(9991, "XX", "74", null, null, null);
		insert(9992, "CW", "74", null, null, null);
		assertEquals("Y|null", awaitHistory(9992));
		assertEquals("N|Invalid trigger event id = XX", awaitHistory(9991));
		assertEquals(List.of("Q"), sql(CO, "SELECT \"Status\" FROM OWFI WHERE \"WFInstID\" = 74"));
		// a company this engine does not serve keeps its row
		assertEquals(List.of("OTHERCO"), sql(COMMON, "SELECT \"SourceDB\" FROM SWFQ"));
	}

	/**
	 * As the ERP does: the BPMN in SWRS, the definition in SWPD and the template in OWMG, one id for all three.
	 */
	static void template(int id, String sample, String status) throws Exception {
		String bpmn = Base64.getEncoder().encodeToString(MessageQueueTest.class.getResourceAsStream("/samples/" + sample).readAllBytes());
		sql(COMMON, "INSERT INTO SWRS (\"ResourceID\", \"Name\", \"Bytes\", \"DeploymtID\", \"Version\") VALUES (?, ?, ?, 'erp', '1')", id, sample, bpmn);
		sql(COMMON, "INSERT INTO SWPD (\"ProcDefID\", \"Name\", \"ResourceID\", \"Version\", \"DeploymtID\", \"ProcType\", \"Status\") VALUES (?, ?, ?, '1', 'erp', '0', ?)",
				"" + id, sample, id, status);
		sql(CO, "INSERT INTO OWMG (\"ID\", \"TemplateID\", \"Name\", \"Status\") VALUES (?, ?, ?, ?)", id, "" + id, sample, status);
	}

	/**
	 * Writes one message and waits for its history row; gives "IsSuccess|ResultMemo".
	 */
	static String send(String trigger, String fieldValue, String taskId, String user, String params) throws Exception {
		int seq = ++sequence;
		insert(seq, trigger, fieldValue, taskId, user, params);
		return awaitHistory(seq);
	}

	static void insert(int seq, String trigger, String fieldValue, String taskId, String user, String params) throws Exception {
		sql(COMMON, "INSERT INTO SWFQ (\"SequenceID\", \"SourceDB\", \"FieldValue\", \"TaskID\", \"UserID\", \"TrigEvntID\", \"TrigParams\") "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?)", seq, CO, fieldValue, taskId, user, trigger, params);
	}

	static String awaitHistory(int seq) throws Exception {
		for (int i = 0; i < 600; i++) {
			List<String> rows = sql(COMMON, "SELECT \"IsSuccess\" || '|' || COALESCE(\"ResultMemo\", 'null') FROM AWFQ WHERE \"SequenceID\" = ?", seq);
			if (!rows.isEmpty())
				return rows.get(0);
			Thread.sleep(100);
		}
		throw new AssertionError("message " + seq + " not handled");
	}

	@SuppressWarnings("unchecked")
	static Set<String> registeredTimers() throws Exception {
		Field queue = TimerManager.class.getDeclaredField("timerQueue");
		queue.setAccessible(true);
		return ((WFTimerQueue) queue.get(TimerManager.getInstance())).entities.keySet();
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
