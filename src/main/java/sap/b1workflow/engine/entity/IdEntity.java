/*
 * Maps one named id counter to the SWID table in the common database. The Name key holds the value
 * of the id field, Value stores the counter as a string, and Rev is the version column. LastUpdate
 * is copied whenever it goes in or out. checkExistingData treats the name as a class name, finds
 * that class's highest key value in its live and backup tables, and raises the counter so it is
 * never below that value.
 */
package sap.b1workflow.engine.entity;

import com.sap.b1wf.engine.entity.util.PersistentHelper;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import sap.b1.mapping.core.MappingField;
import sap.b1.mapping.core.PersistentObject;
import sap.b1.mapping.core.annotation.FieldName;
import sap.b1.mapping.core.annotation.TableName;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.persistence.PersistentSession;

@TableName(tableName = "SWID", useCommonDB=true)
public class IdEntity implements PersistentObject {
    protected String name;
    protected String value;
    protected int rev;

    /**
     * The id and the Name key column share the name field; the private getName and setName only
     * expose it to the mapping.
     */
    public String getId() {
        return this.name;
    }

    @FieldName(fieldName="Value")
    public String getValue() {
        return this.value;
    }

    /**
     * Marked as the version column, and checkExistingData also moves it forward.
     */
    @FieldName(fieldName="Rev", isVersionColumn=true)
    public int getRev() {
        return rev;
    }

    public void setRev(int rev) {
        this.rev = rev;
    }

    public void setId(String id) {
        this.name = id;

    }

    public void setValue(String value) {
        this.value = value;
    }

	protected boolean forceUpdate = false;
	public void setForceUpdate(boolean bForce){
		this.forceUpdate = bForce;
	}
	
	public boolean isForceUpdate(){
		return this.forceUpdate;
	}

	@FieldName(fieldName="Name", isKey=true)
	private String getName() {
		return this.getId();
	}
	
	private void setName(String name) {
		 this.setId(name);		
	}

	protected Calendar lastUpdate = null;

    @FieldName(fieldName="LastUpdate", isLastUpdate=true)
    public Calendar getLastUpdate(){
    	// Copies in both directions, so neither the caller nor the entity can change the other's
    	// Calendar.
    	if(null == lastUpdate)
    		return null;
    	return (Calendar)this.lastUpdate.clone();
    }

    public void setLastUpdate(Calendar lastUpdate){
    	if(null == lastUpdate)
    		this.lastUpdate = null;
    	else
    		this.lastUpdate = (Calendar)lastUpdate.clone();
    }
    
    // Raises the stored id value to the highest key already present in the live or backup tables.
    public void checkExistingData(PersistentSession persist){
    	try{
	    	// The name must be the fully qualified name of a mapped class, because Class.forName
	    	// loads it next.
	    	if(name==null || name.trim().isEmpty())
	    		return;
	    	if(null == persist)
	    		return;
			Class<?> cls = Class.forName(name);
			Map<String, MappingField> keyFields = PersistentHelper.initNamedKeyFields(cls);
			if(keyFields.size() <= 0)
				return;
			
			String idFld = null;
			// Takes the first key field in the map's iteration order. With more than one key, that
			// order decides which field is used.
			for(String key : keyFields.keySet()){
				idFld = key;
				break;
			}
			if(null == idFld)
				return;
			
			String dbName = PersistentHelper.initTargetDatabase(cls);
			List<String> dbs = new LinkedList<String>();
			// A class with no target database is checked in every configured company database.
			if(null == dbName || dbName.trim().isEmpty()){
				dbs.addAll(WorkflowEngineConfig.getDefaultInstance().getCompanies());
			}else
				dbs.add(dbName);
						
			for(String db:dbs){
		    	Object maxKeyValue = persist.queryMaxValue(cls, keyFields.get(idFld), db, false);
		    	Object maxKeyValueInBackupTable = persist.queryMaxValue(cls, keyFields.get(idFld), db, true);
		    	
		    	// A value of -1 means no row was found. nMax ends as the larger of the live and
		    	// backup maximums.
		    	int nMaxLive = -1;
		    	int nMaxBackup = -1;
		    	int nMax = -1;
		    	
		    	if(null != maxKeyValue){
		    		nMaxLive = Integer.parseInt(maxKeyValue.toString());
		    		nMax = nMaxLive;
		    	}		    		
		    	if(null != maxKeyValueInBackupTable){
		    		nMaxBackup = Integer.parseInt(maxKeyValueInBackupTable.toString());
		    		if(nMaxBackup >nMaxLive)
		    			nMax = nMaxBackup;
		    	}
		    	
		    	// The counter is only ever raised, and the comparison runs per database, so after
		    	// the loop it holds the highest value across all of them. For example, value "10"
		    	// with a live maximum of 15 and a backup maximum of 20 becomes "20", with rev set
		    	// to 20. Any exception, such as a non-numeric value, ends the method and keeps
		    	// whatever changes were made before it.
		    	if(nMax >= 0 && nMax > Integer.parseInt(this.value)){
		    		this.value = Integer.toString(nMax);
		    		this.rev = nMax;
		    	}
			}
    	}catch(Exception e){
    		//do nothing;
    	}
    }
}
