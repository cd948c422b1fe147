/*
 * Parses "in:name" or "in:name.prop", splitting at the first dot, so "in:a.b.c" gives id "a" and
 * property "b.c". Text without the prefix leaves id null.
 */
package sap.b1workflow.engine.script;

public class InputExpression extends InternalExpression {

	
	public static final String prefix = "in:";
	public String id;
	public String propertyName = null;
	
	public InputExpression(final String expr) {
		if(false==expr.startsWith(prefix))
			return;
		
		String s = expr.substring(prefix.length());
		int nIndex = -1;
		if((nIndex = s.indexOf('.'))>=0) {
			//for now only support one level property/field
			id = s.substring(0, nIndex);
			propertyName = s.substring(nIndex + 1);
		}
		else {
			id = s;
		}
	}

	
}
