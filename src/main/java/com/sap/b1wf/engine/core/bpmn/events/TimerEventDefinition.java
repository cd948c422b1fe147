/*
 * Abstract timer event definition that stores the Expression for its timer; the field is null
 * until set.
 */
package com.sap.b1wf.engine.core.bpmn.events;

import com.sap.b1wf.engine.core.bpmn.common.Expression;

public abstract class TimerEventDefinition extends EventDefinition {

	protected Expression timerExpr;

	public Expression getTimerExpr() {
		return timerExpr;
	}

	public void setTimerExpr(Expression timerExpr) {
		this.timerExpr = timerExpr;
	}
}
