package sap.b1workflow.engine.persistence.manager;

import sap.b1workflow.engine.bpmn.BpmnBaseElement;
import sap.b1workflow.engine.entity.bpmn.ProcessDefinitionEntity;
import sap.b1workflow.engine.persistence.AbstractManager;

/**
 * Looks up process definitions (table SWPD of the common database) and their elements.
 */
public class ProcessDefinitionManager extends AbstractManager {

	public ProcessDefinitionManager() {
		super();
	}

	/**
	 * The highest version of the definition with the given id, or null.
	 */
	public ProcessDefinitionEntity findLatestProcessDefinitionById(String processDefinitionId) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	/**
	 * The definition with its BPMN parsed, so that its elements and timer definitions are known.
	 */
	public ProcessDefinitionEntity resolveProcessDefinition(ProcessDefinitionEntity processDefinition) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	/**
	 * The element at a path such as swpd://&lt;process definition id&gt;/&lt;element id&gt;.
	 */
	public BpmnBaseElement findBaseElementByPath(String path) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
