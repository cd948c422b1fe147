package sap.b1workflow.engine;

import com.sap.b1wf.engine.command.CommandBase;
import com.sap.b1wf.interop.diapi.Company;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.Function;

import sap.b1workflow.engine.command.StartProcessInstanceCmdBaseOnB1Message;
import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.entity.B1MessageEntity;
import sap.b1workflow.engine.entity.bpmn.ExecutionEntity;
import sap.b1workflow.engine.msg.b1.B1MessageParam;
import sap.b1workflow.engine.persistence.session.factory.DiSessionFactory;

/**
 * What the engine test classes share: a class's own stand-in database and the shared config
 * cleared around it, reads and writes on the stand-in database, commands, and the rows and
 * messages the ERP writes.
 */
public final class EngineTestSupport {
	public static final String COMMON = "SBOCommon";

	private static String previousDb;
	private static int sequence = 0;

	private EngineTestSupport() {
	}

	/**
	 * Points the stand-in database at a file of its own, named after the class's temporary
	 * directory but outside it (the open database's lock file watchdog writes its lock file again
	 * while JUnit deletes the directory), starts the message sequence again and clears the shared
	 * config.
	 */
	public static WorkflowEngineConfig useDatabase(Path dir) {
		previousDb = System.setProperty("b1wf.db", Path.of("target", "standin", dir.getFileName().toString(), "db").toAbsolutePath().toString());
		sequence = 0;
		return reset();
	}

	/**
	 * useDatabase, then the company served by the config and registered as a DI company; the engine is not built yet.
	 */
	public static WorkflowEngineConfig useCompany(Path dir, String company) {
		WorkflowEngineConfig config = useDatabase(dir);
		config.getCompanies().add(company);
		DiSessionFactory.registerDiCompany(new Company("dst_HANADB", "", "", "", company, "manager", ""));
		return config;
	}

	/**
	 * Clears the shared config and gives the database property back.
	 */
	public static void restore() {
		reset();
		if (null == previousDb)
			System.clearProperty("b1wf.db");
		else
			System.setProperty("b1wf.db", previousDb);
	}

	/**
	 * The shared config without companies, session factories or message dispatches, and no DI company registered.
	 */
	public static WorkflowEngineConfig reset() {
		WorkflowEngineConfig config = WorkflowEngineConfig.getDefaultInstance();
		config.getCompanies().clear();
		config.setSessionFactories(null);
		if (null != config.getMessageDispatches())
			config.getMessageDispatches().clear();
		new DiSessionFactory() {
			{
				namedCompanyMap.clear();
			}
		};
		return config;
	}

	/**
	 * The rows of a statement in the given schema (none for an update), each as its columns' text joined by '|'.
	 */
	public static List<String> sql(String schema, String sql, Object... args) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Connection c = com.sap.db.jdbc.Driver.connectStandIn(schema); PreparedStatement stmt = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++)
				stmt.setObject(i + 1, args[i]);
			if (stmt.execute()) {
				try (ResultSet rs = stmt.getResultSet()) {
					while (rs.next()) {
						StringJoiner row = new StringJoiner("|");
						for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
							row.add(rs.getString(i));
						rows.add(row.toString());
					}
				}
			}
		}
		return rows;
	}

	/**
	 * Waits up to the given seconds for the query to give a row; gives its text.
	 */
	public static String awaitRow(int seconds, String schema, String query, Object... args) throws Exception {
		for (int i = 0; i < seconds * 10; i++) {
			List<String> rows = sql(schema, query, args);
			if (!rows.isEmpty())
				return rows.get(0);
			Thread.sleep(100);
		}
		throw new AssertionError("no row: " + query);
	}

	public static <T> CommandBase<T> command(String company, Function<CommandContext, T> body) {
		return new CommandBase<T>(company) {
			@Override
			public T execute(CommandContext commandContext) {
				return body.apply(commandContext);
			}
		};
	}

	/**
	 * Runs the body as a command for the company through the shared config.
	 */
	public static <T> T run(String company, Function<CommandContext, T> body) {
		return WorkflowEngineConfig.getDefaultInstance().getCommandExecutor().execute(command(company, body));
	}

	public static byte[] bytes(String resource) throws Exception {
		return EngineTestSupport.class.getResourceAsStream(resource).readAllBytes();
	}

	/**
	 * Deploys the sample with the given text replacements (pairs) through the shared config and
	 * returns the id of its process definition.
	 */
	public static String deploy(String deploymentId, String sample, String... replacements) throws Exception {
		String bpmn = new String(bytes("/samples/" + sample), StandardCharsets.UTF_8);
		for (int i = 0; i < replacements.length; i += 2)
			bpmn = bpmn.replace(replacements[i], replacements[i + 1]);
		WorkflowEngineConfig.getDefaultInstance().getDeploymentService().createDeployment(deploymentId)
				.addResource(sample, bpmn.getBytes(StandardCharsets.UTF_8)).deploy();
		return sql(COMMON, "SELECT \"ProcDefID\" FROM SWPD WHERE \"DeploymtID\" = ?", deploymentId).get(0);
	}

	/**
	 * As the ERP does: the BPMN in SWRS (Bytes as Base64 text), the definition in SWPD and the
	 * template in the company's OWMG, one id for all three.
	 */
	public static void template(String company, int id, String name, byte[] bpmn, String procType, String status) throws Exception {
		sql(COMMON, "INSERT INTO SWRS (\"ResourceID\", \"Name\", \"Bytes\", \"DeploymtID\", \"Version\") VALUES (?, ?, ?, 'erp', '1')",
				id, name, Base64.getEncoder().encodeToString(bpmn));
		sql(COMMON, "INSERT INTO SWPD (\"ProcDefID\", \"Name\", \"ResourceID\", \"Version\", \"DeploymtID\", \"ProcType\", \"Status\") "
				+ "VALUES (?, ?, ?, '1', 'erp', ?, ?)", "" + id, name, id, procType, status);
		sql(company, "INSERT INTO OWMG (\"ID\", \"TemplateID\", \"Name\", \"Status\") VALUES (?, ?, ?, ?)", id, "" + id, name, status);
	}

	/**
	 * As the ERP does: an OWFI row, then the start message with its trigger parameters (pairs).
	 */
	public static ExecutionEntity start(String company, String procDefId, int wfInstId, String... params) throws Exception {
		sql(company, "INSERT INTO OWFI (\"WFInstID\", \"Status\", \"TemplateID\") VALUES (?, 'G', ?)", wfInstId, procDefId);
		B1MessageEntity msg = new B1MessageEntity();
		msg.setSourceDB(company);
		msg.setFieldValue(String.valueOf(wfInstId));
		List<B1MessageParam> trigParams = new ArrayList<B1MessageParam>();
		for (int i = 0; i < params.length; i += 2)
			trigParams.add(new B1MessageParam(params[i], params[i + 1]));
		return (ExecutionEntity) WorkflowEngineConfig.getDefaultInstance().getCommandExecutor()
				.execute(new StartProcessInstanceCmdBaseOnB1Message(null, procDefId, trigParams, msg));
	}

	/**
	 * As the ERP queues a message for the company: an SWFQ row.
	 */
	public static void queue(int seq, String company, String trigger, String fieldValue, String taskId, String user, String params)
			throws Exception {
		sql(COMMON, "INSERT INTO SWFQ (\"SequenceID\", \"SourceDB\", \"FieldValue\", \"TaskID\", \"UserID\", \"TrigEvntID\", \"TrigParams\") "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?)", seq, company, fieldValue, taskId, user, trigger, params);
	}

	/**
	 * Waits up to the given seconds for the history row of the message; gives its "IsSuccess|ResultMemo".
	 */
	public static String history(int seq, int seconds) throws Exception {
		return awaitRow(seconds, COMMON, "SELECT \"IsSuccess\" || '|' || COALESCE(\"ResultMemo\", 'null') FROM AWFQ WHERE \"SequenceID\" = ?", seq);
	}

	/**
	 * Queues the next message of the sequence and waits up to the given seconds for its history.
	 */
	public static String send(int seconds, String company, String trigger, String fieldValue, String taskId, String user, String params)
			throws Exception {
		int seq = ++sequence;
		queue(seq, company, trigger, fieldValue, taskId, user, params);
		return history(seq, seconds);
	}
}
