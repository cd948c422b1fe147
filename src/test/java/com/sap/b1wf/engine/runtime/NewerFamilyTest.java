package com.sap.b1wf.engine.runtime;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sap.b1wf.engine.bpmn.AbstractExecution;
import com.sap.b1wf.engine.command.CommandBase;
import com.sap.b1wf.engine.core.bpmn.activities.Task;
import com.sap.b1wf.engine.core.bpmn.enumeration.TaskPriority;
import com.sap.b1wf.engine.core.common.FSequenceFlow;
import com.sap.b1wf.engine.core.gateways.FParallelGateway;
import com.sap.b1wf.engine.core.humaninteraction.FManualTask;
import com.sap.b1wf.engine.core.humaninteraction.FUserTask;
import com.sap.b1wf.engine.core.process.FProcess;
import com.sap.b1wf.engine.entity.bpmn.DeploymentEntity;
import com.sap.b1wf.engine.entity.bpmn.ResourceEntity;
import com.sap.b1wf.engine.runtime.manager.EntityManager;
import com.sap.b1wf.interop.diapi.Company;
import com.sap.b1wf.refactory.Refactory;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sap.b1workflow.engine.command.StartProcessInstanceCmdBaseOnB1Message;
import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.entity.B1MessageEntity;
import sap.b1workflow.engine.entity.bpmn.ExecutionEntity;
import sap.b1workflow.engine.enumeration.ProcessDefinitionTypeEnum;
import sap.b1workflow.engine.msg.b1.B1MessageParam;
import sap.b1workflow.engine.persistence.session.factory.DiSessionFactory;

/**
 * Step 10, the newer code family: its deployer and parser over an SWRS row holding the sample
 * BPMN, the entity manager's query by example, and the conversion of a running execution.
 */
class NewerFamilyTest {
	static final String COMPANY = "NEWERCO";

	@TempDir
	static Path dir;
	static String previousDb;
	static WorkflowEngineConfig config;
	static byte[] bpmn;

	@BeforeAll
	static void buildEngine() throws Exception {
		previousDb = System.setProperty("b1wf.db", dir.resolve("db").toString());
		config = WorkflowEngineConfig.getDefaultInstance();
		resetConfig();
		config.getCompanies().add(COMPANY);
		DiSessionFactory.registerDiCompany(new Company("dst_HANADB", "", "", "", COMPANY, "manager", ""));
		config.buildProcessEngine();
		bpmn = NewerFamilyTest.class.getResourceAsStream("/samples/order-approval.bpmn").readAllBytes();
	}

	@AfterAll
	static void restoreConfig() {
		resetConfig();
		if (null == previousDb)
			System.clearProperty("b1wf.db");
		else
			System.setProperty("b1wf.db", previousDb);
	}

	static void resetConfig() {
		config.getCompanies().clear();
		config.setSessionFactories(null);
		new DiSessionFactory() {
			{
				namedCompanyMap.clear();
			}
		};
	}

	@Test
	void deployFillsTheNewerDefinitionFromTheResourceOfItsDeployment() throws Exception {
		insertResource("701", "newer");
		DeploymentEntity deployment = new DeploymentEntity();
		deployment.setId("newer");
		FProcess process = new FProcess();
		process.setId("701");
		inCommand(() -> {
			new BpmnDeployer().deploy(deployment, process, new HashMap<Long, com.sap.b1wf.engine.entity.bpmn.ProcessDefinitionEntity>());
			return null;
		});

		assertEquals("Order approval", process.getName());
		assertEquals(ProcessDefinitionTypeEnum.ManualStart, process.getType());
		assertEquals(21, process.getFlowElements().size());
		Task approve = assertInstanceOf(FUserTask.class, process.getFlowNode("approve"));
		assertEquals(TaskPriority.High, approve.getPriority());
		assertEquals(48L, approve.getDueHours());
		assertInstanceOf(FManualTask.class, process.getFlowNode("pick"));
		assertInstanceOf(FParallelGateway.class, process.getFlowNode("join"));
		assertInstanceOf(FSequenceFlow.class, process.getSequenceFlow("toShip"));
		assertNull(process.getFlowNode("toShip"));
	}

	@Test
	void findAFindsAResourceByItsDeploymentId() throws Exception {
		insertResource("702", "other");
		insertResource("703", "wanted");
		ResourceEntity probe = new ResourceEntity();
		probe.setDeploymentId("wanted");
		ResourceEntity found = inCommand(() -> new EntityManager().findA(probe));
		assertEquals("703", found.getId());
		assertArrayEquals(bpmn, found.getBytes());
		probe.setDeploymentId("none");
		assertNull(inCommand(() -> new EntityManager().findA(probe)));
	}

	@Test
	void refactoryConvertsARunningInstancesExecution() throws Exception {
		config.getDeploymentService().createDeployment("running").addResource("order-approval.bpmn", bpmn).deploy();
		String procDefId = column("SELECT \"ProcDefID\" FROM \"SBOCommon\".\"SWPD\" WHERE \"DeploymtID\" = 'running'").get(0);
		column("INSERT INTO OWFI (\"WFInstID\", \"Status\", \"TemplateID\") VALUES (1, 'G', ?)", procDefId);
		B1MessageEntity msg = new B1MessageEntity();
		msg.setSourceDB(COMPANY);
		msg.setFieldValue("1");
		ExecutionEntity pi = (ExecutionEntity) config.getCommandExecutor().execute(new StartProcessInstanceCmdBaseOnB1Message(
				null, procDefId, List.of(new B1MessageParam("DocEntry", "42")), msg));

		AbstractExecution execution = Refactory.old_ExecutionEntityToExecution(pi);
		com.sap.b1wf.engine.entity.bpmn.ExecutionEntity entity = execution.getExecutionEntity();
		assertEquals(Long.valueOf(pi.getId()), entity.getId());
		assertEquals(entity.getId(), entity.getProcInstId());
		assertEquals(0L, entity.getParentId());
		assertEquals(Long.valueOf(procDefId), entity.getProcessDefinitionId());
		assertEquals("approve", entity.getActId());
		assertEquals(true, entity.isActive());

		// the process execution is read back from OWEX through the newer mapping
		com.sap.b1wf.engine.entity.bpmn.ExecutionEntity row = inCommand(() -> execution.getProcessExecution()).getExecutionEntity();
		assertEquals(entity.getId(), row.getId());
		assertEquals("approve", row.getActId());
		assertEquals(true, row.isActive());
	}

	static <T> T inCommand(Supplier<T> body) {
		return config.getCommandExecutor().execute(new CommandBase<T>(COMPANY) {
			@Override
			public T execute(CommandContext commandContext) {
				return body.get();
			}
		});
	}

	/**
	 * As the ERP stores a template: the BPMN in SWRS, Bytes as Base64 text.
	 */
	static void insertResource(String id, String deploymentId) throws Exception {
		try (Connection c = com.sap.db.jdbc.Driver.connectStandIn(WorkflowEngineConfig.getCommonDbName());
				PreparedStatement stmt = c.prepareStatement("INSERT INTO \"SWRS\" (\"ResourceID\", \"Name\", \"Bytes\", "
						+ "\"DeploymtID\", \"Version\") VALUES (?, 'order-approval.bpmn', ?, ?, '1')")) {
			stmt.setString(1, id);
			stmt.setString(2, Base64.getEncoder().encodeToString(bpmn));
			stmt.setString(3, deploymentId);
			stmt.executeUpdate();
		}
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
