/*
 * Parses "dobj:" expressions into a data-object id and an optional property name.
 */
package sap.b1workflow.engine.script;

public class DataObjectExpression extends InternalExpression {
	
    static public final String prefix = "dobj:";
    
    public String id;
    public String propertyName=null;
    
    /**
     * Splits at the first dot: "dobj:order.a.b" gives id "order" and propertyName "a.b", and
     * "dobj:order" gives id "order" with no property. Text without the prefix leaves both fields
     * null.
     */
    DataObjectExpression(String expr){
        if (!expr.startsWith(prefix))
            return;
        
        String s = expr.substring(prefix.length());
        
         int nIndex = -1;
         if ( (nIndex=s.indexOf('.'))>=0){
             id = s.substring(0,nIndex);
             propertyName = s.substring(nIndex+1);
         }else{
             id = s;
         }
        
    }

}
