/*
 * Conditional event definition that carries a script, the id of a process definition, a
 * multi-instance flag and the start parameter definition, all supplied once at construction.
 */
package sap.b1workflow.engine.bpmn.process;

import sap.b1workflow.engine.bpmn.BpmnElementContainer;
import sap.b1workflow.engine.bpmn.BpmnEventDefinition;
import sap.b1workflow.engine.bpmn.data.DictionaryDataObjectDef;

public final class ConditionalEventDefinition extends BaseElementImpl implements BpmnEventDefinition {

	/**
	 * Element tag passed to the base class for every instance.
	 */
	public final static String Tag = "conditionalEventDefinition";

	private final String script;
	private final String processDefId;
	private final boolean multiInstance;
	private DictionaryDataObjectDef startParams;

	public ConditionalEventDefinition(String id, BpmnElementContainer container, String script, String processDefId,
			DictionaryDataObjectDef params, boolean multiInstance) {
		super(id, Tag, container);
		this.script = script;
		this.processDefId = processDefId;
		this.multiInstance = multiInstance;
		this.startParams = params;
	}

	public String getScript() {
		return script;
	}

	public String getProcessDefId() {
		return this.processDefId;
	}

	/**
	 * Reports the multi-instance flag given at construction; nothing here changes it afterwards.
	 */
	public boolean needMultiInstance() {
		return multiInstance;
	}

	public DictionaryDataObjectDef getStartParams() {
		return this.startParams;
	}

}
