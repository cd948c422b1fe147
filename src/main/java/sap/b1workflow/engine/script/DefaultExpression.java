/*
 * Basic Expression that stores its text exactly as given, without parsing or validation, and lets
 * it be replaced later.
 */
package sap.b1workflow.engine.script;

public class DefaultExpression implements Expression{

	protected String expressionText;

	public DefaultExpression(String expressionText){
		this.expressionText = expressionText;
	}
	
	@Override
	public String getExpressionText() {
		return expressionText;
	}

	@Override
	public void setExpressionText(String expressionText) {
		this.expressionText = expressionText;

	}

}
