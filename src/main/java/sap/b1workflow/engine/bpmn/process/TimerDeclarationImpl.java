/*
 * Timer definition element with the tag "timerDefinition". It holds a timer expression, a
 * declaration type and a job handler type, given at construction, plus an optional job handler
 * configuration, with setters to change all but the expression.
 */
package sap.b1workflow.engine.bpmn.process;

import sap.b1workflow.engine.bpmn.BpmnElementContainer;
import sap.b1workflow.engine.bpmn.BpmnEventDefinition;
import sap.b1workflow.engine.enumeration.TimerDeclarationTypeEnum;
import sap.b1workflow.engine.script.Expression;

public class TimerDeclarationImpl extends BaseElementImpl implements BpmnEventDefinition {

	protected TimerDeclarationTypeEnum declarationType;
	protected String jobHandlerType;
	/**
	 * Stays null until setJobHandlerConfiguration is called.
	 */
	protected String jobHandlerConfiguration = null;
	protected Expression timerExpression;

	public TimerDeclarationImpl(String id, BpmnElementContainer container, Expression expression,
			TimerDeclarationTypeEnum type, String jobHandlerType) {
		super(id, "timerDefinition", container);
		this.jobHandlerType = jobHandlerType;
		this.timerExpression = expression;
		this.declarationType = type;
	}

	public String getJobHandlerConfiguration() {
		return jobHandlerConfiguration;
	}

	public void setJobHandlerConfiguration(String jobHandlerConfiguration) {
		this.jobHandlerConfiguration = jobHandlerConfiguration;
	}

	public String getJobHandlerType() {
		return jobHandlerType;
	}

	public void setJobHandlerType(String jobHandlerType) {
		this.jobHandlerType = jobHandlerType;
	}

	public TimerDeclarationTypeEnum getDeclarationType() {
		return declarationType;
	}

	public void setDeclarationType(TimerDeclarationTypeEnum declarationType) {
		this.declarationType = declarationType;
	}

	public String getExpression() {
		// Built with a null expression, this call throws a NullPointerException.
		return timerExpression.getExpressionText();
	}

}
