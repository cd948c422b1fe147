package sap.b1workflow.engine.bpmn.timer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.b1wf.engine.command.CommandBase;
import com.sap.b1wf.interop.diapi.Company;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sap.b1workflow.engine.WorkflowEngine;
import sap.b1workflow.engine.bpmn.process.TimerDeclarationImpl;
import sap.b1workflow.engine.bpmn.runtime.job.JobExecutor;
import sap.b1workflow.engine.command.StartProcessInstanceCmd;
import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.entity.bpmn.ExecutionEntity;
import sap.b1workflow.engine.entity.bpmn.ProcessDefinitionEntity;
import sap.b1workflow.engine.entity.bpmn.TimerEntity;
import sap.b1workflow.engine.persistence.manager.ProcessDefinitionManager;
import sap.b1workflow.engine.persistence.manager.TimerManager;
import sap.b1workflow.engine.enumeration.TimerDeclarationTypeEnum;
import sap.b1workflow.engine.persistence.session.factory.DiSessionFactory;
import sap.b1workflow.engine.script.DefaultExpression;

/**
 * Step 6, timers and jobs: the sample timer template's timer registered through TimerManager
 * with the timer manager started, and an async-continuation job fetched by the company's job
 * executor; rows read back from the stand-in database.
 */
class TimersAndJobsTest {
	static final String CO = "TMRCO";

	@TempDir
	static Path dir;
	static WorkflowEngine engine;

	@BeforeAll
	static void buildEngine() {
		System.setProperty("b1wf.db", dir.resolve("db").toString());
		WorkflowEngineConfig config = WorkflowEngineConfig.getDefaultInstance();
		reset(config);
		config.getCompanies().add(CO);
		DiSessionFactory.registerDiCompany(new Company("dst_HANADB", "", "", "", CO, "manager", ""));
		engine = config.buildProcessEngine();
		TimerManager.getInstance().startTimer();
	}

	@AfterAll
	static void stop() {
		TimerManager.getInstance().stopTimer();
		WorkflowEngineConfig.getDefaultInstance().getJobExecutor(CO).stop();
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
	void cycleTimerStartsItsRepeatCountOfInstancesThenStops() throws Exception {
		String timer = activate("cycle", "R3/PT1H", "R2/PT1S");
		String instances = "SELECT \"IsAutoStar\" || '|' || \"Status\" || '|' || CASE WHEN \"ExecID\" IN (SELECT \"Id\" FROM AWEX)"
				+ " THEN 'Y' ELSE 'N' END FROM OWFI WHERE \"TemplateID\" = (SELECT \"TemplateID\" FROM OWTM WHERE \"Id\" = ?)";
		awaitRows(2, instances, timer);
		Thread.sleep(1500);
		assertEquals(List.of("Y|F|Y", "Y|F|Y"), sql(instances, timer));
		assertEquals(List.of("Completed", "Completed"), sql("SELECT \"Status\" FROM OWJB WHERE \"TimerId\" = ?", timer));
		assertEquals(List.of("Y|0"), sql("SELECT \"IsComplete\" || '|' || \"UnSchRpCnt\" FROM OWTM WHERE \"Id\" = ?", timer));
	}

	@Test
	void dateTimerInThePastRunsOnce() throws Exception {
		String timer = activate("date", "<timeCycle xsi:type=\"tFormalExpression\">R3/PT1H</timeCycle>",
				"<timeDate>2020-01-01T00:00:00</timeDate>");
		awaitRows(1, "SELECT \"Id\" FROM OWJB WHERE \"TimerId\" = ? AND \"Status\" = 'Completed'", timer);
		// a further schedule pass makes no second job
		TimerManager.getInstance().runSchedule();
		Thread.sleep(300);
		assertEquals(List.of("Completed"), sql("SELECT \"Status\" FROM OWJB WHERE \"TimerId\" = ?", timer));
		assertEquals(List.of("Y"), sql("SELECT \"IsComplete\" FROM OWTM WHERE \"Id\" = ?", timer));
	}

	@Test
	void asyncJobIsFetchedByTheCompanysJobExecutor() throws Exception {
		String procDefId = deploy("async", "<scriptTask id=\"check\"", "<scriptTask xmlns:b1=\"http://www.sap.com/b1\" id=\"check\" b1:async=\"true\"");
		String exec = ((ExecutionEntity) WorkflowEngineConfig.getDefaultInstance().getCommandExecutor()
				.execute(new StartProcessInstanceCmd(null, procDefId, "900", CO))).getId();
		assertEquals(List.of("check"), sql("SELECT \"ActId\" FROM OWEX WHERE \"ProcInstId\" = ?", exec));

		JobExecutor executor = WorkflowEngineConfig.getDefaultInstance().getJobExecutor(CO);
		executor.start();
		awaitRows(0, "SELECT \"Id\" FROM OWEX WHERE \"ProcInstId\" = ?", exec);
		assertEquals(List.of(), sql("SELECT \"Id\" FROM OWJB WHERE \"JobHdlConf\" = ?", exec));
	}

	@Test
	void timerDefinitionFormsGiveStartAndRepeatCount() {
		TimerEntity fixed = timer(TimerDeclarationTypeEnum.CYCLE, "R3/2030-05-01T10:00:00/P1D");
		assertEquals(3, fixed.getRepeatCount());
		assertEquals(new GregorianCalendar(2030, Calendar.MAY, 1, 10, 0).getTime(), fixed.getUnScheduledStartTime().getTime());
		assertEquals(Integer.MAX_VALUE, timer(TimerDeclarationTypeEnum.CYCLE, "R/PT1H").getUnScheduledRepeatCount());
		long in = timer(TimerDeclarationTypeEnum.DURATION, "PT10M").getStartTime().getTimeInMillis() - System.currentTimeMillis();
		assertTrue(in > 590000 && in <= 600000);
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
		final String procDefId = deploy(deploymentId, from, to);
		TimerEntity timer = WorkflowEngineConfig.getDefaultInstance().getCommandExecutor().execute(new CommandBase<TimerEntity>(CO) {
			@Override
			public TimerEntity execute(CommandContext commandContext) {
				ProcessDefinitionManager manager = commandContext.getProcessDefinitionManager();
				ProcessDefinitionEntity definition = manager.resolveProcessDefinition(manager.findLatestProcessDefinitionById(procDefId));
				TimerEntity timer = TimerEntity.getInstanceFromTimerDeclaration(CO, definition.getTimerDefinitions().get(0));
				timer.setActive(true);
				timer.setTemplateId(procDefId);
				timer.setJobHandlerConfiguration(procDefId);
				TimerManager.getInstance().addTimerEntity(timer);
				return timer;
			}
		});
		TimerManager.getInstance().register(timer);
		return timer.getId();
	}

	static String deploy(String deploymentId, String from, String to) throws Exception {
		String bpmn;
		try (InputStream in = TimersAndJobsTest.class.getResourceAsStream("/samples/timer-start.bpmn")) {
			bpmn = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace(from, to);
		}
		engine.getDeploymentService().createDeployment(deploymentId)
				.addResource("timer-start.bpmn", bpmn.getBytes(StandardCharsets.UTF_8)).deploy();
		return sql("SELECT \"ProcDefID\" FROM \"SBOCommon\".\"SWPD\" WHERE \"DeploymtID\" = ?", deploymentId).get(0);
	}

	/**
	 * Waits up to six seconds for the query to give the number of rows.
	 */
	static void awaitRows(int rows, String query, Object... args) throws Exception {
		for (int i = 0; i < 60 && sql(query, args).size() != rows; i++)
			Thread.sleep(100);
		assertEquals(rows, sql(query, args).size());
	}

	static List<String> sql(String query, Object... args) throws Exception {
		List<String> values = new ArrayList<String>();
		try (Connection c = com.sap.db.jdbc.Driver.connectStandIn(CO); PreparedStatement stmt = c.prepareStatement(query)) {
			for (int i = 0; i < args.length; i++)
				stmt.setObject(i + 1, args[i]);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next())
					values.add(rs.getString(1));
			}
		}
		return values;
	}
}
