/*
 * Parses "out:" references the same way as the input form: "out:result.code" gives id "result" and
 * property "code". Without a dot the property stays null, and without the prefix id stays null.
 */
package sap.b1workflow.engine.script;

public class OutputExpression extends InternalExpression {

	public static final String prefix = "out:";
	public String id;
	public String propertyName = null;

	OutputExpression(final String expr) {
		if (false == expr.startsWith(prefix))
			return;

		String s = expr.substring(prefix.length());
		int nIndex = -1;
		if ((nIndex = s.indexOf('.')) >= 0) {
			// for now only support one level property/field
			id = s.substring(0, nIndex);
			propertyName = s.substring(nIndex + 1);
		} else {
			id = s;
		}
	}
}
