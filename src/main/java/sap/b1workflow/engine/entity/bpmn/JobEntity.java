/*
 * Abstract persistent job keyed by the column "Id", whose subclasses implement execute and delete.
 * It stores an async flag in the column "IsASync", the schema name through SchemaName accessors,
 * and a force-update flag for the mapping layer.
 */
package sap.b1workflow.engine.entity.bpmn;

import sap.b1.mapping.core.PersistentObject;
import sap.b1.mapping.core.annotation.FieldName;
import sap.b1.mapping.core.annotation.SchemaName;
import sap.b1workflow.engine.command.context.CommandContext;

public abstract class JobEntity implements PersistentObject {
  protected String id;
  protected String schemaName;
  /**
   * Defaults to false; only subclasses or the package can read or change it, through the protected
   * accessors.
   */
  private boolean isAsync = false;
  protected boolean forceUpdate = false;
  

  public JobEntity() {
  }

  /**
   * Runs the job's work with the command context it is given.
   */
  public abstract void execute(CommandContext commandContext);

  public abstract void delete();

  @Override
  @FieldName(fieldName="Id",isKey=true)
	public String getId() {
		return id;
	}

  @Override
	public void setId(String id) {
		this.id = id;
	}
  
  @SchemaName(isGetter=true)
	public String getSchemaName() {
		return schemaName;
	}

	@SchemaName(isSetter=true)
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}
	

	@Override
	public void setForceUpdate(boolean bForce) {
		this.forceUpdate = bForce;
	}

	@Override
	public boolean isForceUpdate() {
		return this.forceUpdate;
	}
	

	/**
	 * Protected getter, mapped to the column "IsASync".
	 */
	@FieldName(fieldName="IsASync")
	protected boolean isAsync() {
		return this.isAsync;
	}

	protected void setAsync(boolean isAsync) {
		this.isAsync = isAsync;
	}


}
