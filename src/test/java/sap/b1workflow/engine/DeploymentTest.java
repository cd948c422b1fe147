/*
 * Covers two ways process definitions reach the engine. The DeploymentService writes them as SWRS
 * and SWPD rows and reads them back; rows are also inserted directly, as the ERP does on import.
 * Both kinds are then resolved through getDeployedProcessDefinition into a
 * ProcessDefinitionEntity, whose behaviors, gateways, flows, user task settings, data objects,
 * timer and conditional start the test checks. buildEngine runs once: it points the class at its
 * own database, registers DEPLOYCO and builds the engine, and every test shares config and service
 * afterwards. Malformed BPMN must throw and leave no deployment behind.
 */
package sap.b1workflow.engine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sap.b1workflow.engine.EngineTestSupport.bytes;
import static sap.b1workflow.engine.EngineTestSupport.command;

import com.sap.b1wf.interop.diapi.Company;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sap.b1workflow.engine.bpmn.BpmnBaseElement;
import sap.b1workflow.engine.bpmn.activity.UserTaskDefinition;
import sap.b1workflow.engine.bpmn.behavior.ExclusiveGatewayBehavior;
import sap.b1workflow.engine.bpmn.behavior.GatewayDirection;
import sap.b1workflow.engine.bpmn.behavior.ManualTaskActivityBehavior;
import sap.b1workflow.engine.bpmn.behavior.ParallelGatewayBehavior;
import sap.b1workflow.engine.bpmn.behavior.ScriptTaskActivityBehavior;
import sap.b1workflow.engine.bpmn.data.DataInputDefImpl;
import sap.b1workflow.engine.bpmn.data.DictionaryDataObjectDef;
import sap.b1workflow.engine.bpmn.data.SingleValueDataObjectDef;
import sap.b1workflow.engine.bpmn.delegate.NoneStartEventBehavior;
import sap.b1workflow.engine.bpmn.delegate.TerminateEndEventBehavior;
import sap.b1workflow.engine.bpmn.process.ConditionalEventDefinition;
import sap.b1workflow.engine.bpmn.process.FlowObjectImpl;
import sap.b1workflow.engine.bpmn.process.GatewayImpl;
import sap.b1workflow.engine.bpmn.process.SequenceFlowImpl;
import sap.b1workflow.engine.bpmn.process.TimerDeclarationImpl;
import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.delpoyment.Deployment;
import sap.b1workflow.engine.delpoyment.DeploymentBuilder;
import sap.b1workflow.engine.entity.bpmn.ProcessDefinitionEntity;
import sap.b1workflow.engine.enumeration.ProcessDefinitionTypeEnum;
import sap.b1workflow.engine.enumeration.SimpleDataTypeEnum;
import sap.b1workflow.engine.enumeration.TimerDeclarationTypeEnum;
import sap.b1workflow.engine.persistence.session.factory.DiSessionFactory;

/**
 * The DeploymentService job (SWRS/SWPD written and read back) and definitions the ERP
 * wrote into SWPD/SWRS, resolved into their model through the deployment cache.
 */
class DeploymentTest {
	@TempDir
	static Path dir;
	/**
	 * Kept so that inCommand can reach this engine's command executor.
	 */
	static WorkflowEngineConfig config;
	/**
	 * Cast to DeploymentServiceImpl wherever a definition has to be resolved by its id.
	 */
	static DeploymentService service;

	@BeforeAll
	static void buildEngine() {
		// Resets the shared config and gives the class its own database file before anything is
		// built.
		EngineTestSupport.useDatabase(dir);
		DiSessionFactory.registerDiCompany(new Company("dst_HANADB", "", "", "", "DEPLOYCO", "manager", ""));
		// An empty anonymous subclass; buildProcessEngine on it supplies the service and the
		// command executor.
		config = new WorkflowEngineConfig() {
		};
		service = config.buildProcessEngine().getDeploymentService();
	}

	@AfterAll
	static void cleanUp() {
		EngineTestSupport.restore();
	}

	@Test
	void deployWritesResourceAndDefinitionAndReadsThemBack() throws Exception {
		byte[] bpmn = bytes("/samples/order-approval.bpmn");
		// The resource name stored in SWRS is the key given here, "order-approval.bpmn".
		DeploymentBuilder builder = service.createDeployment("orders").addResource("order-approval.bpmn", bpmn);
		Deployment deployment = service.deploy(builder);
		assertEquals("orders", deployment.getId());

		assertArrayEquals(bpmn, service.getDeployment("orders").getResources().get("order-approval.bpmn"));
		// SWPD holds ResourceID as a number (insertTemplate binds it with setInt) while SWRS holds
		// it as text, so the join casts it to VARCHAR.
		try (Connection con = com.sap.db.jdbc.Driver.connectStandIn(WorkflowEngineConfig.getCommonDbName());
				ResultSet rs = con.createStatement().executeQuery("SELECT d.\"ProcDefID\", d.\"Key\", d.\"Name\", "
						+ "d.\"Status\", d.\"ProcType\", r.\"Name\", r.\"Bytes\" FROM \"SWPD\" d JOIN \"SWRS\" r "
						+ "ON r.\"ResourceID\" = CAST(d.\"ResourceID\" AS VARCHAR) WHERE d.\"DeploymtID\" = 'orders'")) {
			assertTrue(rs.next());
			// The key and name come from the BPMN. Status "P" and ProcType "1" are what deploy
			// writes, unlike the ERP's '0' and 'M' in insertTemplate.
			assertEquals("OrderApproval", rs.getString(2));
			assertEquals("Order approval", rs.getString(3));
			assertEquals("P", rs.getString(4));
			assertEquals("1", rs.getString(5));
			assertEquals("order-approval.bpmn", rs.getString(6));
			// The Bytes column holds Base64 text, which decodes to the exact sample.
			assertArrayEquals(bpmn, Base64.getDecoder().decode(rs.getString(7)));
			// The ProcDefID read from the row resolves to a model whose "approve" element keeps
			// its BPMN name.
			ProcessDefinitionEntity deployed = (ProcessDefinitionEntity) ((DeploymentServiceImpl) service)
					.getDeployedProcessDefinition(rs.getString(1), null);
			assertEquals("Approve order", deployed.findElement("approve", false).getProperty("name"));
			// The deployment produced exactly one definition row.
			assertFalse(rs.next());
		}
	}

	@Test
	void definitionsResolvedFromSwpdAndSwrsHoldTheirModel() throws Exception {
		// Each template uses one id for its SWRS resource and its SWPD definition, so 9001
		// resolves to the order-approval sample.
		insertTemplate("9001", "Orders", "order-approval.bpmn");
		insertTemplate("9002", "Hourly", "timer-start.bpmn");
		insertTemplate("9003", "Top of hour", "conditional-start.bpmn");

		ProcessDefinitionEntity def = resolve("9001");
		// The name comes from the SWPD row ("Orders"), not from the BPMN ("Order approval"), while
		// the description comes from the BPMN because insertTemplate writes none.
		assertEquals("Orders", def.getName());
		assertEquals("Approve a sales order, then pick it and notify the customer.", def.getDescription());
		// All three rows carry ProcType '0', yet the types differ (ManualStart, TimerStart,
		// ConditionStart), so the type is derived from the model.
		assertEquals(ProcessDefinitionTypeEnum.ManualStart, def.getProcessDefinitionType());
		assertInstanceOf(NoneStartEventBehavior.class, ((FlowObjectImpl) def.getInitial()).getFlowObjectBehavior());
		assertInstanceOf(ScriptTaskActivityBehavior.class, flowObject(def, "prepare").getFlowObjectBehavior());
		assertInstanceOf(ManualTaskActivityBehavior.class, flowObject(def, "pick").getFlowObjectBehavior());
		assertInstanceOf(TerminateEndEventBehavior.class, flowObject(def, "cancelled").getFlowObjectBehavior());
		GatewayImpl decide = def.findElement("decide", false);
		assertInstanceOf(ExclusiveGatewayBehavior.class, decide.getFlowObjectBehavior());
		assertEquals(GatewayDirection.Diverging, decide.getGatewayDirection());
		// The default property holds the id of the gateway's default sequence flow.
		assertEquals("toDone", decide.getProperty("default"));
		assertInstanceOf(ParallelGatewayBehavior.class, flowObject(def, "join").getFlowObjectBehavior());
		// join is a parallel gateway with two incoming flows, so it waits for both branches.
		assertEquals(2, flowObject(def, "join").getIncomingSequenceFlows().size());

		SequenceFlowImpl toShip = def.getSequenceFlow("toShip");
		assertSame(decide, toShip.getSource());
		assertSame(flowObject(def, "fork"), toShip.getDestination());
		// The condition expression is kept as the raw text of the BPMN.
		assertEquals("dobj:order.Ship", toShip.getProperty("conditionExpression"));
		assertEquals("Ship", toShip.getProperty("name"));

		UserTaskDefinition approve = def.findElement("approve", false);
		// The user task's object type, its Key argument, its 48-hour duration and its
		// potential-owner assignment all come from its BPMN attributes.
		assertEquals("17", approve.getObjType());
		assertEquals("DocEntry", approve.getImplementationArgumentByName("Key"));
		assertEquals(48, approve.getDurationInHours());
		assertEquals("B1UserList", approve.getPotentialOwnerRef().getId());
		assertEquals("expr:['manager']", approve.getPotentialOwnerParameterValues().get("tns:ID"));
		assertEquals("Approve or reject the sales order.", approve.getDocumentations().get(0).getContent());
		assertEquals(DataInputDefImpl.B1_USERTASK_INPUT, approve.getDataInputSetForRead().get(0).getItemSubjectRef());
		// The second assignment of the first input association targets the key of the data input
		// orderIn.
		assertEquals("in:orderIn.key", approve.DataInputAssociations.get(0).getAssignments().get(1).getTo());
		assertEquals("approval", approve.DataOutputAssociations.get(0).getTargetRef());

		DictionaryDataObjectDef order = def.findElement("order", false);
		// order supplies the start parameters: DocEntry is typed as an integer, and Ship defaults
		// to "N".
		assertTrue(order.isStartParams());
		assertEquals(SimpleDataTypeEnum.dtInteger, order.getDataType("DocEntry"));
		assertEquals("N", order.getDefaultValue("Ship"));
		assertInstanceOf(SingleValueDataObjectDef.class, def.findElement("remark", false));
		// The path lookup returns the same instance as the task's data input, so both reach one
		// cached model of 9001.
		assertSame(approve.getDataInputSetForRead().get(0), inCommand(ctx -> ctx.getProcessDefinitionManager()
				.findBaseElementByPath("swpd://9001/approve/orderIn")));

		// Resolving 9002 yields a cycle timer with its expression and job handler type, and a
		// TimerStart definition.
		ProcessDefinitionEntity timed = resolve("9002");
		TimerDeclarationImpl timer = timed.getTimerDefinitions().get(0);
		assertEquals(TimerDeclarationTypeEnum.CYCLE, timer.getDeclarationType());
		assertEquals("R3/PT1H", timer.getExpression());
		assertEquals("timer-start-event", timer.getJobHandlerType());
		assertEquals(ProcessDefinitionTypeEnum.TimerStart, timed.getProcessDefinitionType());

		ProcessDefinitionEntity conditional = resolve("9003");
		ConditionalEventDefinition condition = conditional.getConditionalEventDefinition();
		assertEquals("new Date().getMinutes() == 0", condition.getScript());
		// The condition carries the SWPD id of its definition, and its start parameters are the
		// same object as the "params" element.
		assertEquals("9003", condition.getProcessDefId());
		assertSame(conditional.findElement("params", false), condition.getStartParams());
		assertFalse(condition.needMultiInstance());
		assertEquals(ProcessDefinitionTypeEnum.ConditionStart, conditional.getProcessDefinitionType());
	}

	@Test
	void malformedBpmnIsRefusedAndNothingIsStored() throws Exception {
		// The valid sample text, altered in two ways below so that each deploy fails differently.
		String bpmn = new String(bytes("/samples/order-approval.bpmn"), StandardCharsets.UTF_8);
		// Removing the closing tag makes the XML not well-formed; message collects the text from
		// the whole cause chain.
		assertTrue(message(assertThrows(RuntimeException.class, () -> deploy(bpmn.replace("</definitions>", ""))))
				.contains("broken.bpmn is not well-formed XML"));
		// Pointing pickToJoin at an id that no element has leaves the flow without a target, and
		// the error names that flow.
		assertTrue(message(assertThrows(RuntimeException.class, () -> deploy(bpmn.replace("targetRef=\"join\"",
				"targetRef=\"nowhere\"")))).contains("Invalid BPMN resource broken.bpmn at sequenceFlow pickToJoin"));
		// Neither failed deploy stored a deployment named "broken".
		assertNull(service.getDeployment("broken"));
	}

	/**
	 * Always the deployment "broken" and the resource "broken.bpmn", which the expected error
	 * texts name.
	 */
	private static Deployment deploy(String bpmn) {
		return service.deploy(service.createDeployment("broken").addResource("broken.bpmn",
				bpmn.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Passes null as the second argument, as in the first test.
	 */
	private static ProcessDefinitionEntity resolve(String id) {
		return (ProcessDefinitionEntity) ((DeploymentServiceImpl) service).getDeployedProcessDefinition(id, null);
	}

	/**
	 * The return type of findElement is inferred here as FlowObjectImpl.
	 */
	private static FlowObjectImpl flowObject(ProcessDefinitionEntity def, String id) {
		return def.findElement(id, false);
	}

	/**
	 * Runs the body as a command with no company, since the process definition manager is only
	 * reachable through a CommandContext.
	 */
	private static BpmnBaseElement inCommand(java.util.function.Function<CommandContext, BpmnBaseElement> body) {
		return config.getCommandExecutor().execute(command(null, body));
	}

	/**
	 * What the ERP does on import: the BPMN in SWRS (Bytes as Base64 text) and the SWPD row naming
	 * it, with no type, description or key.
	 */
	private static void insertTemplate(String id, String name, String sample) throws Exception {
		try (Connection con = com.sap.db.jdbc.Driver.connectStandIn(WorkflowEngineConfig.getCommonDbName())) {
			PreparedStatement rs = con.prepareStatement("INSERT INTO \"SWRS\" (\"ResourceID\", \"Name\", \"Bytes\", "
					+ "\"DeploymtID\", \"Version\") VALUES (?, ?, ?, 'erp', '1')");
			rs.setString(1, id);
			rs.setString(2, sample);
			// Bytes are stored as Base64 text of the sample file.
			rs.setString(3, Base64.getEncoder().encodeToString(bytes("/samples/" + sample)));
			rs.executeUpdate();
			PreparedStatement pd = con.prepareStatement("INSERT INTO \"SWPD\" (\"ProcDefID\", \"Name\", \"ResourceID\", "
					+ "\"Version\", \"DeploymtID\", \"ProcType\", \"Status\") VALUES (?, ?, ?, '1', 'erp', '0', 'M')");
			pd.setString(1, id);
			pd.setString(2, name);
			// The same id, bound as an int, links the definition to the SWRS row whose text
			// ResourceID has the same digits.
			pd.setInt(3, Integer.parseInt(id));
			pd.executeUpdate();
		}
	}

	/**
	 * Joins each message along the cause chain with " / ". For example, a RuntimeException "a"
	 * caused by one with message "b" gives "a / b / ", and a missing message shows as "null".
	 */
	private static String message(Throwable e) {
		String text = "";
		for (Throwable t = e; null != t; t = t.getCause())
			text += t.getMessage() + " / ";
		return text;
	}
}
