/*
 * Persists one named resource in table SWRS of the common database: its raw bytes, a deployment ID
 * in DeploymtID and a revision in Version, keyed by ResourceID. The isNew and forceUpdate flags
 * have no @FieldName; forceUpdate is reached through the PersistentObject methods.
 */
package sap.b1workflow.engine.entity;

import sap.b1.mapping.core.PersistentObject;
import sap.b1.mapping.core.annotation.FieldName;
import sap.b1.mapping.core.annotation.TableName;

@TableName(tableName = "SWRS" , useCommonDB = true)
public class ResourceEntity implements PersistentObject {

  protected String id;

  protected String name;

  /**
   * The getter and setter pass this array reference through as is, so changes a caller makes to it
   * also change the stored content.
   */
  protected byte[] bytes;

  protected String deploymentId;
  protected String rev;
  protected boolean isNew;

  /**
   * ResourceID is the key column, and this is also the id used by PersistentObject.
   */
  @Override
@FieldName(fieldName = "ResourceID" ,isKey=true)
  public String getId() {
    return id;
  }

  @Override
  public void setId(String id) {
    this.id = id;
  }
  
  @FieldName(fieldName = "Name",maxLength=255)
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @FieldName(fieldName = "Bytes")
  public byte[] getBytes() {
    return bytes;
  }

  public void setBytes(byte[] bytes) {
    this.bytes = bytes;
  }

  @FieldName(fieldName = "DeploymtID")
  public String getDeploymentId() {
    return deploymentId;
  }

  public void setDeploymentId(String deploymentId) {
    this.deploymentId = deploymentId;
  }

  /**
   * Starts false; it is changed only through setForceUpdate.
   */
  protected boolean forceUpdate = false;
	@Override
	public void setForceUpdate(boolean bForce) 
	{
		forceUpdate = bForce;
	}
	@Override
	public boolean isForceUpdate() 
	{
		return forceUpdate;
	}
  
	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	@FieldName(fieldName = "Version")
	public String getRev() {
		return rev;
	}

	public void setRev(String rev) {
		this.rev = rev;
	}

	
}
