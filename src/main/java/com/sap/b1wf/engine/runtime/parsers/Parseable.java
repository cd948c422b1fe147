package com.sap.b1wf.engine.runtime.parsers;

/**
 * Marks a type that a Parser can produce.
 */
public interface Parseable {
}
