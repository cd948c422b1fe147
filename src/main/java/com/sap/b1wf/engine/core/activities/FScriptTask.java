/*
 * Final ScriptTask subclass that adds no fields or behaviour of its own.
 */
package com.sap.b1wf.engine.core.activities;

import com.sap.b1wf.engine.core.bpmn.activities.ScriptTask;

public final class FScriptTask extends ScriptTask {

}
