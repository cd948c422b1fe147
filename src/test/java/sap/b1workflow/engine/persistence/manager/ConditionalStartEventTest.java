package sap.b1workflow.engine.persistence.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sap.b1workflow.engine.EngineTestSupport.bytes;
import static sap.b1workflow.engine.EngineTestSupport.sql;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sap.b1.log.LogHelper;
import sap.b1.log.LogMessage;
import sap.b1workflow.engine.EngineTestSupport;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.persistence.session.factory.HanaSessionFactory;

/**
 * Conditional start events: Active templates of the test BPMN, whose condition holds while
 * the table SIG&lt;id&gt; has rows, watched by the started monitor; rows written, the monitor
 * woken, OWFI read back.
 */
class ConditionalStartEventTest {
	static final String CO = "CONDCO";
	static final List<String> LOG = new ArrayList<String>();

	/**
	 * Keeps every log text, then writes it as the default backend does.
	 */
	public static class Capture extends LogHelper {
		@Override
		protected void write(Level level, String category, String method, LogMessage message, Throwable thrown) {
			synchronized (LOG) {
				LOG.add(message.getMessage());
			}
			super.write(level, category, method, message, thrown);
		}
	}

	@TempDir
	static Path dir;
	static Class<? extends LogHelper> previousLog;

	@BeforeAll
	static void startMonitor() throws Exception {
		previousLog = LogHelper.getInstance().getClass();
		LogHelper.init(Capture.class);
		WorkflowEngineConfig config = EngineTestSupport.useCompany(dir, CO);
		HanaSessionFactory.setConnectionParameter("localhost:30015", EngineTestSupport.COMMON, "SYSTEM", "");
		config.setCondEventStartInterval(3600);
		config.buildProcessEngine();
		// 8101 has no SIG table (its script fails), 8102 stays empty, 8103 and 8104 (multi-instance) get rows
		for (int id = 8101; id <= 8104; id++) {
			template(id, id == 8104);
			if (id > 8101)
				sql(CO, "CREATE TABLE SIG" + id + " (\"Reason\" NVARCHAR)");
		}
		int passes = passes();
		ConditionalEventManager.getInstance().startMonitor();
		awaitPass(passes);
	}

	@AfterAll
	static void stopMonitor() {
		ConditionalEventManager.getInstance().stopMonitor();
		EngineTestSupport.restore();
		WorkflowEngineConfig.getDefaultInstance().setCondEventStartInterval(10);
		LogHelper.init(previousLog);
	}

	@Test
	void conditionBecomingTrueStartsOneInstanceWhileFalseAndFailingOnesStartNone() throws Exception {
		sql(CO, "INSERT INTO SIG8103 VALUES ('low stock')");
		wakeup();
		assertEquals(List.of("Y|F|manager"), sql(CO, "SELECT \"IsAutoStar\" || '|' || \"Status\" || '|' || \"Creator\" FROM OWFI WHERE \"TemplateID\" = '8103'"));
		// the instance ran to its end with the start parameter the condition gave
		String exec = sql(CO, "SELECT \"ExecID\" FROM OWFI WHERE \"TemplateID\" = '8103'").get(0);
		assertTrue(sql(CO, "SELECT \"DataContex\" FROM AWEX WHERE \"Id\" = ?", exec).get(0).contains("low stock"));
		assertEquals(List.of("0"), sql(CO, "SELECT COUNT(*) FROM OWFI WHERE \"TemplateID\" IN ('8101', '8102')"));
		synchronized (LOG) {
			assertTrue(LOG.stream().anyMatch(l -> l.contains("condition of template 8101 in company " + CO)), LOG.toString());
		}

		// still true: the event triggered when it became true, not again
		wakeup();
		assertEquals(List.of("1"), sql(CO, "SELECT COUNT(*) FROM OWFI WHERE \"TemplateID\" = '8103'"));
	}

	@Test
	void multiInstanceStartsOnePerNewHit() throws Exception {
		sql(CO, "INSERT INTO SIG8104 VALUES ('a'), ('b')");
		wakeup();
		assertEquals(List.of("2"), sql(CO, "SELECT COUNT(*) FROM OWFI WHERE \"TemplateID\" = '8104'"));
		sql(CO, "INSERT INTO SIG8104 VALUES ('c')");
		wakeup();
		assertEquals(List.of("3"), sql(CO, "SELECT COUNT(*) FROM OWFI WHERE \"TemplateID\" = '8104'"));
	}

	static void wakeup() throws Exception {
		int passes = passes();
		ConditionalEventManager.getInstance().wakeupMonitor();
		awaitPass(passes);
	}

	static int passes() {
		synchronized (LOG) {
			return (int) LOG.stream().filter("Conditional start events evaluated"::equals).count();
		}
	}

	static void awaitPass(int passes) throws Exception {
		for (int i = 0; i < 300 && passes() <= passes; i++)
			Thread.sleep(100);
		assertTrue(passes() > passes, "no pass of the monitor");
	}

	/**
	 * The Active template of the test BPMN, multi-instance or not.
	 */
	static void template(int id, boolean multi) throws Exception {
		String bpmn = new String(bytes("/conditional-signal.bpmn"), "UTF-8");
		EngineTestSupport.template(CO, id, "signal", bpmn.replace("multiInstance=\"false\"", "multiInstance=\"" + multi + "\"").getBytes("UTF-8"), "4", "A");
	}
}
