package sap.b1workflow.engine.bpmn.delegate;

import java.util.List;

import sap.b1workflow.engine.bpmn.BpmnFlowObject;
import sap.b1workflow.engine.bpmn.BpmnSequenceFlow;

/**
 * Runtime state of one flow object, linked into a tree through parent and child executions.
 */
public interface FlowObjectExecution extends DelegateExecution 
{
	BpmnFlowObject getFlowObject();

	/**
	* take a given outgoing sequence flow of this activity.
	*/
	void take(BpmnSequenceFlow outgoingFlow);
	
	
	/**
	* @return a new child instance.
	*/
	FlowObjectExecution createExecution();
		
	FlowObjectExecution getParent();
	List<? extends FlowObjectExecution> getExecutions();
	/**
	* Request that flow object execution end itself.
	*/
	void end();
	
	void terminate();
	
	/**
	* set the execution active.
	*/
	void setActive(boolean active);
	public boolean isActive();
	
	public boolean isEnded();
	
	/**
	 * When true, this execution is a concurrent one
	 */
	public void setConcurrent(boolean isConcurrent);
	public boolean isConcurrent();
	
	
	/**
	 * Whether or not this object is the root of the execution
     * (which corresponds to a process instance).
     */
    public boolean isProcessInstance();
    
    /**
	   * Inactivates this execution. Use carefully!!!
	   */
	  void inactivate();
	  
	  boolean isScope();
	    void setScope(boolean isScope);
	    
	    /**
	     * The result has the type takeAll expects for its joined executions.
	     */
	    List<FlowObjectExecution> findInactiveConcurrentExecutions (BpmnFlowObject currentActivity);
		void takeAll(List<? extends BpmnSequenceFlow> outgoingSequenceFlows,List<FlowObjectExecution> joinedExecutions);
}
