/*
 * Shape shared by data item definitions: an id plus an item subject ref that can be read and
 * replaced.
 */
package sap.b1workflow.engine.bpmn.data;

import sap.b1workflow.engine.bpmn.BpmnBaseElement;

public interface DataItemDefinition extends BpmnBaseElement {

	public String getId();

	public String getItemSubjectRef();

	public void setItemSubjectRef(String itemSubjectRef);

}
