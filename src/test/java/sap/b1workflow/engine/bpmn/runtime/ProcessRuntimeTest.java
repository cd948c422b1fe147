package sap.b1workflow.engine.bpmn.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sap.b1wf.interop.diapi.Company;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sap.b1workflow.engine.TaskService;
import sap.b1workflow.engine.WorkflowEngine;
import sap.b1workflow.engine.bpmn.data.DictionaryDataObjectInstance;
import sap.b1workflow.engine.command.ExecuteJobCmd;
import sap.b1workflow.engine.command.StartProcessInstanceCmdBaseOnB1Message;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.entity.B1MessageEntity;
import sap.b1workflow.engine.entity.bpmn.ExecutionEntity;
import sap.b1workflow.engine.msg.b1.B1MessageParam;
import sap.b1workflow.engine.persistence.session.factory.DiSessionFactory;

/**
 * Step 5, the process runtime: the sample order approval (its script made to set order.Ship from
 * order.Total) started from an ERP start message, its tasks completed through the task service,
 * rows read back from the stand-in database.
 */
class ProcessRuntimeTest {
	static final String COMPANY = "SBODEMO";
	static final String SCRIPT = "order.putItem('Ship', order.getItem('Total') > 100 ? 'Y' : 'N');";

	@TempDir
	static Path dir;
	static String previousDb;
	static WorkflowEngine engine;

	@BeforeAll
	static void buildEngine() {
		previousDb = System.setProperty("b1wf.db", dir.resolve("db").toString());
		WorkflowEngineConfig config = WorkflowEngineConfig.getDefaultInstance();
		resetConfig(config);
		config.getCompanies().add(COMPANY);
		DiSessionFactory.registerDiCompany(new Company("dst_HANADB", "localhost:30015", "SYSTEM", "secret", COMPANY, "manager", "secret"));
		engine = config.buildProcessEngine();
	}

	@AfterAll
	static void restoreConfig() {
		resetConfig(WorkflowEngineConfig.getDefaultInstance());
		if (null == previousDb)
			System.clearProperty("b1wf.db");
		else
			System.setProperty("b1wf.db", previousDb);
	}

	static void resetConfig(WorkflowEngineConfig config) {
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
	void scriptUserTaskExclusiveAndParallelGatewaysManualTaskAndEnd() throws Exception {
		String procDefId = deploy("ship");
		ExecutionEntity pi = start(procDefId, 1, "DocEntry", "42", "Total", "250");

		assertEquals("Y", ((DictionaryDataObjectInstance) pi.getDataObject("order")).getItem("Ship"));
		assertEquals(List.of("approve"), column("SELECT \"ActId\" FROM OWEX WHERE \"ProcInstId\" = ?", pi.getId()));
		String approve = taskId(pi, "Approve order");
		assertEquals(List.of("manager"), column("SELECT \"Assignee\" FROM OWTS WHERE \"Id\" = ?", approve));
		assertEquals(List.of("W|1|U"), column("SELECT \"Status\" || '|' || \"WFInstID\" || '|' || \"TaskType\" FROM OWLS WHERE \"TaskID\" = ?", approve));
		assertEquals(List.of("manager"), column("SELECT \"Candidate\" FROM WLS1 WHERE \"TaskID\" = ?", approve));
		assertEquals(List.of("42"), column("SELECT \"ObjKey\" FROM WLS2 WHERE \"TaskID\" = ?", approve));
		assertEquals(List.of("approvalOut"), column("SELECT \"OutParamID\" FROM WLS4 WHERE \"TaskID\" = ?", approve));

		TaskService tasks = engine.getTaskService();
		assertThrows(RuntimeException.class, () -> tasks.complete("999999", COMPANY));
		tasks.complete(approve, COMPANY, List.of(new B1MessageParam("17", "42"), new B1MessageParam("User", "manager"),
				new B1MessageParam("Comment", "ok")));
		assertEquals(List.of("F|manager"), column("SELECT \"Status\" || '|' || \"Owner\" FROM OWLS WHERE \"TaskID\" = ?", approve));
		assertEquals(List.of("42"), column("SELECT \"ObjKey\" FROM WLS4 WHERE \"TaskID\" = ?", approve));
		assertEquals(List.of("ok"), column("SELECT \"Note\" FROM WLS3 WHERE \"TaskID\" = ?", approve));
		assertEquals(List.of("completed"), column("SELECT \"DelReason\" FROM AWTS WHERE \"Id\" = ?", approve));
		// forked: the instance waits at the fork, one path at the manual task, one at the join
		assertEquals(List.of("fork", "join", "pick"), column("SELECT \"ActId\" FROM OWEX WHERE \"ProcInstId\" = ? ORDER BY \"ActId\"", pi.getId()));

		tasks.complete(taskId(pi, "Pick the goods"), COMPANY);
		assertEquals(List.of(), column("SELECT \"Id\" FROM OWEX WHERE \"ProcInstId\" = ?", pi.getId()));
		assertEquals(List.of("F"), column("SELECT \"Status\" FROM OWFI WHERE \"WFInstID\" = 1"));
		assertNotNull(column("SELECT \"EndDate\" FROM OWFI WHERE \"WFInstID\" = 1").get(0));
	}

	@Test
	void asyncNodeContinuesByJobAndDefaultFlowEndsTheInstance() throws Exception {
		String procDefId = deploy("async", "<scriptTask id=\"prepare\"", "<scriptTask id=\"prepare\" b1:async=\"true\"");
		ExecutionEntity pi = start(procDefId, 2, "DocEntry", "7", "Total", "50");
		assertEquals(List.of("prepare"), column("SELECT \"ActId\" FROM OWEX WHERE \"ProcInstId\" = ?", pi.getId()));
		String job = column("SELECT \"Id\" FROM OWJB WHERE \"JobHdlType\" = 'async-continuation' AND \"JobHdlConf\" = ?", pi.getId()).get(0);

		WorkflowEngineConfig.getDefaultInstance().getCommandExecutor().execute(new ExecuteJobCmd(job, COMPANY));
		assertEquals(List.of("approve"), column("SELECT \"ActId\" FROM OWEX WHERE \"ProcInstId\" = ?", pi.getId()));

		// Ship is N and Cancel is N: the default flow ends the instance
		engine.getTaskService().complete(taskId(pi, "Approve order"), COMPANY);
		assertEquals(List.of(), column("SELECT \"Id\" FROM OWEX WHERE \"ProcInstId\" = ?", pi.getId()));
		assertEquals(List.of("F"), column("SELECT \"Status\" FROM OWFI WHERE \"WFInstID\" = 2"));
	}

	@Test
	void terminateEndEventEndsEveryBranch() throws Exception {
		// the notify path ends at the terminate end event while the pick path waits
		String procDefId = deploy("terminate", "sourceRef=\"notify\" targetRef=\"join\"", "sourceRef=\"notify\" targetRef=\"cancelled\"");
		ExecutionEntity pi = start(procDefId, 3, "DocEntry", "9", "Total", "500");
		engine.getTaskService().complete(taskId(pi, "Approve order"), COMPANY);

		assertEquals(List.of(), column("SELECT \"Id\" FROM OWEX WHERE \"ProcInstId\" = ?", pi.getId()));
		assertEquals(List.of("terminated"), column("SELECT \"DelReason\" FROM AWTS WHERE \"ProcInsId\" = ? AND \"Name\" = 'Pick the goods'", pi.getId()));
		// the waiting task's work list entry is terminated (keeping its id), the script task's stays completed
		assertEquals(List.of("F|Notify customer", "T|Pick the goods"), column("SELECT \"Status\" || '|' || \"TaskName\" FROM OWLS "
				+ "WHERE \"WFInstID\" = 3 AND \"TaskName\" IN ('Notify customer', 'Pick the goods') AND \"WorkListId\" IS NOT NULL ORDER BY 1"));
		assertEquals(List.of("F"), column("SELECT \"Status\" FROM OWFI WHERE \"WFInstID\" = 3"));
	}

	/**
	 * Deploys the sample with its first script replaced by SCRIPT and the given text replacements,
	 * and returns the id of its process definition.
	 */
	static String deploy(String deploymentId, String... replacements) throws Exception {
		String bpmn;
		try (InputStream in = ProcessRuntimeTest.class.getResourceAsStream("/samples/order-approval.bpmn")) {
			bpmn = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("var prepared = true;", SCRIPT);
		}
		for (int i = 0; i < replacements.length; i += 2)
			bpmn = bpmn.replace(replacements[i], replacements[i + 1]);
		engine.getDeploymentService().createDeployment(deploymentId)
				.addResource("order-approval.bpmn", bpmn.getBytes(StandardCharsets.UTF_8)).deploy();
		return column("SELECT \"ProcDefID\" FROM \"SBOCommon\".\"SWPD\" WHERE \"DeploymtID\" = ?", deploymentId).get(0);
	}

	/**
	 * As the ERP does: an OWFI row, then the start message with its trigger parameters.
	 */
	static ExecutionEntity start(String procDefId, int wfInstId, String... params) throws Exception {
		column("INSERT INTO OWFI (\"WFInstID\", \"Status\", \"TemplateID\") VALUES (?, 'G', ?)", wfInstId, procDefId);
		B1MessageEntity msg = new B1MessageEntity();
		msg.setSourceDB(COMPANY);
		msg.setFieldValue(String.valueOf(wfInstId));
		List<B1MessageParam> trigParams = new ArrayList<B1MessageParam>();
		for (int i = 0; i < params.length; i += 2)
			trigParams.add(new B1MessageParam(params[i], params[i + 1]));
		return (ExecutionEntity) WorkflowEngineConfig.getDefaultInstance().getCommandExecutor()
				.execute(new StartProcessInstanceCmdBaseOnB1Message(null, procDefId, trigParams, msg));
	}

	static String taskId(ExecutionEntity pi, String name) throws Exception {
		return column("SELECT \"Id\" FROM OWTS WHERE \"ProcInsId\" = ? AND \"Name\" = ?", pi.getId(), name).get(0);
	}

	/**
	 * The first column of the rows of a query in the company's schema (none for an update).
	 */
	static List<String> column(String sql, Object... args) throws Exception {
		List<String> values = new ArrayList<String>();
		try (Connection c = com.sap.db.jdbc.Driver.connectStandIn(COMPANY); PreparedStatement stmt = c.prepareStatement(sql)) {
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
