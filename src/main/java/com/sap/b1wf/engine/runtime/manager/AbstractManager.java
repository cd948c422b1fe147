/*
 * Empty abstract base class with no members; EntityManager extends it.
 */
package com.sap.b1wf.engine.runtime.manager;

public abstract class AbstractManager {
}
