package sap.b1workflow.engine.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sap.b1wf.engine.command.CommandBase;
import com.sap.b1wf.engine.entity.bpmn.EngineInfoEntity;
import com.sap.db.jdbc.Driver;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.context.Context;
import sap.b1workflow.engine.entity.B1MessageEntity;
import sap.b1workflow.engine.entity.bpmn.B1WorkListProcessor;
import sap.b1workflow.engine.entity.bpmn.B1WorkflowInstanceEntity;
import sap.b1workflow.engine.entity.bpmn.B1WorklistEntity;
import sap.b1workflow.engine.entity.bpmn.TaskEntity;
import sap.b1workflow.engine.entity.bpmn.TimerEntity;
import sap.b1workflow.engine.entity.bpmn.TimerJobEntity;
import sap.b1workflow.engine.enumeration.TimerStatusEnum;
import sap.b1workflow.engine.persistence.manager.TimerManager;
import sap.b1workflow.engine.persistence.session.factory.HanaSessionFactory;

/**
 * Persistence on the HANA path, on the stand-in database, through the engine's command executor.
 * The shared config is built with a HanaSessionFactory and no registered company, so no work-list
 * dispatch runs after the writes.
 */
class PersistenceTest {
	private static final String COMPANY = "SBODEMO";

	@TempDir
	static Path dir;
	private static String savedDb;
	private static HanaSessionFactory factory;
	private static WorkflowEngineConfig config;

	@BeforeAll
	static void buildEngine() {
		savedDb = System.setProperty("b1wf.db", dir.resolve("standin").toString());
		HanaSessionFactory.setConnectionParameter("localhost:30015", COMPANY, "SYSTEM", "secret");
		factory = new HanaSessionFactory();
		config = WorkflowEngineConfig.getDefaultInstance();
		config.getCompanies().clear();
		config.setSessionFactories(null);
		config.setPersistentSessionFactory(factory);
		config.buildProcessEngine();
		config.getMessageDispatches().clear();
	}

	@AfterAll
	static void restore() {
		factory.closeDbConnection();
		config.setSessionFactories(null);
		config.setPersistentSessionFactory(null);
		if (null == savedDb) {
			System.clearProperty("b1wf.db");
		} else {
			System.setProperty("b1wf.db", savedDb);
		}
	}

	@Test
	void worklistWithItsChildRowsIsInsertedFoundUpdatedAndDeleted() throws Exception {
		run(COMPANY, ctx -> {
			B1WorklistEntity worklist = new B1WorklistEntity();
			worklist.setTaskId("7");
			worklist.setWorkflowInstanceId("3");
			worklist.setTaskName("Approve");
			worklist.getPotentialOwners().add(new B1WorkListProcessor(worklist, 1, "manager", "$manager"));
			ctx.getDefaultPersistentSession().insert(worklist);
			return null;
		});
		// Changed without an update call: closing the command flushes it, children included.
		B1WorklistEntity found = run(COMPANY, ctx -> {
			B1WorklistEntity worklist = ctx.getB1WFObjectManager().findB1WorklistEntity(ctx, COMPANY, "7");
			worklist.setTaskName("Approved");
			worklist.getPotentialOwners().get(0).setCandidate("boss");
			return worklist;
		});
		assertEquals("1", found.getWorkListId());
		assertEquals(List.of("7|3|Approved|1"), rows("SELECT TaskID, WFInstID, TaskName, WorkListId FROM SBODEMO.OWLS"));
		assertEquals(List.of("7|1|3|boss"), rows("SELECT TaskID, LineID, WFInstID, Candidate FROM SBODEMO.WLS1"));

		run(COMPANY, ctx -> {
			ctx.getDefaultPersistentSession().delete(ctx.getB1WFObjectManager().findB1WorklistEntity(ctx, COMPANY, "7"));
			return null;
		});
		assertEquals(List.of(), rows("SELECT TaskID FROM SBODEMO.OWLS WHERE TaskID = 7"));
	}

	@Test
	void deletedTasksAreCopiedToTheHistoryWithLogInstNumbers() throws Exception {
		run(COMPANY, ctx -> {
			for (String id : List.of("21", "22")) {
				TaskEntity task = new TaskEntity();
				task.setId(id);
				task.setSchemaName(COMPANY);
				task.setName("Review " + id);
				ctx.getDefaultPersistentSession().insert(task);
				ctx.getTaskManager().deleteTask(task, TaskEntity.DELETE_REASON_COMPLETED, false);
			}
			return null;
		});
		assertEquals(List.of(), rows("SELECT Id FROM SBODEMO.OWTS"));
		assertEquals(List.of("21|Review 21|completed|1", "22|Review 22|completed|2"),
			rows("SELECT Id, Name, DelReason, LogInst FROM SBODEMO.AWTS ORDER BY LogInst"));
	}

	@Test
	void engineInfoIsInsertedSelectedAndUpdated() throws Exception {
		DateTime start = new DateTime(2024, 1, 2, 10, 0, 0);
		run(null, ctx -> {
			EngineInfoEntity info = new EngineInfoEntity();
			info.setAddress("host:1");
			info.setVersion("901000");
			info.setHashCode(42);
			info.setStartTime(start);
			info.setNextUpdate(start.plusMinutes(2));
			info.setCompanyDBs("SBODEMO;");
			ctx.getDefaultPersistentSession().insert(info);
			return null;
		});
		EngineInfoEntity read = run(null, ctx -> {
			EngineInfoEntity info = ctx.getDefaultPersistentSession().select(EngineInfoEntity.class, new LinkedList<>()).get(0);
			info.setNextUpdate(null);
			ctx.getDefaultPersistentSession().update(info);
			return info;
		});
		assertEquals(start, read.getStartTime());
		assertEquals(List.of("host:1|901000|42|2024-01-02 10:00:00|null|SBODEMO;"),
			rows("SELECT EngineAddr, EngineVer, HashCode, StartTime, NextUpdate, EngCmpnys FROM SBOCommon.SWEI"));
	}

	@Test
	void idsComeFromSwidSeededFromStoredRowsAndStayUniqueAcrossNestedCommands() throws Exception {
		exec("INSERT INTO SBOCommon.SWFQ (SequenceID) VALUES (41)", "INSERT INTO SBOCommon.AWFQ (SequenceID, LogInst) VALUES (57, 1)");
		List<String> ids = run(COMPANY, ctx -> {
			List<String> made = new ArrayList<>();
			for (int i = 0; i < 2; i++) {
				B1MessageEntity msg = new B1MessageEntity();
				msg.setSourceDB(COMPANY);
				ctx.getDefaultPersistentSession().insert(msg);
				made.add(msg.getId());
			}
			// The nested id commands gave the outer command its company back: the instance row
			// goes to that company's OWFI.
			assertEquals(COMPANY, Context.getCompanyName());
			B1WorkflowInstanceEntity instance = new B1WorkflowInstanceEntity();
			ctx.getDefaultPersistentSession().insert(instance);
			made.add(instance.getId());
			return made;
		});
		ids.add(config.getIdGenerator().getNextId(B1MessageEntity.class));

		assertEquals(List.of("58", "59", "1", "60"), ids);
		assertEquals(List.of("41", "58", "59"), rows("SELECT SequenceID FROM SBOCommon.SWFQ ORDER BY SequenceID"));
		assertEquals("1", run(COMPANY, ctx -> ctx.getB1WFObjectManager().findB1WorkflowInstance(ctx, COMPANY, "1")).getId());
		assertEquals(List.of(B1MessageEntity.class.getName() + "|60", B1WorkflowInstanceEntity.class.getName() + "|1"),
			rows("SELECT Name, \"Value\" FROM SBOCommon.SWID ORDER BY Name"));
	}

	@Test
	void unfinishedTimerJobsAreFoundThroughTheJoinWithTheirTimers() throws Exception {
		Calendar later = Calendar.getInstance();
		later.add(Calendar.HOUR, 1);
		Calendar earlier = Calendar.getInstance();
		earlier.add(Calendar.HOUR, -1);
		run(COMPANY, ctx -> {
			PersistentSession session = ctx.getDefaultPersistentSession();
			session.insert(timer("1", true));
			session.insert(timer("2", false));
			session.insert(job("a", "1", later, TimerStatusEnum.Scheduled));
			session.insert(job("b", "2", later, TimerStatusEnum.Scheduled));
			session.insert(job("c", "1", earlier, TimerStatusEnum.Scheduled));
			session.insert(job("d", "1", later, TimerStatusEnum.Completed));
			return null;
		});
		config.getCompanies().add(COMPANY);
		try {
			List<TimerJobEntity> jobs = TimerManager.getInstance().findAllUnfinishedTimerJobs();
			assertEquals(List.of("a|1|" + COMPANY),
				jobs.stream().map(j -> j.getId() + "|" + j.getTimerEntityId() + "|" + j.getSchemaName()).collect(Collectors.toList()));
		} finally {
			config.getCompanies().remove(COMPANY);
		}
	}

	private static TimerEntity timer(String id, boolean active) {
		TimerEntity timer = new TimerEntity();
		timer.setId(id);
		timer.setSchemaName(COMPANY);
		timer.setActive(active);
		return timer;
	}

	private static TimerJobEntity job(String id, String timerId, Calendar start, TimerStatusEnum status) {
		TimerJobEntity job = new TimerJobEntity();
		job.setId(id);
		job.setSchemaName(COMPANY);
		job.setTimerEntityId(timerId);
		job.setStartTime(start);
		job.setStatus(status);
		return job;
	}

	private static <T> T run(String company, Function<CommandContext, T> body) {
		return config.getCommandExecutor().execute(new CommandBase<T>(company) {
			@Override
			public T execute(CommandContext commandContext) {
				return body.apply(commandContext);
			}
		});
	}

	private static void exec(String... sqls) throws SQLException {
		try (Connection c = Driver.connectStandIn(null); Statement s = c.createStatement()) {
			for (String sql : sqls) {
				s.executeUpdate(sql);
			}
		}
	}

	/**
	 * The rows of a query on the stand-in database, each as its columns' text joined by '|'.
	 */
	private static List<String> rows(String sql) throws SQLException {
		List<String> rows = new ArrayList<>();
		try (Connection c = Driver.connectStandIn(null); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			while (rs.next()) {
				StringJoiner row = new StringJoiner("|");
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					row.add(rs.getString(i));
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}
}
