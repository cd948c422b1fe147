/*
 * Holds a bare variable name: everything after "id:", dots included, with no property split.
 */
package sap.b1workflow.engine.script;

public class IdExpression extends InternalExpression {
	public static final String prefix = "id:";
	public String id;

	IdExpression(final String expr) {
		id = expr.substring(prefix.length(), expr.length());
	}

}
