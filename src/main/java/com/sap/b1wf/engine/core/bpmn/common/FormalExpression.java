package com.sap.b1wf.engine.core.bpmn.common;

/**
 * A FormalExpression is an Expression written in a language that can be
 * evaluated.
 * 
 */
public abstract class FormalExpression extends Expression {

}
