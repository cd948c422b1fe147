/*
 * Contract for objects whose expression source text can be read and replaced.
 */
package sap.b1workflow.engine.script;

public interface Expression {

	String getExpressionText();
	public void setExpressionText(String expressionText);
}
