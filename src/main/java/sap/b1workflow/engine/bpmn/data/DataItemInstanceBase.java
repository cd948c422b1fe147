/*
 * Base of data item instances: keeps the definition and its path, so an instance restored from
 * text with only the path can resolve its definition lazily.
 */
package sap.b1workflow.engine.bpmn.data;

import sap.b1workflow.engine.context.Context;

public class DataItemInstanceBase {

	protected DataItemDefinition dataItemDef;
	protected String definitionPath = null;

	public DataItemInstanceBase(DataItemDefinition dataItemDef) {
		this.dataItemDef = dataItemDef;
		if (null != dataItemDef) {
			this.definitionPath = this.dataItemDef.getPath();
		}
	}

	/**
	 * The lookup runs only when the definition is missing but a path is known, needs an active
	 * command context, and caches its result.
	 */
	public DataItemDefinition getSubjectRef() {
		if (null == this.dataItemDef && null != this.definitionPath) {
			// look up the definition by its path
			this.dataItemDef = (DataItemDefinition) Context.getCommandContext().getProcessDefinitionManager()
					.findBaseElementByPath(this.definitionPath);
		}
		return dataItemDef;
	}

	/**
	 * Passing null keeps the old path, so a later getSubjectRef looks the definition up again by
	 * that path.
	 */
	public void setSubjectRef(DataItemDefinition itemDef) {
		this.dataItemDef = itemDef;
		if (null != itemDef) {
			this.definitionPath = itemDef.getPath();
		}
	}
}
