/*
 * Turns one parsed BPMN DOM document, together with a stored definition row, into a new
 * ProcessDefinitionEntity whose children are the flow nodes, gateways, sequence flows and data
 * objects. execute copies the row's columns first, then reads every resource, then one process.
 * Within the process it reads data objects first, then nodes and gateways, and sequence flows
 * last, so every reference points to something already built. The location field tracks the
 * element being read, and execute wraps any RuntimeException with the resource name and that
 * location. An instance keeps per-parse state in the fields, so a parse is one instance and one
 * execute call.
 */
package sap.b1workflow.engine.parser.bpmnparser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sap.b1wf.engine.core.bpmn.enumeration.TaskPriority;

import sap.b1workflow.engine.bpmn.activity.HumanInvolvedTask;
import sap.b1workflow.engine.bpmn.activity.ManualTaskDefinition;
import sap.b1workflow.engine.bpmn.activity.ScriptTaskDefinition;
import sap.b1workflow.engine.bpmn.activity.UserTaskDefinition;
import sap.b1workflow.engine.bpmn.behavior.ExclusiveGatewayBehavior;
import sap.b1workflow.engine.bpmn.behavior.GatewayDirection;
import sap.b1workflow.engine.bpmn.behavior.ManualTaskActivityBehavior;
import sap.b1workflow.engine.bpmn.behavior.ParallelGatewayBehavior;
import sap.b1workflow.engine.bpmn.behavior.ScriptTaskActivityBehavior;
import sap.b1workflow.engine.bpmn.behavior.UserTaskActivityBehavior;
import sap.b1workflow.engine.bpmn.data.DataAssignmentDefinition;
import sap.b1workflow.engine.bpmn.data.DataIOAssociationDefinition;
import sap.b1workflow.engine.bpmn.data.DataInputDefImpl;
import sap.b1workflow.engine.bpmn.data.DataItemDefinition;
import sap.b1workflow.engine.bpmn.data.DataObjectDefImpl;
import sap.b1workflow.engine.bpmn.data.DataOutputDefImpl;
import sap.b1workflow.engine.bpmn.data.DictionaryDataObjectDef;
import sap.b1workflow.engine.bpmn.data.SingleValueDataObjectDef;
import sap.b1workflow.engine.bpmn.delegate.NoneEndEventBehavior;
import sap.b1workflow.engine.bpmn.delegate.NoneStartEventBehavior;
import sap.b1workflow.engine.bpmn.delegate.TerminateEndEventBehavior;
import sap.b1workflow.engine.bpmn.process.BaseElementContainerImpl;
import sap.b1workflow.engine.bpmn.process.BaseElementImpl;
import sap.b1workflow.engine.bpmn.process.BpmnEventImpl;
import sap.b1workflow.engine.bpmn.process.ConditionalEventDefinition;
import sap.b1workflow.engine.bpmn.process.DocumentationImpl;
import sap.b1workflow.engine.bpmn.process.ExclusiveGatewayImpl;
import sap.b1workflow.engine.bpmn.process.FlowNodeImpl;
import sap.b1workflow.engine.bpmn.process.FlowObjectImpl;
import sap.b1workflow.engine.bpmn.process.GatewayImpl;
import sap.b1workflow.engine.bpmn.process.ParallelGatewayImpl;
import sap.b1workflow.engine.bpmn.process.SequenceFlowImpl;
import sap.b1workflow.engine.bpmn.process.StartEventImpl;
import sap.b1workflow.engine.bpmn.process.TimerDeclarationImpl;
import sap.b1workflow.engine.bpmn.process.TimerEventDefinition;
import sap.b1workflow.engine.bpmn.runtime.job.TimerStartEventJobHandler;
import sap.b1workflow.engine.entity.bpmn.ProcessDefinitionEntity;
import sap.b1workflow.engine.enumeration.BpmnEventTypeEnum;
import sap.b1workflow.engine.enumeration.ProcessDefinitionTypeEnum;
import sap.b1workflow.engine.enumeration.ResourceParameterTypeEnum;
import sap.b1workflow.engine.enumeration.TimerDeclarationTypeEnum;
import sap.b1workflow.engine.resource.ResourceImpl;
import sap.b1workflow.engine.resource.ResourceParameterDefinition;
import sap.b1workflow.engine.script.DefaultExpression;

/**
 * One parse of a BPMN document into the model of a process definition. Elements are matched by
 * local name; the engine's own attributes and elements are in the b1 namespace
 * (BpmnParser.B1_NS): b1:async on flow nodes, b1:priority (Low, Medium, High or L, M, H) and
 * b1:durationInHours on user and manual tasks, b1:multiInstance on a conditional event
 * definition, b1:isB1DataObject and b1:isStartParams on a dictionary data object, and its items as
 * b1:item elements (key, type b1:String|b1:Integer|b1:Double|b1:Date|b1:Time, defaultValue).
 */
public class BpmnParse {

	/**
	 * An itemSubjectRef is compared with these only after resolveQName, so what counts is the
	 * namespace the prefix is bound to, not the prefix text.
	 */
	public static final String DICTIONARY_SUBJECT = BpmnParser.B1_NS + ":NVDictionary";
	public static final String SINGLE_VALUE_SUBJECT = BpmnParser.B1_NS + ":SingleValue";

	/**
	 * The stored row: its columns are copied into the definition, and its key chooses the process
	 * element.
	 */
	protected ProcessDefinitionEntity row;
	protected String resourceName;
	protected Document document;
	protected ProcessDefinitionEntity definition;
	/**
	 * Keyed by resource id and filled before the process is read, so each potentialOwner can look
	 * up its resourceRef here; a second resource with the same id replaces the first.
	 */
	protected Map<String, ResourceImpl> resources = new HashMap<String, ResourceImpl>();
	/**
	 * The first dictionary data object marked b1:isStartParams. It is set before the start event
	 * is read, because data objects are parsed first, and is handed to conditional start event
	 * definitions.
	 */
	protected DictionaryDataObjectDef startParams;
	/**
	 * Read only by the error wrapping in execute; every parse step overwrites it with "<tag> <id>"
	 * before doing anything that may throw.
	 */
	protected String location = "definitions";

	public BpmnParse(ProcessDefinitionEntity row, String resourceName, Document document) {
		this.row = row;
		this.resourceName = resourceName;
		this.document = document;
	}

	/**
	 * Builds a new definition with the row's columns and the model of the process. The row's
	 * values win over the BPMN's (key = process id, name, description = first documentation,
	 * type from the start event), which fill only what the row leaves empty.
	 */
	public ProcessDefinitionEntity execute() {
		try {
			Element root = document.getDocumentElement();
			// The DOM must be built namespace-aware: otherwise getLocalName returns null and every
			// local-name match in this class fails.
			if (!"definitions".equals(root.getLocalName()))
				throw new RuntimeException("the root element must be definitions, not " + root.getLocalName());
			definition = new ProcessDefinitionEntity();
			// The columns must be copied before parseProcess, whose null checks decide whether the
			// BPMN may fill key, name and description.
			copyColumns();
			// Resources are read before the process so potential owners can resolve them by id.
			for (Element res : children(root, "resource"))
				parseResource(res);
			parseProcess(selectProcess(root));
			List<String> errors = new ArrayList<String>();
			// The checks on the finished model belong to ProcessDefinitionEntity.isValid; its
			// messages are joined with "; " into one error.
			if (!definition.isValid(errors))
				throw new RuntimeException(String.join("; ", errors));
			return definition;
		} catch (RuntimeException e) {
			// Example: a repeated task id gives "Invalid BPMN resource r.bpmn at userTask T1:
			// duplicate id T1"; a validation error reports "at process <id>", because parseProcess
			// ends by setting location back to the process.
			throw new RuntimeException("Invalid BPMN resource " + resourceName + " at " + location + ": "
					+ e.getMessage(), e);
		}
	}

	/**
	 * Values are copied as they are, nulls included; null key, name and description are filled
	 * later from the BPMN, and an Unknown type from the start event.
	 */
	protected void copyColumns() {
		definition.setId(row.getId());
		definition.setCategory(row.getCategory());
		definition.setName(row.getName());
		definition.setResourceID(row.getResourceID());
		definition.setDescription(row.getDescription());
		definition.setKey(row.getKey());
		definition.setVersion(row.getVersion());
		definition.setDeploymentId(row.getDeploymentId());
		definition.setProcessDefinitionType(row.getProcessDefinitionType());
		definition.setStatus(row.getStatus());
		definition.setResourceName(resourceName);
	}

	/**
	 * The process whose id is the row's key, otherwise the first one.
	 */
	protected Element selectProcess(Element root) {
		// Only direct children count. With processes P1 and P2 and row key "P2", P2 is chosen;
		// with a null or unmatched key, P1 is chosen.
		List<Element> processes = children(root, "process");
		if (processes.isEmpty())
			throw new RuntimeException("no process element");
		for (Element process : processes) {
			if (process.getAttribute("id").equals(row.getKey()))
				return process;
		}
		return processes.get(0);
	}

	protected void parseResource(Element element) {
		ResourceImpl resource = new ResourceImpl(requiredId(element), "resource", null);
		resource.setProperty("name", attr(element, "name"));
		for (Element param : children(element, "resourceParameter")) {
			ResourceParameterDefinition def = new ResourceParameterDefinition();
			// Unlike the resource, a parameter's id is not required and may be the empty string.
			def.id = param.getAttribute("id");
			def.name = attr(param, "name");
			// When isRequired is absent, the default of ResourceParameterDefinition stays; any
			// value other than "true" (any case) gives false.
			if (null != attr(param, "isRequired"))
				def.isRequired = Boolean.valueOf(param.getAttribute("isRequired"));
			// Any type ending in "StringArray" gives StringArray; every other type, including a
			// missing one, gives String.
			def.type = param.getAttribute("type").endsWith("StringArray") ? ResourceParameterTypeEnum.StringArray
					: ResourceParameterTypeEnum.String;
			resource.getParameters().add(def);
		}
		resources.put(resource.getId(), resource);
	}

	protected void parseProcess(Element process) {
		location = "process " + process.getAttribute("id");
		if (null == definition.getKey())
			definition.setKey(requiredId(process));
		if (null == definition.getName())
			definition.setName(attr(process, "name"));
		// The property is always taken from the BPMN, even when the row's name wins for setName.
		definition.setProperty("name", attr(process, "name"));
		parseDocumentation(process, definition);
		if (null == definition.getDescription() && !definition.getDocumentations().isEmpty())
			definition.setDescription(definition.getDocumentations().get(0).getContent());

		// data objects first: start events and associations refer to them
		for (Element element : children(process, "dataObject"))
			parseDataObject(element);

		List<Element> flows = new ArrayList<Element>();
		// Only direct children are scanned. Tags that match no branch, such as dataObject (already
		// read), documentation or laneSet, are skipped without effect.
		for (Element element : children(process, null)) {
			String tag = element.getLocalName();
			location = tag + " " + element.getAttribute("id");
			if (tag.equals("startEvent")) {
				parseStartEvent(element);
			} else if (tag.equals("endEvent")) {
				parseEndEvent(element);
			} else if (tag.equals("userTask") || tag.equals("manualTask") || tag.equals("scriptTask")) {
				parseTask(element);
			} else if (tag.equals("exclusiveGateway") || tag.equals("parallelGateway")) {
				parseGateway(element);
			} else if (tag.equals("sequenceFlow")) {
				flows.add(element);
			} else if (tag.equals("task") || tag.endsWith("Task") || tag.endsWith("Event") || tag.endsWith("Gateway")
					|| tag.endsWith("Process") || tag.equals("callActivity") || tag.equals("transaction")) {
				throw new RuntimeException("unsupported flow element " + tag);
			}
		}

		// Flows are built only after every node and gateway exists, because a sourceRef or
		// targetRef may name an element that appears later in the document.
		for (Element element : flows) {
			location = "sequenceFlow " + element.getAttribute("id");
			parseSequenceFlow(element);
		}

		// a default flow must be one of the element's own outgoing flows
		location = "process " + process.getAttribute("id");
		// The default property comes from parseFlowObject, and outgoing flows come from
		// parseSequenceFlow. Example: gateway G with default="F3", where F3's sourceRef is another
		// node, fails here.
		for (FlowObjectImpl flowObject : definition.getElements(FlowObjectImpl.class)) {
			String defaultFlow = (String) flowObject.getProperty("default");
			if (null != defaultFlow && null == flowObject.findOutgoingSequenceFlow(defaultFlow))
				throw new RuntimeException("default flow " + defaultFlow + " of " + flowObject.getId()
						+ " is not one of its outgoing sequence flows");
		}
	}

	protected void parseDataObject(Element element) {
		location = "dataObject " + element.getAttribute("id");
		// The id must be unique among the definition's children, which include flow nodes and
		// flows.
		String id = newId(element, definition);
		// A missing itemSubjectRef resolves to null and ends in the "unsupported itemSubjectRef
		// null" error below.
		String subject = resolveQName(element, attr(element, "itemSubjectRef"));
		DataObjectDefImpl dataObject;
		if (DICTIONARY_SUBJECT.equals(subject)) {
			DictionaryDataObjectDef dictionary = new DictionaryDataObjectDef(id, definition);
			// A missing attribute reads as the empty string, which parseBoolean turns into false.
			dictionary.setB1DataObject(Boolean.parseBoolean(element.getAttributeNS(BpmnParser.B1_NS, "isB1DataObject")));
			dictionary.setStartPararms(Boolean.parseBoolean(element.getAttributeNS(BpmnParser.B1_NS, "isStartParams")));
			// getElementsByTagNameNS searches all descendants in document order, not only direct
			// children.
			NodeList items = element.getElementsByTagNameNS(BpmnParser.B1_NS, "item");
			for (int i = 0; i < items.getLength(); i++) {
				Element item = (Element) items.item(i);
				dictionary.addItem(item.getAttribute("key"), attr(item, "type"), attr(item, "defaultValue"));
			}
			// Later dictionaries marked as start parameters are still parsed, but only the first
			// becomes startParams.
			if (dictionary.isStartParams() && null == startParams)
				startParams = dictionary;
			dataObject = dictionary;
		} else if (SINGLE_VALUE_SUBJECT.equals(subject)) {
			dataObject = new SingleValueDataObjectDef(id, definition);
		} else {
			throw new RuntimeException("unsupported itemSubjectRef " + subject);
		}
		dataObject.setProperty("name", attr(element, "name"));
		parseDocumentation(element, dataObject);
		definition.putChild(dataObject);
	}

	protected void parseStartEvent(Element element) {
		// Only one start event is allowed; the check counts the StartEventImpl children already in
		// the definition.
		if (!definition.getElements(StartEventImpl.class).isEmpty())
			throw new RuntimeException("a process may have only one start event");
		StartEventImpl start = (StartEventImpl) definition.createFlowNode(newId(element, definition), "startEvent");
		parseFlowObject(element, start);
		// A start event without event definitions gives ManualStart. With several definitions each
		// one is added, and the type comes from the last; for example, timer then conditional
		// gives ConditionStart.
		ProcessDefinitionTypeEnum type = ProcessDefinitionTypeEnum.ManualStart;
		for (Element eventDef : eventDefinitions(element)) {
			if (eventDef.getLocalName().equals(TimerEventDefinition.Tag)) {
				// Precedence is timeDate, then timeDuration, then timeCycle, and only the first
				// present child is used. A present but empty timeDate fails below rather than
				// falling back to the others.
				Element spec = firstChild(eventDef, "timeDate");
				TimerDeclarationTypeEnum timerType = TimerDeclarationTypeEnum.DUE;
				if (null == spec) {
					spec = firstChild(eventDef, "timeDuration");
					timerType = TimerDeclarationTypeEnum.DURATION;
				}
				if (null == spec) {
					spec = firstChild(eventDef, "timeCycle");
					timerType = TimerDeclarationTypeEnum.CYCLE;
				}
				if (null == spec || spec.getTextContent().trim().isEmpty())
					throw new RuntimeException("timer event definition without timeDate, timeDuration or timeCycle");
				// The declaration's id is the event definition's id attribute, which is not
				// required. TimerEntity.getInstanceFromTimerDeclaration uses it as the timer's
				// name and reads the trimmed expression according to timerType.
				start.putChild(new TimerDeclarationImpl(eventDef.getAttribute("id"), start,
						new DefaultExpression(spec.getTextContent().trim()), timerType, TimerStartEventJobHandler.TYPE));
				type = ProcessDefinitionTypeEnum.TimerStart;
			} else if (eventDef.getLocalName().equals(ConditionalEventDefinition.Tag)) {
				String script = childText(eventDef, "condition");
				if (null == script)
					throw new RuntimeException("conditional event definition without condition");
				// definition.getId() is the row's id copied in copyColumns. startParams is null
				// when no dictionary marked as start parameters was parsed.
				start.putChild(new ConditionalEventDefinition(eventDef.getAttribute("id"), start, script,
						definition.getId(), startParams,
						Boolean.parseBoolean(eventDef.getAttributeNS(BpmnParser.B1_NS, "multiInstance"))));
				type = ProcessDefinitionTypeEnum.ConditionStart;
			} else {
				throw new RuntimeException("unsupported start event definition " + eventDef.getLocalName());
			}
		}
		// The start event decides the type only when the row's type is Unknown.
		if (ProcessDefinitionTypeEnum.Unknown == definition.getProcessDefinitionType())
			definition.setProcessDefinitionType(type);
		definition.setInitial(start);
	}

	protected void parseEndEvent(Element element) {
		FlowNodeImpl end = definition.createFlowNode(newId(element, definition), "endEvent");
		parseFlowObject(element, end);
		for (Element eventDef : eventDefinitions(element)) {
			// Only terminateEventDefinition is accepted; it replaces the none end behavior that
			// createFlowNode set.
			if (!eventDef.getLocalName().equals("terminateEventDefinition"))
				throw new RuntimeException("unsupported end event definition " + eventDef.getLocalName());
			end.setFlowObjectBehavior(new TerminateEndEventBehavior());
		}
	}

	protected void parseTask(Element element) {
		// The local name picks the node class; createFlowNode rejects any tag other than the five
		// it knows.
		FlowNodeImpl task = definition.createFlowNode(newId(element, definition), element.getLocalName());
		parseFlowObject(element, task);
		if (task instanceof UserTaskDefinition)
			((UserTaskDefinition) task).setImplementation(element.getAttribute("implementation"));
		if (task instanceof HumanInvolvedTask) {
			HumanInvolvedTask humanTask = (HumanInvolvedTask) task;
			String priority = element.getAttributeNS(BpmnParser.B1_NS, "priority");
			// An empty or missing b1:priority leaves the task's existing priority unchanged.
			if (!priority.isEmpty())
				humanTask.setTaskPriority(parsePriority(priority));
			// Passed as raw text; an absent attribute arrives as the empty string.
			humanTask.setDurationInHours(element.getAttributeNS(BpmnParser.B1_NS, "durationInHours"));
			for (Element owner : children(element, "potentialOwner"))
				parsePotentialOwner(owner, humanTask);
		}
		if (task instanceof ScriptTaskDefinition) {
			ScriptTaskDefinition scriptTask = (ScriptTaskDefinition) task;
			if (null != attr(element, "scriptFormat"))
				scriptTask.ScriptFormat = element.getAttribute("scriptFormat");
			// Null when the script child is missing or blank.
			scriptTask.Script = childText(element, "script");
		}
		for (Element ioSpec : children(element, "ioSpecification")) {
			for (Element input : children(ioSpec, "dataInput"))
				task.addDataInputDef(ioItem(input, new DataInputDefImpl(newId(input, task), task)));
			for (Element output : children(ioSpec, "dataOutput"))
				task.addDataOutputDef(ioItem(output, new DataOutputDefImpl(newId(output, task), task)));
		}
		// Associations are read after ioSpecification so that parseAssociation can find the task's
		// own data inputs and outputs.
		for (Element association : children(element, "dataInputAssociation"))
			task.DataInputAssociations.add(parseAssociation(association, task, true));
		for (Element association : children(element, "dataOutputAssociation"))
			task.DataOutputAssociations.add(parseAssociation(association, task, false));
	}

	/**
	 * A data input's or output's item subject, when given, and its name (property "name").
	 */
	protected static <T extends BaseElementImpl & DataItemDefinition> T ioItem(Element element, T item) {
		if (null != attr(element, "itemSubjectRef"))
			item.setItemSubjectRef(resolveQName(element, element.getAttribute("itemSubjectRef")));
		item.setProperty("name", attr(element, "name"));
		return item;
	}

	protected TaskPriority parsePriority(String priority) {
		for (TaskPriority value : TaskPriority.values()) {
			// Matches an enum constant by its name or its toString, ignoring case, so either
			// spelling of a priority is accepted.
			if (value.name().equalsIgnoreCase(priority) || value.toString().equalsIgnoreCase(priority))
				return value;
		}
		throw new RuntimeException("unknown priority " + priority);
	}

	/**
	 * The resource is named by the resourceRef child; each resourceParameterBinding maps its
	 * parameterRef to the text of its formalExpression (or expression).
	 */
	protected void parsePotentialOwner(Element owner, HumanInvolvedTask task) {
		// A missing resourceRef gives null, which finds no resource and fails with "unknown
		// resource null".
		String resourceRef = childText(owner, "resourceRef");
		ResourceImpl resource = resources.get(resourceRef);
		if (null == resource)
			throw new RuntimeException("potential owner names unknown resource " + resourceRef);
		task.setPotentialOwnerRef(resource);
		for (Element binding : children(owner, "resourceParameterBinding")) {
			String expression = childText(binding, "formalExpression");
			// When a binding has neither expression child, the value stored is null.
			if (null == expression)
				expression = childText(binding, "expression");
			task.getPotentialOwnerParameterValues().put(binding.getAttribute("parameterRef"), expression);
		}
	}

	/**
	 * An input association must target one of the task's data inputs, an output association must
	 * come from one of its data outputs; without assignments both refs are needed.
	 */
	protected DataIOAssociationDefinition parseAssociation(Element element, FlowNodeImpl task, boolean input) {
		DataIOAssociationDefinition association = new DataIOAssociationDefinition(element.getAttribute("id"),
				element.getLocalName(), task);
		association.setSourceRef(childText(element, "sourceRef"));
		association.setTargetRef(childText(element, "targetRef"));
		for (Element assignment : children(element, "assignment")) {
			DataAssignmentDefinition def = new DataAssignmentDefinition();
			def.setFrom(childText(assignment, "from"));
			def.setTo(childText(assignment, "to"));
			if (null == def.getFrom() || null == def.getTo())
				throw new RuntimeException("assignment of " + element.getLocalName() + " needs from and to");
			association.getAssignments().add(def);
		}
		// Only the task's side is checked: the target for input associations, the source for
		// output associations.
		String own = input ? association.getTargetRef() : association.getSourceRef();
		// The lookup searches only the task's own children. Example: a dataInputAssociation whose
		// targetRef names a data object of the process fails.
		Object item = null == own ? null : task.findElement(own, false);
		if (!(input ? item instanceof DataInputDefImpl : item instanceof DataOutputDefImpl))
			throw new RuntimeException(element.getLocalName() + " must " + (input ? "target a data input" : "come from a data output")
					+ " of the task, not " + own);
		// With at least one assignment, only the task-side ref is required.
		if (association.getAssignments().isEmpty()
				&& (null == association.getSourceRef() || null == association.getTargetRef()))
			throw new RuntimeException(element.getLocalName() + " without assignments needs sourceRef and targetRef");
		return association;
	}

	protected void parseGateway(Element element) {
		GatewayImpl gateway = definition.createGateway(newId(element, definition), element.getLocalName());
		parseFlowObject(element, gateway);
		String direction = attr(element, "gatewayDirection");
		if (null != direction) {
			GatewayDirection value;
			try {
				// valueOf needs the exact, case-sensitive constant name; without the attribute,
				// the gateway keeps its default direction.
				value = GatewayDirection.valueOf(direction);
			} catch (IllegalArgumentException e) {
				throw new RuntimeException("unknown gatewayDirection " + direction);
			}
			gateway.setGatewayDirection(value);
		}
	}

	protected void parseSequenceFlow(Element element) {
		String id = newId(element, definition);
		FlowObjectImpl source = flowObject(element.getAttribute("sourceRef"));
		FlowObjectImpl destination = flowObject(element.getAttribute("targetRef"));
		// The flow is created on its source, which is what findOutgoingSequenceFlow later
		// searches, and it is also put into the definition.
		SequenceFlowImpl flow = source.createOutgoingTransition(id);
		flow.setDestination(destination);
		flow.setName(attr(element, "name"));
		flow.setProperty("name", flow.getName());
		String condition = childText(element, "conditionExpression");
		// Stored as text only; no expression is compiled here.
		if (null != condition)
			flow.setProperty("conditionExpression", condition);
		parseDocumentation(element, flow);
		definition.putChild(flow);
	}

	protected FlowObjectImpl flowObject(String id) {
		// A missing attribute gives the empty string, which fails without a lookup.
		Object element = id.isEmpty() ? null : definition.findElement(id, false);
		if (!(element instanceof FlowObjectImpl))
			throw new RuntimeException("sourceRef/targetRef " + id + " names no flow node or gateway");
		return (FlowObjectImpl) element;
	}

	/**
	 * Name (also as property "name"), documentation, default flow and, on flow nodes, b1:async.
	 */
	protected void parseFlowObject(Element element, FlowObjectImpl flowObject) {
		flowObject.setName(attr(element, "name"));
		flowObject.setProperty("name", flowObject.getName());
		parseDocumentation(element, flowObject);
		if (null != attr(element, "default"))
			flowObject.setProperty("default", element.getAttribute("default"));
		if (flowObject instanceof FlowNodeImpl)
			((FlowNodeImpl) flowObject).setAsync(Boolean.parseBoolean(element.getAttributeNS(BpmnParser.B1_NS, "async")));
	}

	protected void parseDocumentation(Element element, BaseElementImpl baseElement) {
		for (Element doc : children(element, "documentation")) {
			DocumentationImpl documentation = new DocumentationImpl();
			documentation.setId(attr(doc, "id"));
			documentation.setTextFormat(attr(doc, "textFormat"));
			// The text is trimmed; id and textFormat stay null when absent or empty.
			documentation.setContent(doc.getTextContent().trim());
			baseElement.getDocumentations().add(documentation);
		}
	}

	/**
	 * Creates the flow node the element tag names (events and tasks), with its behavior, and puts
	 * it into the container.
	 */
	public static FlowNodeImpl createFlowNode(BaseElementContainerImpl container, String nodeId, String elementTag) {
		FlowNodeImpl node;
		if (elementTag.equals("startEvent")) {
			node = new StartEventImpl(nodeId, BpmnEventTypeEnum.StartEvent, container);
			node.setFlowObjectBehavior(new NoneStartEventBehavior());
		} else if (elementTag.equals("endEvent")) {
			node = new BpmnEventImpl(nodeId, BpmnEventTypeEnum.EndEvent, container);
			node.setFlowObjectBehavior(new NoneEndEventBehavior());
		} else if (elementTag.equals("userTask")) {
			UserTaskDefinition task = new UserTaskDefinition(nodeId, container);
			task.setFlowObjectBehavior(new UserTaskActivityBehavior(task));
			node = task;
		} else if (elementTag.equals("manualTask")) {
			ManualTaskDefinition task = new ManualTaskDefinition(nodeId, container);
			task.setFlowObjectBehavior(new ManualTaskActivityBehavior(task));
			node = task;
		} else if (elementTag.equals("scriptTask")) {
			ScriptTaskDefinition task = new ScriptTaskDefinition(nodeId, container);
			task.setFlowObjectBehavior(new ScriptTaskActivityBehavior(task));
			node = task;
		} else {
			throw new RuntimeException("unsupported flow node " + elementTag);
		}
		// The node goes into the container before returning, so later newId checks see its id.
		container.putChild(node);
		return node;
	}

	/**
	 * Creates the gateway the element tag names, with its behavior, and puts it into the
	 * container.
	 */
	public static GatewayImpl createGateway(BaseElementContainerImpl container, String id, String elementTag) {
		GatewayImpl gateway;
		if (elementTag.equals("exclusiveGateway")) {
			gateway = new ExclusiveGatewayImpl(id, container);
			gateway.setGatewayBehavior(new ExclusiveGatewayBehavior());
		} else if (elementTag.equals("parallelGateway")) {
			gateway = new ParallelGatewayImpl(id, container);
			gateway.setGatewayBehavior(new ParallelGatewayBehavior());
		} else {
			throw new RuntimeException("unsupported gateway " + elementTag);
		}
		container.putChild(gateway);
		return gateway;
	}

	/**
	 * The element's id, which must be given and not yet used in the container.
	 */
	protected static String newId(Element element, sap.b1workflow.engine.bpmn.BpmnElementContainer container) {
		String id = requiredId(element);
		// Duplicates are found only within the given container: the definition for process
		// elements, the task for its data inputs and outputs.
		if (null != container.findElement(id, false))
			throw new RuntimeException("duplicate id " + id);
		return id;
	}

	protected static String requiredId(Element element) {
		// getAttribute returns the empty string for a missing attribute, so a missing id and an
		// empty id are treated alike.
		String id = element.getAttribute("id");
		if (id.isEmpty())
			throw new RuntimeException(element.getLocalName() + " without id");
		return id;
	}

	/**
	 * The attribute's value, or null when it is absent or empty.
	 */
	protected static String attr(Element element, String name) {
		String value = element.getAttribute(name);
		return value.isEmpty() ? null : value;
	}

	/**
	 * A prefixed name whose prefix is a declared namespace reads as namespace + ":" + local part;
	 * anything else is kept as written.
	 */
	protected static String resolveQName(Element element, String value) {
		// Example: "b1:NVDictionary" with the b1 prefix declared becomes the namespace URI plus
		// ":NVDictionary". An undeclared prefix, no colon, or a leading colon (colon at 0) keeps
		// the value unchanged.
		int colon = null == value ? -1 : value.indexOf(':');
		if (colon > 0) {
			String namespace = element.lookupNamespaceURI(value.substring(0, colon));
			if (null != namespace)
				return namespace + ":" + value.substring(colon + 1);
		}
		return value;
	}

	protected static List<Element> eventDefinitions(Element event) {
		List<Element> result = new ArrayList<Element>();
		// Only direct children whose local name ends in EventDefinition count, so an
		// eventDefinitionRef child is not included.
		for (Element child : children(event, null)) {
			if (child.getLocalName().endsWith("EventDefinition"))
				result.add(child);
		}
		return result;
	}

	/**
	 * Child elements with the local name, or all child elements when the name is null.
	 */
	protected static List<Element> children(Element parent, String localName) {
		List<Element> result = new ArrayList<Element>();
		// Matches direct child elements in document order by local name alone, in any namespace;
		// text and comment nodes are skipped.
		for (Node node = parent.getFirstChild(); null != node; node = node.getNextSibling()) {
			if (node instanceof Element && (null == localName || localName.equals(node.getLocalName())))
				result.add((Element) node);
		}
		return result;
	}

	protected static Element firstChild(Element parent, String localName) {
		List<Element> result = children(parent, localName);
		return result.isEmpty() ? null : result.get(0);
	}

	/**
	 * The trimmed text of the first child with the local name, or null when there is none or it
	 * is empty.
	 */
	protected static String childText(Element parent, String localName) {
		Element child = firstChild(parent, localName);
		// A child containing only whitespace counts as absent.
		if (null == child || child.getTextContent().trim().isEmpty())
			return null;
		return child.getTextContent().trim();
	}
}
