package sap.b1workflow.engine.bpmn.ext;

import sap.b1workflow.engine.bpmn.data.DictionaryDataObjectDef;

/**
 * Wraps one start parameter definition, stored exactly as passed in, null included.
 */
public final class StartContext {

	private DictionaryDataObjectDef startParams = null;

	public StartContext(DictionaryDataObjectDef params) {
		this.startParams = params;
	}

	// the key is ignored; the whole start parameter definition is returned
	public Object getStartDataObject(String dataOb) {
		return this.startParams;
	}

}
