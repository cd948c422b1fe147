/*
 * Contract for starting or creating process instances from a definition key, a definition id or an
 * XML file, for signalling executions and for listing active activity ids; every operation takes a
 * company name.
 */
package sap.b1workflow.engine;

import java.util.List;

import sap.b1workflow.engine.bpmn.BpmnProcessInstance;

public interface RuntimeService {

	BpmnProcessInstance startProcessInstanceByKey(String processDefinitionKey, String companyName);

	BpmnProcessInstance startProcessInstanceById(String processDefinitionId, String companyName);

	BpmnProcessInstance createProcessInstanceById(String processDefinitionId, String companyName);
	
	BpmnProcessInstance startProcessInstanceUsingXmlFile(String filePath, String companyName);

	void signal(String executionId, String companyName);
	
	List<String> getActiveActivityIds(String executionId, String companyName);

}
