/*
 * Drives the sample order-approval process through a database-backed engine and checks the rows
 * each step leaves behind. The engine is built once before all tests on a HANA JDBC session
 * factory and torn down after them, so every test shares the engine and the company's tables. Each
 * of the three process tests deploys the sample with text replacements, starts an instance with
 * its own work-flow instance number (1, 2 or 3), and then completes tasks or runs a job. It then
 * reads the OWEX, OWTS, OWLS, WLS1 to WLS4, AWTS and OWFI rows back with SQL. Because the instance
 * numbers differ, the OWFI checks of one test never see another test's instance.
 */
package sap.b1workflow.engine.bpmn.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static sap.b1workflow.engine.EngineTestSupport.deploy;
import static sap.b1workflow.engine.EngineTestSupport.sql;
import static sap.b1workflow.engine.EngineTestSupport.start;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sap.b1workflow.engine.EngineTestSupport;
import sap.b1workflow.engine.TaskService;
import sap.b1workflow.engine.WorkflowEngine;
import sap.b1workflow.engine.bpmn.data.DictionaryDataObjectInstance;
import sap.b1workflow.engine.command.ExecuteJobCmd;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.entity.bpmn.ExecutionEntity;
import sap.b1workflow.engine.entity.bpmn.ProcessDefinitionEntity;
import sap.b1workflow.engine.msg.b1.B1MessageParam;
import sap.b1workflow.engine.persistence.session.factory.HanaSessionFactory;

/**
 * The process runtime: the sample order approval (its script made to set order.Ship from
 * order.Total) started from an ERP start message, its tasks completed through the task service,
 * rows read back from the stand-in database; the engine persists over JDBC (HanaSessionFactory).
 */
class ProcessRuntimeTest {
	static final String COMPANY = "SBODEMO";
	static final String SAMPLE = "order-approval.bpmn";
	/**
	 * The sample's first script and what replaces it in every deployment here.
	 */
	static final String PREPARED = "var prepared = true;";
	/**
	 * Deployed in place of PREPARED in every test here. A Total of 250 or 500 makes Ship 'Y' and a
	 * Total of 0 makes it 'N', and that value picks the exclusive gateway's branch.
	 */
	static final String SCRIPT = "order.putItem('Ship', order.getItem('Total') > 100 ? 'Y' : 'N');";

	@TempDir
	static Path dir;
	static WorkflowEngine engine;
	/**
	 * Kept in a field so that restoreConfig closes the JDBC connection of the same factory the
	 * engine was built with.
	 */
	static final HanaSessionFactory hana = new HanaSessionFactory();

	@BeforeAll
	static void buildEngine() {
		// The connection parameters are static, so they are set before the factory is handed to
		// the config and the engine is built.
		HanaSessionFactory.setConnectionParameter("localhost:30015", EngineTestSupport.COMMON, "SYSTEM", "secret");
		// useCompany prepares the shared default config for one company under the temp directory;
		// its persistent factory is then swapped for the HANA one before the build.
		WorkflowEngineConfig config = EngineTestSupport.useCompany(dir, COMPANY);
		config.setPersistentSessionFactory(hana);
		engine = config.buildProcessEngine();
	}

	@AfterAll
	static void restoreConfig() {
		hana.closeDbConnection();
		// The default config is shared with other test classes, so its persistent factory is
		// cleared before EngineTestSupport.restore resets the rest.
		WorkflowEngineConfig.getDefaultInstance().setPersistentSessionFactory(null);
		EngineTestSupport.restore();
	}

	@Test
	void scriptUserTaskExclusiveAndParallelGatewaysManualTaskAndEnd() throws Exception {
		// the output's key is set in the designer
		String procDefId = deploy("ship", SAMPLE, PREPARED, SCRIPT, "<assignment><from>out:", "<assignment><from>expr:'7'</from><to>out:approvalOut.key</to></assignment><assignment><from>out:");
		// The deployment's second replacement puts an assignment of the literal '7' to
		// approvalOut.key ahead of the existing output assignment, which later shows as the WLS4
		// row approvalOut|7. Starting instance 1 with Total 250 makes the script set Ship to Y,
		// and the instance stops at the approve user task.
		ExecutionEntity pi = start(COMPANY, procDefId, 1, "DocEntry", "42", "Total", "250");

		assertEquals("Y", ((DictionaryDataObjectInstance) pi.getDataObject("order")).getItem("Ship"));
		assertNull(pi.getDataObject("remark"));
		assertEquals(List.of("approve"), sql(COMPANY, "SELECT \"ActId\" FROM OWEX WHERE \"ProcInstId\" = ?", pi.getId()));
		String approve = taskId(pi, "Approve order");
		assertEquals(List.of("manager"), sql(COMPANY, "SELECT \"Assignee\" FROM OWTS WHERE \"Id\" = ?", approve));
		// Before completion the approve task's work-list row reads status W, instance 1, task type
		// U.
		assertEquals(List.of("W|1|U"), sql(COMPANY, "SELECT \"Status\" || '|' || \"WFInstID\" || '|' || \"TaskType\" FROM OWLS WHERE \"TaskID\" = ?", approve));
		assertEquals(List.of("manager"), sql(COMPANY, "SELECT \"Candidate\" FROM WLS1 WHERE \"TaskID\" = ?", approve));
		assertEquals(List.of("42"), sql(COMPANY, "SELECT \"ObjKey\" FROM WLS2 WHERE \"TaskID\" = ?", approve));
		assertEquals(List.of("approvalOut|7"), sql(COMPANY, "SELECT \"OutParamID\", \"ObjKey\" FROM WLS4 WHERE \"TaskID\" = ?", approve));

		TaskService tasks = engine.getTaskService();
		// An unknown task id throws, and the real task below is still completed afterwards.
		assertThrows(RuntimeException.class, () -> tasks.complete("999999", COMPANY));
		// The completion parameters replace WLS4's key 7 with 42, set the owner and the note, and
		// move the task to AWTS with reason completed.
		tasks.complete(approve, COMPANY, List.of(new B1MessageParam("17", "42"), new B1MessageParam("User", "manager"),
				new B1MessageParam("Comment", "ok")));
		assertEquals(List.of("F|manager"), sql(COMPANY, "SELECT \"Status\" || '|' || \"Owner\" FROM OWLS WHERE \"TaskID\" = ?", approve));
		assertEquals(List.of("42"), sql(COMPANY, "SELECT \"ObjKey\" FROM WLS4 WHERE \"TaskID\" = ?", approve));
		assertEquals(List.of("ok"), sql(COMPANY, "SELECT \"Note\" FROM WLS3 WHERE \"TaskID\" = ?", approve));
		assertEquals(List.of("completed"), sql(COMPANY, "SELECT \"DelReason\" FROM AWTS WHERE \"Id\" = ?", approve));
		// forked: the instance waits at the fork, one path at the manual task, one at the join
		assertEquals(List.of("fork", "join", "pick"), sql(COMPANY, "SELECT \"ActId\" FROM OWEX WHERE \"ProcInstId\" = ? ORDER BY \"ActId\"", pi.getId()));

		// Completing the pick task lets the join fire and the instance reach its end, so no OWEX
		// row is left, and instance 1's OWFI row shows status F with an end date.
		tasks.complete(taskId(pi, "Pick the goods"), COMPANY);
		assertEquals(List.of(), sql(COMPANY, "SELECT \"Id\" FROM OWEX WHERE \"ProcInstId\" = ?", pi.getId()));
		assertEquals(List.of("F"), sql(COMPANY, "SELECT \"Status\" FROM OWFI WHERE \"WFInstID\" = 1"));
		assertNotNull(sql(COMPANY, "SELECT \"EndDate\" FROM OWFI WHERE \"WFInstID\" = 1").get(0));
	}

	@Test
	void asyncNodeContinuesByJobAndDefaultFlowEndsTheInstance() throws Exception {
		// prepare's only outgoing flow is its default flow
		String procDefId = deploy("async", SAMPLE, PREPARED, SCRIPT, "<scriptTask id=\"prepare\"", "<scriptTask id=\"prepare\" b1:async=\"true\" default=\"toApprove\"");
		// The replacement makes prepare asynchronous, so start stops in front of it and leaves an
		// async-continuation job keyed by the instance id. The empty Total is read as 0.0, which
		// later makes the script set Ship to N.
		ExecutionEntity pi = start(COMPANY, procDefId, 2, "DocEntry", "7", "Total", "");
		assertEquals(0.0, ((DictionaryDataObjectInstance) pi.getDataObject("order")).getItem("Total"));
		assertEquals(List.of("prepare"), sql(COMPANY, "SELECT \"ActId\" FROM OWEX WHERE \"ProcInstId\" = ?", pi.getId()));
		String job = sql(COMPANY, "SELECT \"Id\" FROM OWJB WHERE \"JobHdlType\" = 'async-continuation' AND \"JobHdlConf\" = ?", pi.getId()).get(0);

		// Runs the job directly through the command executor rather than waiting for a job
		// executor; prepare runs and the instance moves on to approve.
		WorkflowEngineConfig.getDefaultInstance().getCommandExecutor().execute(new ExecuteJobCmd(job, COMPANY));
		assertEquals(List.of("approve"), sql(COMPANY, "SELECT \"ActId\" FROM OWEX WHERE \"ProcInstId\" = ?", pi.getId()));

		// Ship is N (Total 0) and Cancel is N: the default flow ends the instance
		engine.getTaskService().complete(taskId(pi, "Approve order"), COMPANY);
		// With no conditional branch taken, the default flow ends the instance: no execution rows
		// remain and instance 2 is F.
		assertEquals(List.of(), sql(COMPANY, "SELECT \"Id\" FROM OWEX WHERE \"ProcInstId\" = ?", pi.getId()));
		assertEquals(List.of("F"), sql(COMPANY, "SELECT \"Status\" FROM OWFI WHERE \"WFInstID\" = 2"));
	}

	@Test
	void terminateEndEventEndsEveryBranch() throws Exception {
		// the notify path ends at the terminate end event while the pick path waits
		String procDefId = deploy("terminate", SAMPLE, PREPARED, SCRIPT, "sourceRef=\"notify\" targetRef=\"join\"", "sourceRef=\"notify\" targetRef=\"cancelled\"");
		// The replacement points notify's flow at the cancelled end event instead of the join.
		// Total 500 sends the approved order down the fork, so notify ends the instance while the
		// pick task still waits.
		ExecutionEntity pi = start(COMPANY, procDefId, 3, "DocEntry", "9", "Total", "500");
		engine.getTaskService().complete(taskId(pi, "Approve order"), COMPANY);

		assertEquals(List.of(), sql(COMPANY, "SELECT \"Id\" FROM OWEX WHERE \"ProcInstId\" = ?", pi.getId()));
		// The waiting pick task leaves OWTS with reason terminated rather than completed.
		assertEquals(List.of("terminated"), sql(COMPANY, "SELECT \"DelReason\" FROM AWTS WHERE \"ProcInsId\" = ? AND \"Name\" = 'Pick the goods'", pi.getId()));
		// the waiting task's work list entry is terminated (keeping its id), the script task's stays completed
		assertEquals(List.of("F|Notify customer", "T|Pick the goods"), sql(COMPANY, "SELECT \"Status\" || '|' || \"TaskName\" FROM OWLS "
				+ "WHERE \"WFInstID\" = 3 AND \"TaskName\" IN ('Notify customer', 'Pick the goods') AND \"WorkListId\" IS NOT NULL ORDER BY 1"));
		assertEquals(List.of("F"), sql(COMPANY, "SELECT \"Status\" FROM OWFI WHERE \"WFInstID\" = 3"));
	}

	@Test
	void aDefinitionWithoutAnIdKeepsTheOneItIsGiven() {
		ProcessDefinitionEntity def = new ProcessDefinitionEntity();
		assertEquals("swpd://" + def.getId(), def.getPath());
	}

	/**
	 * Finds a task's OWTS id by instance and task name; get(0) throws when the instance is not
	 * waiting at that task, so a wrong path fails at once.
	 */
	static String taskId(ExecutionEntity pi, String name) throws Exception {
		return sql(COMPANY, "SELECT \"Id\" FROM OWTS WHERE \"ProcInsId\" = ? AND \"Name\" = ?", pi.getId(), name).get(0);
	}
}
