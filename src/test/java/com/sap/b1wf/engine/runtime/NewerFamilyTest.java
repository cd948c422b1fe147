/*
 * Checks that the com.sap.b1wf code reads the sample BPMN the way the ERP stores it. BpmnDeployer
 * fills an FProcess from the SWRS row of its deployment. EntityManager.findA returns the SWRS row
 * that matches a probe entity. Refactory converts an execution started by the sap.b1workflow
 * engine. The engine is built once for NEWERCO on a database of its own, and bpmn is loaded once,
 * before any test. Each test writes its own resource ids (701, 702, 703), so rows left by one test
 * do not match the probes of another.
 */
package com.sap.b1wf.engine.runtime;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static sap.b1workflow.engine.EngineTestSupport.COMMON;
import static sap.b1workflow.engine.EngineTestSupport.deploy;
import static sap.b1workflow.engine.EngineTestSupport.run;
import static sap.b1workflow.engine.EngineTestSupport.sql;
import static sap.b1workflow.engine.EngineTestSupport.start;

import com.sap.b1wf.engine.bpmn.AbstractExecution;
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
import com.sap.b1wf.refactory.Refactory;

import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sap.b1workflow.engine.EngineTestSupport;
import sap.b1workflow.engine.entity.bpmn.ExecutionEntity;
import sap.b1workflow.engine.enumeration.ProcessDefinitionTypeEnum;

/**
 * The newer code family: its deployer and parser over an SWRS row holding the sample
 * BPMN, the entity manager's query by example, and the conversion of a running execution.
 */
class NewerFamilyTest {
	/**
	 * Each run call executes its command under this company, while insertResource writes its rows
	 * into the COMMON schema.
	 */
	static final String COMPANY = "NEWERCO";

	/**
	 * The field is static, so JUnit gives the whole class one directory, and useCompany names the
	 * class's database after it.
	 */
	@TempDir
	static Path dir;
	/**
	 * Raw bytes of the sample. insertResource stores them Base64-encoded, and the findA test
	 * compares what it reads back against them.
	 */
	static byte[] bpmn;

	@BeforeAll
	static void buildEngine() throws Exception {
		// useCompany adds and registers the company before the engine is built, so the built
		// engine serves NEWERCO.
		EngineTestSupport.useCompany(dir, COMPANY).buildProcessEngine();
		bpmn = EngineTestSupport.bytes("/samples/order-approval.bpmn");
	}

	@AfterAll
	static void restoreConfig() {
		EngineTestSupport.restore();
	}

	@Test
	void deployFillsTheNewerDefinitionFromTheResourceOfItsDeployment() throws Exception {
		// The resource id 701 and the deployment id "newer" match the ids set on the process and
		// the deployment below, so the deployer finds this row.
		insertResource("701", "newer");
		DeploymentEntity deployment = new DeploymentEntity();
		deployment.setId("newer");
		FProcess process = new FProcess();
		process.setId("701");
		// deploy runs inside a command for COMPANY, which gives it a command context for its
		// database reads.
		run(COMPANY, ctx -> {
			new BpmnDeployer().deploy(deployment, process, new HashMap<Long, com.sap.b1wf.engine.entity.bpmn.ProcessDefinitionEntity>());
			return null;
		});

		assertEquals("Order approval", process.getName());
		assertEquals(ProcessDefinitionTypeEnum.ManualStart, process.getType());
		// The flow-node lookup returns null for "toShip" while getSequenceFlow finds it, so nodes
		// and sequence flows are looked up separately.
		assertEquals(21, process.getFlowElements().size());
		Task approve = assertInstanceOf(FUserTask.class, process.getFlowNode("approve"));
		assertEquals(TaskPriority.High, approve.getPriority());
		assertEquals(48L, approve.getDueHours());
		assertInstanceOf(FManualTask.class, process.getFlowNode("pick"));
		assertInstanceOf(FParallelGateway.class, process.getFlowNode("join"));
		assertInstanceOf(FSequenceFlow.class, process.getSequenceFlow("toShip"));
		assertNull(process.getFlowNode("toShip"));

		// a deployment without a resource fails instead of leaving the definition unparsed
		deployment.setId("none");
		// The same DeploymentEntity is reused with the id "none", which no SWRS row carries, so
		// deploy finds no resource and throws.
		assertThrows(RuntimeException.class, () -> run(COMPANY, ctx -> {
			new BpmnDeployer().deploy(deployment, new FProcess(), new HashMap<Long, com.sap.b1wf.engine.entity.bpmn.ProcessDefinitionEntity>());
			return null;
		}));
	}

	@Test
	void findAFindsAResourceByItsDeploymentId() throws Exception {
		// Two rows with different deployment ids ensure that findA selects by deploymentId and
		// does not just return the first row.
		insertResource("702", "other");
		insertResource("703", "wanted");
		ResourceEntity probe = new ResourceEntity();
		probe.setDeploymentId("wanted");
		ResourceEntity found = run(COMPANY, ctx -> new EntityManager().findA(probe));
		assertEquals("703", found.getId());
		// The row holds Base64 text, yet getBytes equals the raw sample, so the bytes come back
		// decoded.
		assertArrayEquals(bpmn, found.getBytes());
		probe.setDeploymentId("none");
		// When no row matches the probe, findA returns null instead of throwing.
		assertNull(run(COMPANY, ctx -> new EntityManager().findA(probe)));
	}

	@Test
	void refactoryConvertsARunningInstancesExecution() throws Exception {
		String procDefId = deploy("running", "order-approval.bpmn");
		// Starts workflow instance 1 with the trigger parameter DocEntry=42 through the
		// sap.b1workflow command.
		ExecutionEntity pi = start(COMPANY, procDefId, 1, "DocEntry", "42");

		// The conversion runs outside any command, on the entity returned by start.
		AbstractExecution execution = Refactory.old_ExecutionEntityToExecution(pi);
		com.sap.b1wf.engine.entity.bpmn.ExecutionEntity entity = execution.getExecutionEntity();
		// The old entity's id is text and the new one is a Long, so the test compares the parsed
		// value.
		assertEquals(Long.valueOf(pi.getId()), entity.getId());
		// A root process execution: its process instance id equals its own id and its parent id is
		// 0.
		assertEquals(entity.getId(), entity.getProcInstId());
		assertEquals(0L, entity.getParentId());
		assertEquals(Long.valueOf(procDefId), entity.getProcessDefinitionId());
		// After start, the instance waits at the user task "approve".
		assertEquals("approve", entity.getActId());
		assertEquals(true, entity.isActive());

		// the process execution is read back from OWEX through the newer mapping
		com.sap.b1wf.engine.entity.bpmn.ExecutionEntity row = run(COMPANY, ctx -> execution.getProcessExecution()).getExecutionEntity();
		assertEquals(entity.getId(), row.getId());
		assertEquals("approve", row.getActId());
		assertEquals(true, row.isActive());
	}

	/**
	 * As the ERP stores a template: the BPMN in SWRS, Bytes as Base64 text.
	 */
	static void insertResource(String id, String deploymentId) throws Exception {
		// The Bytes column takes Base64 text. The name and version are fixed, and only the id and
		// deployment id vary per test.
		sql(COMMON, "INSERT INTO \"SWRS\" (\"ResourceID\", \"Name\", \"Bytes\", \"DeploymtID\", \"Version\") "
				+ "VALUES (?, 'order-approval.bpmn', ?, ?, '1')", id, Base64.getEncoder().encodeToString(bpmn), deploymentId);
	}
}
