package sap.b1workflow.engine.persistence.session.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sap.b1wf.engine.command.CommandBase;
import com.sap.b1wf.interop.diapi.Company;
import com.sap.db.jdbc.Driver;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.entity.bpmn.B1WorkListProcessor;
import sap.b1workflow.engine.entity.bpmn.B1WorklistEntity;
import sap.b1workflow.engine.entity.bpmn.TaskEntity;
import sap.b1workflow.engine.enumeration.DatabaseTypeEnum;
import sap.b1workflow.engine.persistence.PersistentSession;
import sap.b1workflow.engine.resource.b1.B1UserResourceProvider;
import sap.b1workflow.engine.resource.b1.ResourceParameterBinding;

/**
 * The ERP data-interface path (DiSessionFactory over the stand-in Company) and the SQL Server path
 * (SqlServerDbSessionFactory over the stand-in driver, SQL Server dialect), on the stand-in
 * database, through the engine's command executor.
 */
class ErpAndSqlServerPathsTest {
	private static final String COMPANY = "SBODEMO";

	/**
	 * The persistent factory a test runs on, with the SQL dialect that goes with it.
	 */
	enum PathKind {
		DI(DatabaseTypeEnum.dst_HANADB), SQL_SERVER(DatabaseTypeEnum.dst_MSSQL2008);

		final DatabaseTypeEnum type;

		PathKind(DatabaseTypeEnum type) {
			this.type = type;
		}
	}

	/**
	 * Lets the test close the connection the company opened.
	 */
	static class ClosableCompany extends Company {
		ClosableCompany() {
			super("dst_HANADB", "localhost:30015", "SYSTEM", "secret", COMPANY, "manager", "secret");
		}

		void close() throws SQLException {
			if (null != connection) {
				connection.close();
			}
		}
	}

	@TempDir
	static Path dir;
	private static String savedDb;
	private static DatabaseTypeEnum savedType;
	private static final WorkflowEngineConfig config = WorkflowEngineConfig.getDefaultInstance();
	private static final ClosableCompany company = new ClosableCompany();
	private static SqlServerDbSessionFactory sqlServerFactory;

	@BeforeAll
	static void useOwnDatabase() {
		savedDb = System.setProperty("b1wf.db", dir.resolve("standin").toString());
		savedType = WorkflowEngineConfig.getDatabaseType();
		DiSessionFactory.registerDiCompany(company);
		SqlServerDbSessionFactory.setConnectionParameter("localhost", COMPANY, "sa", "secret");
	}

	@AfterAll
	static void restore() throws SQLException {
		usePath(null);
		DiSessionFactory.namedCompanyMap.remove(COMPANY);
		company.close();
		WorkflowEngineConfig.setDatabaseType(savedType);
		if (null == savedDb) {
			System.clearProperty("b1wf.db");
		} else {
			System.setProperty("b1wf.db", savedDb);
		}
	}

	private static void usePath(PathKind path) {
		if (null != sqlServerFactory) {
			sqlServerFactory.closeDbConnection();
			sqlServerFactory = null;
		}
		config.getCompanies().clear();
		config.setSessionFactories(null);
		config.setPersistentSessionFactory(null);
		if (null == path) {
			return;
		}
		WorkflowEngineConfig.setDatabaseType(path.type);
		if (path == PathKind.DI) {
			config.setPersistentSessionFactory(new DiSessionFactory());
		} else {
			config.setPersistentSessionFactory(sqlServerFactory = new SqlServerDbSessionFactory());
		}
		config.buildProcessEngine();
		config.getMessageDispatches().clear();
	}

	@ParameterizedTest
	@EnumSource(PathKind.class)
	void worklistAndItsChildRowsRoundTripAndDeletedTasksGoToTheHistory(PathKind path) throws Exception {
		usePath(path);
		exec("DELETE FROM OWLS", "DELETE FROM WLS1", "DELETE FROM AWTS");
		run(COMPANY, ctx -> {
			B1WorklistEntity worklist = new B1WorklistEntity();
			worklist.setTaskId("7");
			worklist.setWorkflowInstanceId("3");
			worklist.setTaskName("Approve");
			worklist.getPotentialOwners().add(new B1WorkListProcessor(worklist, 1, "manager", "$manager"));
			ctx.getDefaultPersistentSession().insert(worklist);
			return null;
		});
		String found = run(COMPANY, ctx -> {
			B1WorklistEntity worklist = ctx.getB1WFObjectManager().findB1WorklistEntity(ctx, COMPANY, "7");
			String read = worklist.getTaskId() + "|" + worklist.getWorkflowInstanceId() + "|" + worklist.getTaskName() + "|"
				+ worklist.getPotentialOwners().stream().map(B1WorkListProcessor::getCandidate).collect(Collectors.toList());
			worklist.setTaskName("Approved");
			worklist.getPotentialOwners().get(0).setCandidate("boss");
			ctx.getDefaultPersistentSession().update(worklist);
			return read;
		});
		assertEquals("7|3|Approve|[manager]", found);
		assertEquals(List.of("7|3|Approved"), rows("SELECT TaskID, WFInstID, TaskName FROM SBODEMO.OWLS"));
		assertEquals(List.of("7|1|boss"), rows("SELECT TaskID, LineID, Candidate FROM SBODEMO.WLS1"));

		run(COMPANY, ctx -> {
			PersistentSession session = ctx.getDefaultPersistentSession();
			session.delete(ctx.getB1WFObjectManager().findB1WorklistEntity(ctx, COMPANY, "7"));
			for (String id : List.of("21", "22")) {
				session.insert(task(id));
				session.delete(task(id));
			}
			return null;
		});
		assertEquals(List.of(), rows("SELECT TaskID FROM SBODEMO.OWLS UNION ALL SELECT Id FROM SBODEMO.OWTS"));
		assertEquals(List.of("21|Review 21|1", "22|Review 22|2"), rows("SELECT Id, Name, LogInst FROM SBODEMO.AWTS ORDER BY LogInst"));
	}

	@Test
	void aRolledBackDiTransactionLeavesNoRow() throws Exception {
		usePath(PathKind.DI);
		Object seenInside = run(COMPANY, ctx -> {
			PersistentSession session = ctx.getDefaultPersistentSession();
			session.startTransaction();
			session.insert(task("31"));
			Object seen = session.doQuery(COMPANY, "SELECT COUNT(*) FROM \"SBODEMO\".\"OWTS\" WHERE \"Id\" = '31'");
			session.rollbackTransaction();
			return seen;
		});
		assertEquals("1", seenInside);
		assertEquals(List.of(), rows("SELECT Id FROM SBODEMO.OWTS WHERE Id = '31'"));
	}

	@Test
	void theUserProviderListsTheCompanyUsersAndFindsThemUnderAnyCaseOfItsName() throws Exception {
		usePath(PathKind.DI);
		exec("INSERT INTO OUSR (USERID, USER_CODE) VALUES (1, 'manager'), (2, 'alice')");
		B1UserResourceProvider provider = new B1UserResourceProvider(config);
		List<String> users = run(COMPANY, ctx -> provider.getResource().stream()
			.map(u -> u.getInternalKey() + "|" + u.getUserName()).collect(Collectors.toList()));
		assertEquals(List.of("2|alice", "1|manager"), users);

		ResourceParameterBinding id = new ResourceParameterBinding();
		id.setParameterRef("tns:ID");
		assertEquals("1", run("sbodemo", ctx -> provider.queryResource(Map.of(id, "manager"))));
	}

	private static TaskEntity task(String id) {
		TaskEntity task = new TaskEntity();
		task.setId(id);
		task.setSchemaName(COMPANY);
		task.setName("Review " + id);
		return task;
	}

	private static <T> T run(String companyName, Function<CommandContext, T> body) {
		return config.getCommandExecutor().execute(new CommandBase<T>(companyName) {
			@Override
			public T execute(CommandContext commandContext) {
				return body.apply(commandContext);
			}
		});
	}

	private static void exec(String... sqls) throws SQLException {
		try (Connection c = Driver.connectStandIn(COMPANY); Statement s = c.createStatement()) {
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
		System.out.println(WorkflowEngineConfig.getDatabaseType() + ": " + sql + " -> " + rows);
		return rows;
	}
}
