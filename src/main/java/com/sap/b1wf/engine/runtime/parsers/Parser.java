package com.sap.b1wf.engine.runtime.parsers;

/**
 * Base class of the parsers producing a parseable result.
 * 
 * @param <T> the type of the parsed result
 */
public abstract class Parser<T extends Parseable> {
	/**
	 * Produces the parsed result; each subclass fixes its type through T.
	 */
	public abstract T parse();
}
