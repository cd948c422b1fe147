/*
 * Feeds ERP trigger messages through the running message queue thread and checks their outcome in
 * the history table and the company tables. The engine is built once on a HANA factory and the
 * queue thread started before any test. After all tests the thread is stopped and joined, so it no
 * longer reads the queue while restore resets the config. send and history return a result as a
 * flag and an error text, such as Y|null or N|<message>. Templates are inserted straight into the
 * tables with a chosen status, and the timers the manager holds are read by reflection from its
 * private queue.
 */
package sap.b1workflow.engine.msg.b1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static sap.b1workflow.engine.EngineTestSupport.COMMON;
import static sap.b1workflow.engine.EngineTestSupport.bytes;
import static sap.b1workflow.engine.EngineTestSupport.history;
import static sap.b1workflow.engine.EngineTestSupport.queue;
import static sap.b1workflow.engine.EngineTestSupport.sql;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sap.b1workflow.engine.EngineTestSupport;
import sap.b1workflow.engine.bpmn.timer.WFTimerQueue;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.persistence.manager.TimerManager;
import sap.b1workflow.engine.persistence.session.factory.HanaSessionFactory;

/**
 * ERP messages: SWFQ rows written as the ERP does while the message queue thread runs,
 * then the AWFQ history and the company rows read back.
 */
class MessageQueueTest {
	static final String CO = "MSGCO";

	@TempDir
	static Path dir;

	@BeforeAll
	static void startQueue() {
		WorkflowEngineConfig config = EngineTestSupport.useCompany(dir, CO);
		// The connection parameters point at the common database before the engine is built.
		HanaSessionFactory.setConnectionParameter("localhost:30015", COMMON, "SYSTEM", "");
		config.buildProcessEngine();
		config.startMessageQueueThread();
	}

	@AfterAll
	static void stopQueue() throws Exception {
		WorkflowEngineConfig.getDefaultInstance().stopMessageQueueThread();
		// The queue thread is found by name and joined for up to 10 s, so it has finished before
		// restore runs.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("MessageQueueThread"))
				t.join(10000);
		EngineTestSupport.restore();
	}

	@Test
	void importMarksTemplateImportedAndOnlyActiveTemplatesStart() throws Exception {
		template(7101, "order-approval.bpmn", "M");
		// MT succeeds and moves template 7101 to status P, both in the company's OWMG row and in
		// the common SWPD row.
		assertEquals("Y|null", send("MT", "7101", null, null, null));
		assertEquals(List.of("P"), sql(CO, "SELECT \"Status\" FROM OWMG WHERE \"ID\" = 7101"));
		assertEquals(List.of("P"), sql(COMMON, "SELECT \"Status\" FROM SWPD WHERE \"ProcDefID\" = '7101'"));
		// the trial instance was created and removed again
		assertEquals(List.of("1"), sql(CO, "SELECT COUNT(*) FROM AWEX WHERE \"ProcDefId\" = '7101'"));
		assertEquals(List.of("0"), sql(CO, "SELECT COUNT(*) FROM OWEX WHERE \"ProcDefId\" = '7101'"));

		// an Imported template starts nothing: the message fails and the instance is marked Error
		sql(CO, "INSERT INTO OWFI (\"WFInstID\", \"Status\", \"TemplateID\") VALUES (71, 'G', '7101')");
		// Instance 71 is inserted with status G for the imported template so that SW has an
		// instance to start; the message fails with the text below.
		assertEquals("N|The status of workflow template is Imported, only Active workflow template can start new instance!",
				send("SW", "71", null, null, null));
		assertEquals(List.of("E"), sql(CO, "SELECT \"Status\" FROM OWFI WHERE \"WFInstID\" = 71"));
	}

	@Test
	void activateDeactivateAndDeleteArmAndDisarmTheTimers() throws Exception {
		template(7201, "timer-start.bpmn", "P");
		assertEquals("Y|null", send("AT", "7201", null, null, null));
		// AT stores an active OWTM row for the template, and its id is the key under which the
		// manager holds the timer.
		String timer = sql(CO, "SELECT \"Id\" FROM OWTM WHERE \"TemplateID\" = '7201' AND \"IsActive\" = 'Y'").get(0);
		assertEquals(true, registeredTimers().contains(timer));

		// IT marks the stored timer inactive and takes it out of the manager's queue.
		assertEquals("Y|null", send("IT", "7201", null, null, null));
		assertEquals(List.of("N"), sql(CO, "SELECT \"IsActive\" FROM OWTM WHERE \"Id\" = ?", timer));
		assertEquals(false, registeredTimers().contains(timer));

		// activated again, the stored timer is re-armed; deleting disarms it
		send("AT", "7201", null, null, null);
		// The second AT re-arms the stored timer rather than adding a new one, since the template
		// still has exactly one OWTM row.
		assertEquals(List.of("Y"), sql(CO, "SELECT \"IsActive\" FROM OWTM WHERE \"TemplateID\" = '7201'"));
		assertEquals("Y|null", send("DT", "7201", null, null, null));
		assertEquals(List.of("N"), sql(CO, "SELECT \"IsActive\" FROM OWTM WHERE \"TemplateID\" = '7201'"));
		assertEquals(false, registeredTimers().contains(timer));
	}

	@Test
	void startPickUpForwardAndCompleteATask() throws Exception {
		template(7301, "order-approval.bpmn", "A");
		sql(CO, "INSERT INTO OWFI (\"WFInstID\", \"Status\", \"TemplateID\") VALUES (73, 'G', '7301')");
		// Start fields are sent as key=value lines; Ship=Y is what later decides the gateway.
		assertEquals("Y|null", send("SW", "73", null, null, "DocEntry=42\nShip=Y"));
		String exec = sql(CO, "SELECT \"ExecID\" FROM OWFI WHERE \"WFInstID\" = 73").get(0);
		String task = sql(CO, "SELECT \"Id\" FROM OWTS WHERE \"ProcInsId\" = ? AND \"Name\" = 'Approve order'", exec).get(0);
		assertEquals(List.of("42"), sql(CO, "SELECT \"ObjKey\" FROM WLS2 WHERE \"TaskID\" = ?", task));

		assertEquals("Y|null", send("PT", task, task, "manager", null));
		assertEquals(List.of("G|manager"), sql(CO, "SELECT \"Status\" || '|' || \"Owner\" FROM OWLS WHERE \"TaskID\" = ?", task));

		// ForwardTo is set directly in the table, and FT makes that user the owner and leaves
		// ForwardTo empty.
		sql(CO, "UPDATE OWLS SET \"ForwardTo\" = 'clerk' WHERE \"TaskID\" = ?", task);
		assertEquals("Y|null", send("FT", task, task, "manager", null));
		assertEquals(List.of("G|clerk|"), sql(CO, "SELECT \"Status\" || '|' || \"Owner\" || '|' || \"ForwardTo\" FROM OWLS WHERE \"TaskID\" = ?", task));

		// The completion parameters are key=value lines too, and the note keeps its semicolon.
		assertEquals("Y|null", send("CT", task, task, "clerk", "17=42\nUser=clerk\nComment=ok; ship it"));
		assertEquals(List.of("F"), sql(CO, "SELECT \"Status\" FROM OWLS WHERE \"TaskID\" = ?", task));
		assertEquals(List.of("ok; ship it"), sql(CO, "SELECT \"Note\" FROM WLS3 WHERE \"TaskID\" = ?", task));
		// Ship=Y from the start message: the order is shipped, the instance waits at the pick task and the join
		assertEquals(List.of("fork", "join", "pick"), sql(CO, "SELECT \"ActId\" FROM OWEX WHERE \"ProcInstId\" = ? ORDER BY \"ActId\"", exec));
	}

	@Test
	void unknownTriggerFailsAndTheNextMessageIsStillHandled() throws Exception {
		sql(CO, "INSERT INTO OWFI (\"WFInstID\", \"Status\", \"TemplateID\") VALUES (74, 'G', '1')");
		// A row for a company this engine does not serve is written directly, without waiting for
		// a result.
		sql(COMMON, "INSERT INTO SWFQ (\"SequenceID\", \"SourceDB\", \"FieldValue\", \"TrigEvntID\") VALUES (9990, 'OTHERCO', '74', 'CW')");
		// XX is not a known trigger; 9992 is queued right after it to show the thread carries on
		// past the failure.
		queue(9991, CO, "XX", "74", null, null, null);
		queue(9992, CO, "CW", "74", null, null, null);
		assertEquals("Y|null", history(9992, 60));
		assertEquals("N|Invalid trigger event id = XX", history(9991, 60));
		// The CW message leaves instance 74 with status Q.
		assertEquals(List.of("Q"), sql(CO, "SELECT \"Status\" FROM OWFI WHERE \"WFInstID\" = 74"));
		// a company this engine does not serve keeps its row
		assertEquals(List.of("OTHERCO"), sql(COMMON, "SELECT \"SourceDB\" FROM SWFQ"));
	}

	static void template(int id, String sample, String status) throws Exception {
		// Loads the sample's bytes from the classpath under /samples/ and stores them as the
		// template.
		EngineTestSupport.template(CO, id, sample, bytes("/samples/" + sample), "0", status);
	}

	static String send(String trigger, String fieldValue, String taskId, String user, String params) throws Exception {
		return EngineTestSupport.send(60, CO, trigger, fieldValue, taskId, user, params);
	}

	@SuppressWarnings("unchecked")
	static Set<String> registeredTimers() throws Exception {
		// timerQueue is private, so it is read through reflection to see which timer ids are
		// registered.
		Field queue = TimerManager.class.getDeclaredField("timerQueue");
		queue.setAccessible(true);
		return ((WFTimerQueue) queue.get(TimerManager.getInstance())).entities.keySet();
	}
}
