/*
 * Maps one workflow template row to the OWMG table. That table has no useCommonDB flag, unlike the
 * engine-wide tables in this package. The schema name is not a column: it passes through the
 * @SchemaName getter and setter pair. The key column is ID, and the remaining getters bind the
 * template id, key, name, instance cap and status columns.
 */
package sap.b1workflow.engine.entity;

import sap.b1.mapping.core.PersistentObject;
import sap.b1.mapping.core.annotation.FieldName;
import sap.b1.mapping.core.annotation.SchemaName;
import sap.b1.mapping.core.annotation.TableName;
import sap.b1workflow.engine.enumeration.ProcessDefinitionStatusEnum;

@TableName(tableName = "OWMG")
public class B1WorkflowTemplateEntity implements PersistentObject{

	/**
	 * Key value, stored in the ID column.
	 */
	protected String id;
	protected boolean isForceUpdate = false;
	protected String schemaName;
	protected String processDefinitionId;
	protected String templateKey;
	protected String name;
	/**
	 * Defaults to 0 when no value is set, because it is a primitive int.
	 */
	protected int maxInstance;
	protected ProcessDefinitionStatusEnum status;
	
	@Override
	@FieldName(fieldName = "ID", isKey = true)
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public void setForceUpdate(boolean bForce) {
		this.isForceUpdate = bForce;
	}

	@Override
	public boolean isForceUpdate() {
		return this.isForceUpdate;
	}

	@SchemaName(isGetter=true)
	public String getSchemaName() {
		return schemaName;
	}
	
	@SchemaName(isSetter=true)
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	@FieldName(fieldName = "TemplateID")
	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}

	/**
	 * The column name is TmplateKey exactly as written here, so it has to match the table as
	 * spelled.
	 */
	@FieldName(fieldName = "TmplateKey")
	public String getTemplateKey() {
		return templateKey;
	}

	public void setTemplateKey(String templateKey) {
		this.templateKey = templateKey;
	}

	@FieldName(fieldName = "Name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@FieldName(fieldName = "MAXIns")
	public int getMaxInstance() {
		return maxInstance;
	}

	public void setMaxInstance(int maxInstance) {
		this.maxInstance = maxInstance;
	}

	@FieldName(fieldName="Status")
	public ProcessDefinitionStatusEnum getStatus() {
		return status;
	}

	public void setStatus(ProcessDefinitionStatusEnum status) {
		this.status = status;
	}


}
