/*
 * Checks how entities are inserted, read, updated and deleted through each persistent session
 * factory, plus a few serializations that need no database. PathKind pairs a factory constructor
 * with its SQL dialect. usePath closes the previous JDBC factory, installs a new one on the shared
 * config and rebuilds the engine, so each parameterised run starts on a freshly built engine for
 * its path. Writes go through run, which executes a lambda inside a command for a company, and
 * results are read back with plain SQL. A connection opened before all tests keeps the database
 * alive while the factories change.
 */
package sap.b1workflow.engine.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sap.b1workflow.engine.EngineTestSupport.COMMON;
import static sap.b1workflow.engine.EngineTestSupport.run;
import static sap.b1workflow.engine.EngineTestSupport.sql;

import com.sap.b1wf.engine.annotation.Field;
import com.sap.b1wf.engine.annotation.Table;
import com.sap.b1wf.engine.entity.PersistentObject;
import com.sap.b1wf.engine.entity.bpmn.EngineInfoEntity;
import com.sap.b1wf.interop.diapi.Company;
import com.sap.db.jdbc.Driver;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import sap.b1workflow.engine.EngineTestSupport;
import sap.b1workflow.engine.bpmn.data.B1TaskInputInstance;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.context.Context;
import sap.b1workflow.engine.entity.B1MessageEntity;
import sap.b1workflow.engine.entity.ExecutionVariableScopeImpl;
import sap.b1workflow.engine.entity.bpmn.B1WorkListProcessor;
import sap.b1workflow.engine.entity.bpmn.B1WorkflowInstanceEntity;
import sap.b1workflow.engine.entity.bpmn.B1WorklistEntity;
import sap.b1workflow.engine.entity.bpmn.TaskEntity;
import sap.b1workflow.engine.entity.bpmn.TimerEntity;
import sap.b1workflow.engine.entity.bpmn.TimerJobEntity;
import sap.b1workflow.engine.enumeration.B1TaskInputCommandTypeEnum;
import sap.b1workflow.engine.enumeration.DatabaseTypeEnum;
import sap.b1workflow.engine.enumeration.TimerStatusEnum;
import sap.b1workflow.engine.persistence.manager.TimerManager;
import sap.b1workflow.engine.persistence.session.factory.DiSessionFactory;
import sap.b1workflow.engine.persistence.session.factory.HanaSessionFactory;
import sap.b1workflow.engine.persistence.session.factory.PersistentSessionFactory;
import sap.b1workflow.engine.persistence.session.factory.SqlServerDbSessionFactory;
import sap.b1workflow.engine.resource.b1.B1UserResourceProvider;
import sap.b1workflow.engine.resource.b1.ResourceParameterBinding;

/**
 * Persistence on the stand-in database through the engine's command executor, on each persistent
 * factory: HANA (HanaSessionFactory), the ERP data interface (DiSessionFactory over the stand-in
 * Company) and SQL Server (SqlServerDbSessionFactory over the stand-in driver, SQL Server
 * dialect). The shared config is built with no company served, so no work-list dispatch runs
 * after the writes.
 */
class PersistenceTest {
	private static final String COMPANY = "SBODEMO";

	/**
	 * The persistent factory a test runs on, with the SQL dialect that goes with it.
	 */
	enum PathKind {
		/**
		 * HANA and DI share the HANA dialect and differ only in the factory, DI going through the
		 * registered Company.
		 */
		HANA(DatabaseTypeEnum.dst_HANADB, HanaSessionFactory::new), DI(DatabaseTypeEnum.dst_HANADB, DiSessionFactory::new),
		SQL_SERVER(DatabaseTypeEnum.dst_MSSQL2008, SqlServerDbSessionFactory::new);

		final DatabaseTypeEnum type;
		final Supplier<PersistentSessionFactory<?>> factory;

		PathKind(DatabaseTypeEnum type, Supplier<PersistentSessionFactory<?>> factory) {
			this.type = type;
			this.factory = factory;
		}
	}

	/**
	 * Lets the test close the connection the company opened.
	 */
	static class ClosableCompany extends Company {
		ClosableCompany() {
			// Uses the same company database name as the HANA and SQL Server parameters set in
			// useOwnDatabase.
			super("dst_HANADB", "localhost:30015", "SYSTEM", "secret", COMPANY, "manager", "secret");
		}

		void close() throws SQLException {
			// There is nothing to close if the company never opened its connection.
			if (null != connection) {
				connection.close();
			}
		}
	}

	@TempDir
	static Path dir;
	private static DatabaseTypeEnum savedType;
	/**
	 * The shared default config, which usePath rewires for every path.
	 */
	private static final WorkflowEngineConfig config = WorkflowEngineConfig.getDefaultInstance();
	private static final ClosableCompany company = new ClosableCompany();
	/**
	 * The factory currently installed. usePath keeps it so it can close it later, and the
	 * statement test uses it to reach its connection.
	 */
	private static PersistentSessionFactory<?> factory;
	/**
	 * Keeps the stand-in database open while the factories change: H2 closes it with its last connection.
	 */
	private static Connection open;

	@BeforeAll
	static void useOwnDatabase() throws SQLException {
		EngineTestSupport.useDatabase(dir);
		// Opened right after the database is set up and closed last in restore.
		open = Driver.connectStandIn(null);
		// usePath changes the static database type, so its starting value is saved for restore.
		savedType = WorkflowEngineConfig.getDatabaseType();
		// The company for the DI path and the static parameters for both JDBC paths are set before
		// any factory is created.
		DiSessionFactory.registerDiCompany(company);
		HanaSessionFactory.setConnectionParameter("localhost:30015", COMPANY, "SYSTEM", "secret");
		SqlServerDbSessionFactory.setConnectionParameter("localhost", COMPANY, "sa", "secret");
	}

	@AfterAll
	static void restore() throws SQLException {
		// usePath(null) closes the last JDBC factory and leaves the config with no persistent
		// factory.
		usePath(null);
		company.close();
		open.close();
		WorkflowEngineConfig.setDatabaseType(savedType);
		EngineTestSupport.restore();
	}

	private static void usePath(PathKind path) {
		// Only the two JDBC factories hold a connection to close; on the first call factory is
		// null and nothing is closed.
		if (factory instanceof HanaSessionFactory hana) {
			hana.closeDbConnection();
		} else if (factory instanceof SqlServerDbSessionFactory sqlServer) {
			sqlServer.closeDbConnection();
		}
		factory = null == path ? null : path.factory.get();
		// The company list and the cached session factories are cleared before the new factory is
		// installed, so the build keeps nothing from the previous path.
		config.getCompanies().clear();
		config.setSessionFactories(null);
		config.setPersistentSessionFactory(factory);
		if (null == path) {
			return;
		}
		// The dialect follows the path, for example MSSQL2008 for SQL_SERVER, and is set before
		// the build.
		WorkflowEngineConfig.setDatabaseType(path.type);
		config.buildProcessEngine();
		// Drops the message dispatches the build registered.
		config.getMessageDispatches().clear();
	}

	@ParameterizedTest
	@EnumSource(PathKind.class)
	void worklistAndItsChildRowsRoundTripAndDeletedTasksGoToTheHistory(PathKind path) throws Exception {
		usePath(path);
		// The database is shared by every path of this test, so rows from an earlier run are
		// removed first.
		sql(COMPANY, "DELETE FROM OWLS; DELETE FROM WLS1; DELETE FROM AWTS");
		run(COMPANY, ctx -> {
			B1WorklistEntity worklist = new B1WorklistEntity();
			worklist.setTaskId("7");
			worklist.setWorkflowInstanceId("3");
			worklist.setTaskName("Approve");
			worklist.getPotentialOwners().add(new B1WorkListProcessor(worklist, 1, "manager", "$manager"));
			ctx.getDefaultPersistentSession().insert(worklist);
			return null;
		});
		// A second command reads the work list back, records what it found and then changes the
		// name and the candidate.
		String found = run(COMPANY, ctx -> {
			B1WorklistEntity worklist = ctx.getB1WFObjectManager().findB1WorklistEntity(ctx, COMPANY, "7");
			String read = worklist.getTaskId() + "|" + worklist.getWorkflowInstanceId() + "|" + worklist.getTaskName() + "|"
				+ worklist.getPotentialOwners().stream().map(B1WorkListProcessor::getCandidate).collect(Collectors.toList())
				+ "|" + worklist.getWorkListId();
			worklist.setTaskName("Approved");
			worklist.getPotentialOwners().get(0).setCandidate("boss");
			// On HANA changed without an update call: closing the command flushes it, children included.
			if (PathKind.HANA != path) {
				ctx.getDefaultPersistentSession().update(worklist);
			}
			return read;
		});
		// WorkListId comes back as 1 even though the test never set it.
		assertEquals("7|3|Approve|[manager]|1", found);
		// With a null company, the query names the schema itself.
		assertEquals(List.of("7|3|Approved|1"), sql(null, "SELECT TaskID, WFInstID, TaskName, WorkListId FROM SBODEMO.OWLS"));
		assertEquals(List.of("7|1|3|boss"), sql(null, "SELECT TaskID, LineID, WFInstID, Candidate FROM SBODEMO.WLS1"));

		run(COMPANY, ctx -> {
			PersistentSession session = ctx.getDefaultPersistentSession();
			session.delete(ctx.getB1WFObjectManager().findB1WorklistEntity(ctx, COMPANY, "7"));
			for (String id : List.of("21", "22")) {
				TaskEntity task = task(id);
				session.insert(task);
				// Each task is inserted and then deleted as completed, which moves it to AWTS with
				// LogInst counting 1 and then 2.
				ctx.getTaskManager().deleteTask(task, TaskEntity.DELETE_REASON_COMPLETED, false);
			}
			return null;
		});
		assertEquals(List.of(), sql(null, "SELECT TaskID FROM SBODEMO.OWLS UNION ALL SELECT Id FROM SBODEMO.OWTS"));
		assertEquals(List.of("21|Review 21|completed|1", "22|Review 22|completed|2"),
			sql(null, "SELECT Id, Name, DelReason, LogInst FROM SBODEMO.AWTS ORDER BY LogInst"));
	}

	/**
	 * A work-list row whose entry date has the ERP's time column beside it.
	 */
	@Table(name = "OWLS")
	public static class EnteredTask extends PersistentObject {
		@Field(name = "TaskID", isKey = true)
		String id = "8";
		/**
		 * isB1DateTime stores the date in EnterDate and the time of day in the auxiliary EnterTime
		 * column, so 14:30 is stored as 1430 and the date is stored at midnight.
		 */
		@Field(name = "EnterDate", isB1DateTime = true, auxiliaryName = "EnterTime")
		DateTime entered = new DateTime(2024, 1, 2, 14, 30, 0);

		public String getIdentity() {
			return id;
		}

		public void setIdentity(String identity) {
			id = identity;
		}
	}

	@ParameterizedTest
	@EnumSource(names = { "HANA", "SQL_SERVER" })
	void anErpDateTimeIsInsertedWithItsTimeColumn(PathKind path) throws Exception {
		usePath(path);
		sql(COMPANY, "DELETE FROM OWLS");
		run(COMPANY, ctx -> {
			ctx.getDefaultPersistentSession().insert(new EnteredTask());
			return null;
		});
		assertEquals(List.of("8|2024-01-02 00:00:00|1430"), sql(null, "SELECT TaskID, EnterDate, EnterTime FROM SBODEMO.OWLS"));
	}

	@Test
	void dateVariablesKeepTheirInstantUnderAnotherLocaleAndTimeZone() {
		// An instant with a 250 ms fraction, stored as a Date, a Timestamp and a Calendar under
		// the current default locale and time zone.
		Date date = new Date(1704205800250L);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		ExecutionVariableScopeImpl scope = new ExecutionVariableScopeImpl();
		scope.setVariable("date", "tns:d", date);
		scope.setVariable("stamp", "tns:d", new Timestamp(date.getTime()));
		scope.setVariable("calendar", "tns:d", calendar);
		String text = scope.toSerializedString();
		Locale locale = Locale.getDefault();
		TimeZone zone = TimeZone.getDefault();
		try {
			// The default locale and zone are switched before reading, so a text form that
			// depended on either would read back a different instant.
			Locale.setDefault(Locale.GERMANY);
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
			ExecutionVariableScopeImpl read = new ExecutionVariableScopeImpl();
			read.fromSerializedString(text);
			assertEquals(List.of(date, date, date), List.of(read.getVariable("date"), read.getVariable("stamp"),
				((Calendar) read.getVariable("calendar")).getTime()));
		} finally {
			// Restores the JVM defaults so that later tests run under the original locale and
			// zone.
			Locale.setDefault(locale);
			TimeZone.setDefault(zone);
		}
	}

	@ParameterizedTest
	@EnumSource(names = { "DI", "HANA" })
	void aRolledBackTransactionLeavesNoRow(PathKind path) throws Exception {
		usePath(path);
		Object seenInside = run(COMPANY, ctx -> {
			PersistentSession session = ctx.getDefaultPersistentSession();
			// The transaction starts before the insert so that the rollback covers it.
			session.startTransaction();
			session.insert(task("31"));
			// A query inside the transaction sees the row that has not been committed.
			Object seen = session.doQuery(COMPANY, "SELECT COUNT(*) FROM \"SBODEMO\".\"OWTS\" WHERE \"Id\" = '31'");
			session.rollbackTransaction();
			return seen;
		});
		// DI returns the count as the string "1", while HANA returns the long 1.
		assertEquals(PathKind.DI == path ? "1" : 1L, seenInside);
		// After the rollback, the row is absent when read over a separate connection.
		assertEquals(List.of(), sql(null, "SELECT Id FROM SBODEMO.OWTS WHERE Id = '31'"));
	}

	@Test
	void theUserProviderListsTheCompanyUsersAndFindsThemUnderAnyCaseOfItsName() throws Exception {
		usePath(PathKind.DI);
		sql(COMPANY, "INSERT INTO OUSR (USERID, USER_CODE) VALUES (1, 'manager'), (2, 'alice')");
		B1UserResourceProvider provider = new B1UserResourceProvider(config);
		List<String> users = run(COMPANY, ctx -> provider.getResource().stream()
			.map(u -> u.getInternalKey() + "|" + u.getUserName()).collect(Collectors.toList()));
		assertEquals(List.of("2|alice", "1|manager"), users);

		ResourceParameterBinding id = new ResourceParameterBinding();
		id.setParameterRef("tns:ID");
		// The company name is given in lower case and the user is still found, with internal key 1
		// returned for the parameter tns:ID.
		assertEquals("1", run("sbodemo", ctx -> provider.queryResource(Map.of(id, "manager"))));
		// a provider's first call may be queryResourceObject: it loads the company too
		B1UserResourceProvider fresh = new B1UserResourceProvider(config);
		assertEquals(List.of(2), run(COMPANY, ctx -> fresh.queryResourceObject(Map.of(id, "alice")).stream()
			.map(u -> u.getInternalKey()).collect(Collectors.toList())));
		// An unknown user gives an empty list rather than an error.
		assertEquals(List.of(), run(COMPANY, ctx -> fresh.queryResourceObject(Map.of(id, "nobody"))));
	}

	@Test
	void engineInfoIsInsertedSelectedAndUpdated() throws Exception {
		usePath(PathKind.HANA);
		DateTime start = new DateTime(2024, 1, 2, 10, 0, 0);
		// A null company makes run work on the common database, where the engine info row lives.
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
			// the session's identity cache gives the instance it holds
			assertSame(info, ctx.getDefaultPersistentSession().select(EngineInfoEntity.class, new LinkedList<>()).get(0));
			// NextUpdate is cleared and written back, so its column reads null.
			info.setNextUpdate(null);
			ctx.getDefaultPersistentSession().update(info);
			return info;
		});
		assertEquals(start, read.getStartTime());
		assertEquals(List.of("host:1|901000|42|2024-01-02 10:00:00|null|SBODEMO;"),
			sql(null, "SELECT EngineAddr, EngineVer, HashCode, StartTime, NextUpdate, EngCmpnys FROM SBOCommon.SWEI"));
		// a time written with a fraction of a second reads back with it
		sql(COMMON, "UPDATE SWEI SET StartTime = '2024-01-02 10:00:07.25'");
		// The start time is set to 7.25 s past the start directly in SWEI, and it reads back as
		// the start plus 7250 ms.
		assertEquals(start.plusMillis(7250), run(null, ctx -> ctx.getDefaultPersistentSession()
			.select(EngineInfoEntity.class, new LinkedList<>()).get(0)).getStartTime());
	}

	/**
	 * Every statement the JDBC paths open on their connection is closed once its work is done,
	 * also when a write finds no row.
	 */
	@ParameterizedTest
	@EnumSource(names = { "HANA", "SQL_SERVER" })
	void theJdbcPathsCloseTheirStatements(PathKind path) throws Exception {
		usePath(path);
		List<Statement> opened = new ArrayList<>();
		// Fetches the factory's live connection through getDbConnection, then replaces its private
		// conn field with a proxy that records every Statement the connection creates.
		Connection real = (Connection) factory.getClass().getMethod("getDbConnection").invoke(factory);
		java.lang.reflect.Field conn = factory.getClass().getDeclaredField("conn");
		conn.setAccessible(true);
		conn.set(factory, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class }, (p, m, args) -> {
			// Each call is forwarded to the real connection; only results that are Statements are
			// recorded.
			Object result = m.invoke(real, args);
			if (result instanceof Statement stmt) {
				opened.add(stmt);
			}
			return result;
		}));
		run(COMPANY, ctx -> {
			PersistentSession session = ctx.getDefaultPersistentSession();
			TaskEntity task = task("51");
			session.insert(task);
			// Looking up a workflow instance that does not exist gives null.
			assertEquals(null, ctx.getB1WFObjectManager().findB1WorkflowInstance(ctx, COMPANY, "51"));
			session.select(EngineInfoEntity.class, new LinkedList<>());
			assertEquals(1L, session.doQuery(null, "SELECT COUNT(*) FROM \"SBODEMO\".\"OWTS\" WHERE \"Id\" = '51'"));
			// A DELETE run through doQuery returns null, even when it matches no row.
			assertEquals(null, session.doQuery(null, "DELETE FROM \"SBODEMO\".\"OWFI\" WHERE \"WFInstID\" = 51"));
			session.delete(task);
			// Updating the task after its deletion finds no row and throws, and the statement it
			// opened must still be closed.
			assertThrows(RuntimeException.class, () -> session.update(task));
			return null;
		});
		// The calls above open eight statements in all, and each one must be closed.
		assertEquals(8, opened.size());
		for (Statement stmt : opened) {
			assertTrue(stmt.isClosed());
		}
	}

	@Test
	void idsComeFromSwidSeededFromStoredRowsAndStayUniqueAcrossNestedCommands() throws Exception {
		usePath(PathKind.HANA);
		// The highest stored message SequenceID is 57 in AWFQ, above 41 in SWFQ, so the first new
		// message id is 58.
		sql(COMMON, "INSERT INTO SWFQ (SequenceID) VALUES (41)");
		sql(COMMON, "INSERT INTO AWFQ (SequenceID, LogInst) VALUES (57, 1)");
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
			// The workflow instance has its own counter, which starts at 1.
			ctx.getDefaultPersistentSession().insert(instance);
			made.add(instance.getId());
			return made;
		});
		// Outside any command, the generator continues the same message counter and gives 60.
		ids.add(config.getIdGenerator().getNextId(B1MessageEntity.class));

		assertEquals(List.of("58", "59", "1", "60"), ids);
		assertEquals(List.of("41", "58", "59"), sql(null, "SELECT SequenceID FROM SBOCommon.SWFQ ORDER BY SequenceID"));
		assertEquals("1", run(COMPANY, ctx -> ctx.getB1WFObjectManager().findB1WorkflowInstance(ctx, COMPANY, "1")).getId());
		// SWID keeps the last value handed out for each entity class.
		assertEquals(List.of(B1MessageEntity.class.getName() + "|60", B1WorkflowInstanceEntity.class.getName() + "|1"),
			sql(null, "SELECT Name, \"Value\" FROM SBOCommon.SWID ORDER BY Name"));
	}

	@Test
	void unfinishedTimerJobsAreFoundThroughTheJoinWithTheirTimers() throws Exception {
		usePath(PathKind.HANA);
		Calendar later = Calendar.getInstance();
		later.add(Calendar.HOUR, 1);
		Calendar earlier = Calendar.getInstance();
		earlier.add(Calendar.HOUR, -1);
		run(COMPANY, ctx -> {
			PersistentSession session = ctx.getDefaultPersistentSession();
			// Timer 1 is active and timer 2 is inactive; the jobs below each differ from job a in
			// only one respect.
			session.insert(timer("1", true));
			session.insert(timer("2", false));
			session.insert(job("a", "1", later, TimerStatusEnum.Scheduled));
			session.insert(job("b", "2", later, TimerStatusEnum.Scheduled));
			session.insert(job("c", "1", earlier, TimerStatusEnum.Scheduled));
			session.insert(job("d", "1", later, TimerStatusEnum.Completed));
			return null;
		});
		// findAllUnfinishedTimerJobs looks through the companies the config serves, so the company
		// is added just for this call and removed again in finally.
		config.getCompanies().add(COMPANY);
		try {
			List<TimerJobEntity> jobs = TimerManager.getInstance().findAllUnfinishedTimerJobs();
			// Only job a qualifies: b differs from it only by its inactive timer, c only by its
			// earlier start time, and d only by its Completed status.
			assertEquals(List.of("a|1|" + COMPANY),
				jobs.stream().map(j -> j.getId() + "|" + j.getTimerEntityId() + "|" + j.getSchemaName()).collect(Collectors.toList()));
		} finally {
			config.getCompanies().remove(COMPANY);
		}
	}

	@Test
	void aTaskInputKeepsItsCommandThroughItsSerializedForm() {
		B1TaskInputInstance input = new B1TaskInputInstance();
		// The single letter B reads back as BasedOn after a round trip through the serialized
		// form.
		input.setProperty("command", "B");
		B1TaskInputInstance read = new B1TaskInputInstance();
		read.fromSerializedString(input.toSerializedString());
		assertEquals(B1TaskInputCommandTypeEnum.BasedOn, read.getCommand());
	}

	/**
	 * Builds a task bound to the test company's schema and named after its id, for example Review
	 * 21.
	 */
	private static TaskEntity task(String id) {
		TaskEntity task = new TaskEntity();
		task.setId(id);
		task.setSchemaName(COMPANY);
		task.setName("Review " + id);
		return task;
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
}
