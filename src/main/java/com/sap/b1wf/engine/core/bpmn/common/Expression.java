package com.sap.b1wf.engine.core.bpmn.common;

import com.sap.b1wf.engine.core.bpmn.foundation.BaseElement;

/**
 * An Expression holds the text of an expression; it is read and written
 * through the older script Expression interface.
 * 
 */
public abstract class Expression extends BaseElement implements
		sap.b1workflow.engine.script.Expression {

	protected String text;

	@Override
	public String getExpressionText() {
		return text;
	}

	@Override
	public void setExpressionText(String expressionText) {
		this.text = expressionText;
	}

}
