/*
 * Exercises timer expressions, the timer manager's scheduling and job execution against one
 * company database. The engine is built and the shared TimerManager started once before all tests,
 * and both it and the company's job executor are stopped afterwards, so all tests share one
 * scheduler. Most tests go through activate: it deploys timer-start.bpmn with its timer expression
 * replaced, builds a TimerEntity from the definition's first timer declaration and registers it
 * with the manager. Jobs run on other threads, so those tests poll OWFI, OWJB and OWTM with
 * awaitRows instead of asserting at once. The last test only parses expressions through
 * TimerEntity.
 */
package sap.b1workflow.engine.bpmn.timer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sap.b1workflow.engine.EngineTestSupport.deploy;
import static sap.b1workflow.engine.EngineTestSupport.run;
import static sap.b1workflow.engine.EngineTestSupport.sql;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sap.b1workflow.engine.EngineTestSupport;
import sap.b1workflow.engine.bpmn.process.TimerDeclarationImpl;
import sap.b1workflow.engine.bpmn.runtime.job.JobExecutor;
import sap.b1workflow.engine.bpmn.runtime.job.JobHandler;
import sap.b1workflow.engine.bpmn.runtime.job.TimerStartEventJobHandler;
import sap.b1workflow.engine.command.HandleB1MessageCmd;
import sap.b1workflow.engine.command.StartProcessInstanceCmd;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.entity.B1MessageEntity;
import sap.b1workflow.engine.entity.bpmn.ExecutionEntity;
import sap.b1workflow.engine.entity.bpmn.ProcessDefinitionEntity;
import sap.b1workflow.engine.entity.bpmn.TimerEntity;
import sap.b1workflow.engine.persistence.manager.ProcessDefinitionManager;
import sap.b1workflow.engine.persistence.manager.TimerManager;
import sap.b1workflow.engine.enumeration.TimerDeclarationTypeEnum;
import sap.b1workflow.engine.enumeration.TriggerEventEnum;
import sap.b1workflow.engine.script.DefaultExpression;

/**
 * Timers and jobs: the sample timer template's timer registered through TimerManager
 * with the timer manager started (then deactivated, or the manager restarted), and an
 * async-continuation job fetched by the company's job executor; rows read back from the stand-in
 * database.
 */
class TimersAndJobsTest {
	static final String CO = "TMRCO";

	@TempDir
	static Path dir;

	@BeforeAll
	static void buildEngine() {
		EngineTestSupport.useCompany(dir, CO).buildProcessEngine();
		TimerManager.getInstance().startTimer();
	}

	@AfterAll
	static void stop() {
		TimerManager.getInstance().stopTimer();
		WorkflowEngineConfig.getDefaultInstance().getJobExecutor(CO).stop();
		EngineTestSupport.restore();
	}

	@Test
	void cycleTimerStartsItsRepeatCountOfInstancesThenStops() throws Exception {
		// Replaces the sample's hourly cycle with two repeats one second apart that start now, so
		// two instances are expected within the wait.
		String timer = activate("cycle", "R3/PT1H", "R2/PT1S");
		// For each instance of the timer's template, gives the auto-start flag, the status and
		// whether its execution id appears in AWEX, for example Y|F|Y.
		String instances = "SELECT \"IsAutoStar\" || '|' || \"Status\" || '|' || CASE WHEN \"ExecID\" IN (SELECT \"Id\" FROM AWEX)"
				+ " THEN 'Y' ELSE 'N' END FROM OWFI WHERE \"TemplateID\" = (SELECT \"TemplateID\" FROM OWTM WHERE \"Id\" = ?)";
		awaitRows(2, instances, timer);
		// Waits past the second start so that any extra start would already have happened before
		// the exact counts below are checked.
		Thread.sleep(1500);
		assertEquals(List.of("Y|F|Y", "Y|F|Y"), sql(CO, instances, timer));
		assertEquals(List.of("Completed", "Completed"), sql(CO, "SELECT \"Status\" FROM OWJB WHERE \"TimerId\" = ?", timer));
		// With every repeat used, the timer is complete and its unscheduled repeat count is 0.
		assertEquals(List.of("Y|0"), sql(CO, "SELECT \"IsComplete\" || '|' || \"UnSchRpCnt\" FROM OWTM WHERE \"Id\" = ?", timer));
	}

	@Test
	void deactivationStopsTheStartsOfAnArmedTimer() throws Exception {
		// The cycle begins three seconds from now, so both jobs are already written to OWJB when
		// the deactivation arrives but no instance has started yet.
		String timer = activate("stopped", "R3/PT1H", "R2/" + inSeconds(3) + "/PT1S");
		awaitRows(2, "SELECT \"Id\" FROM OWJB WHERE \"TimerId\" = ?", timer);
		String template = sql(CO, "SELECT \"TemplateID\" FROM OWTM WHERE \"Id\" = ?", timer).get(0);
		// Gives the template an OWMG row with status A, reusing the template id as the row's ID,
		// before the deactivation message for that template is sent.
		sql(CO, "INSERT INTO OWMG (\"ID\", \"TemplateID\", \"Name\", \"Status\") VALUES (?, ?, 'stopped', 'A')", template, template);
		B1MessageEntity msg = new B1MessageEntity();
		msg.setSourceDB(CO);
		msg.setFieldValue(template);
		WorkflowEngineConfig.getDefaultInstance().getCommandExecutor()
				.execute(new HandleB1MessageCmd(CO, TriggerEventEnum.DeactivateTemplate, null, List.of(), msg));
		// 4.5 seconds covers the 3-second delay plus both 1-second repeats, so jobs that were
		// still armed would have started instances by now.
		Thread.sleep(4500);
		assertEquals(List.of(), sql(CO, "SELECT \"WFInstID\" FROM OWFI WHERE \"TemplateID\" = ?", template));
	}

	@Test
	void aRestartReloadsThePendingJobsOfATimerWithAllItsRepeatsScheduled() throws Exception {
		String timer = activate("restart", "R3/PT1H", "R2/" + inSeconds(3) + "/PT1S");
		awaitRows(2, "SELECT \"Id\" FROM OWJB WHERE \"TimerId\" = ?", timer);
		// Restarting the manager makes it reload the pending jobs, and both must still complete
		// afterwards.
		TimerManager.getInstance().stopTimer();
		TimerManager.getInstance().startTimer();
		awaitRows(2, "SELECT \"Id\" FROM OWJB WHERE \"TimerId\" = ? AND \"Status\" = 'Completed'", timer);
	}

	@Test
	void dateTimerInThePastRunsOnce() throws Exception {
		// A date in the past replaces the cycle, so the timer is already due when it is
		// registered.
		String timer = activate("date", "<timeCycle xsi:type=\"tFormalExpression\">R3/PT1H</timeCycle>",
				"<timeDate>2020-01-01T00:00:00</timeDate>");
		awaitRows(1, "SELECT \"Id\" FROM OWJB WHERE \"TimerId\" = ? AND \"Status\" = 'Completed'", timer);
		// a further schedule pass makes no second job
		TimerManager.getInstance().runSchedule();
		// Gives any job the extra schedule pass might create time to be written before the rows
		// are read.
		Thread.sleep(300);
		assertEquals(List.of("Completed"), sql(CO, "SELECT \"Status\" FROM OWJB WHERE \"TimerId\" = ?", timer));
		assertEquals(List.of("Y"), sql(CO, "SELECT \"IsComplete\" FROM OWTM WHERE \"Id\" = ?", timer));
	}

	@Test
	void timerStartJobsRunningAtOnceStartInstancesWithDistinctIds() throws Exception {
		String procDefId = deploy("atonce", "timer-start.bpmn");
		// The timer-start handler is taken from the config's handler map under its type key.
		JobHandler handler = WorkflowEngineConfig.getDefaultInstance().getJobHandlers().get(TimerStartEventJobHandler.TYPE);
		List<Thread> jobs = new ArrayList<Thread>();
		// Four threads, each in its own command context, run the handler for the same definition
		// at the same time.
		for (int i = 0; i < 4; i++)
			jobs.add(new Thread(() -> run(CO, ctx -> {
				handler.execute(procDefId, ctx);
				return null;
			})));
		jobs.forEach(Thread::start);
		for (Thread job : jobs)
			job.join();
		// Four distinct instance ids show the concurrent starts never received the same id.
		assertEquals(4, sql(CO, "SELECT DISTINCT \"WFInstID\" FROM OWFI WHERE \"TemplateID\" = ?", procDefId).size());
	}

	@Test
	void asyncJobIsFetchedByTheCompanysJobExecutor() throws Exception {
		// stopped as Pause does, the executor fetches again once started again
		JobExecutor executor = WorkflowEngineConfig.getDefaultInstance().getJobExecutor(CO);
		// Starting and then stopping leaves the executor paused before the job exists, which is
		// the state this test needs.
		executor.start();
		executor.stop();
		// The replacement declares the b1 namespace on the element and makes check asynchronous,
		// so the started instance stops at check with a job.
		String procDefId = deploy("async", "timer-start.bpmn", "<scriptTask id=\"check\"", "<scriptTask xmlns:b1=\"http://www.sap.com/b1\" id=\"check\" b1:async=\"true\"");
		String exec = ((ExecutionEntity) WorkflowEngineConfig.getDefaultInstance().getCommandExecutor()
				.execute(new StartProcessInstanceCmd(null, procDefId, "900", CO))).getId();
		assertEquals(List.of("check"), sql(CO, "SELECT \"ActId\" FROM OWEX WHERE \"ProcInstId\" = ?", exec));

		// Once restarted, the executor must fetch the job: the execution row and the job row both
		// disappear.
		executor.start();
		awaitRows(0, "SELECT \"Id\" FROM OWEX WHERE \"ProcInstId\" = ?", exec);
		awaitRows(0, "SELECT \"Id\" FROM OWJB WHERE \"JobHdlConf\" = ?", exec);
	}

	@Test
	void timerDefinitionFormsGiveStartAndRepeatCount() {
		// R3 with an explicit start gives a repeat count of 3 and exactly that start time.
		TimerEntity fixed = timer(TimerDeclarationTypeEnum.CYCLE, "R3/2030-05-01T10:00:00/P1D");
		assertEquals(3, fixed.getRepeatCount());
		assertEquals(new GregorianCalendar(2030, Calendar.MAY, 1, 10, 0).getTime(), fixed.getUnScheduledStartTime().getTime());
		// An R with no number is treated as unbounded and gives Integer.MAX_VALUE.
		assertEquals(Integer.MAX_VALUE, timer(TimerDeclarationTypeEnum.CYCLE, "R/PT1H").getUnScheduledRepeatCount());
		// A duration counts from now. PT10M is 600000 ms, and the window allows up to 10 s to pass
		// between building the timer and reading the clock.
		long in = timer(TimerDeclarationTypeEnum.DURATION, "PT10M").getStartTime().getTimeInMillis() - System.currentTimeMillis();
		assertTrue(in > 590000 && in <= 600000);
		// A cycle without an R prefix and a duration that is not in ISO 8601 form are both
		// rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> timer(TimerDeclarationTypeEnum.CYCLE, "PT1H"));
		assertThrows(IllegalArgumentException.class, () -> timer(TimerDeclarationTypeEnum.DURATION, "10 minutes"));
	}

	static TimerEntity timer(TimerDeclarationTypeEnum type, String expression) {
		return TimerEntity.getInstanceFromTimerDeclaration(CO, new TimerDeclarationImpl("t", null, new DefaultExpression(expression), type, "timer-start-event"));
	}

	/**
	 * Deploys the sample timer template with its timer replaced, makes the timer of its timer
	 * declaration as template activation does, and registers it; returns the timer's id.
	 */
	static String activate(String deploymentId, String from, String to) throws Exception {
		String procDefId = deploy(deploymentId, "timer-start.bpmn", from, to);
		TimerEntity timer = run(CO, ctx -> {
			ProcessDefinitionManager manager = ctx.getProcessDefinitionManager();
			// Resolves the latest deployed definition so that its timer declarations are
			// available.
			ProcessDefinitionEntity definition = manager.resolveProcessDefinition(manager.findLatestProcessDefinitionById(procDefId));
			TimerEntity t = TimerEntity.getInstanceFromTimerDeclaration(CO, definition.getTimerDefinitions().get(0));
			t.setActive(true);
			t.setTemplateId(procDefId);
			t.setJobHandlerConfiguration(procDefId);
			// The timer is saved through the manager inside the command, and it is registered with
			// the scheduler only after the command has returned.
			TimerManager.getInstance().addTimerEntity(t);
			return t;
		});
		TimerManager.getInstance().register(timer);
		return timer.getId();
	}

	static String inSeconds(int seconds) {
		// Formats a local time the given number of seconds ahead, for use as a cycle start such as
		// R2/<time>/PT1S.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() + seconds * 1000L));
	}

	/**
	 * Waits up to six seconds for the query to give the number of rows.
	 */
	static void awaitRows(int rows, String query, Object... args) throws Exception {
		// Polls every 100 ms, at most 60 times, and then asserts once more so that a timeout fails
		// showing the actual row count.
		for (int i = 0; i < 60 && sql(CO, query, args).size() != rows; i++)
			Thread.sleep(100);
		assertEquals(rows, sql(CO, query, args).size());
	}
}
