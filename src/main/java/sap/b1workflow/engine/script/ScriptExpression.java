/*
 * Holds the script text after "expr:" exactly as written. Without the prefix, the script stays
 * null.
 */
package sap.b1workflow.engine.script;

public class ScriptExpression extends InternalExpression {

	public static final String prefix = "expr:";
	public String script;

	ScriptExpression(final String expr) {
		if (false == expr.startsWith(prefix))
			return;

		script = expr.substring(prefix.length());
	}

}
