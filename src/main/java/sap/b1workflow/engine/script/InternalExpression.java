package sap.b1workflow.engine.script;

/**
 * internal expression wraper
 * expr := input | output | script | dataobject | id (default assumption)
 * 	id := string
 *  ex: name
 *  input := in:id
 *  ex: in:name
 *  output := out:id
 *  ex: out:name
 *  dataobject := dobj:id
 *  ex: dobj:dobj0
 *  script := expr:[command]
 *  ex: expr:true // always true
 */
public abstract class InternalExpression {
}
