/*
 * Builds and maps the engine heartbeat row in the SWEI table of the common database, keyed by
 * engine address. The getNextHeartBeat factory fills in the address, version, hash, start time,
 * and a last or next update pair two minutes apart. The company list column is rebuilt from the
 * engine configuration each time it is read. The PersistentObject id and the force flag are fixed
 * stubs: the id is always "0" and the force flag is always false.
 */
package sap.b1workflow.engine.entity;

import java.util.Calendar;

import sap.b1.mapping.core.PersistentObject;
import sap.b1.mapping.core.annotation.FieldName;
import sap.b1.mapping.core.annotation.TableName;
import sap.b1workflow.engine.config.WorkflowEngineConfig;

@TableName(tableName="SWEI",useCommonDB=true)
public class EngineInfoEntity implements PersistentObject {
	private String engineAddress;
	private String engineVersion;
	private int hashCode;
	private Calendar startTime;
	private Calendar lastUpdate;
	private Calendar nextUpdate;
	private String companyDBList;
	
	/**
	 * Clones every Calendar it stores, so the caller can keep changing its own objects afterwards.
	 * currentTime must not be null. For example, with currentTime at 10:00, lastUpdate becomes
	 * 10:00 and nextUpdate becomes 10:02. A null startTime is replaced by the current clock time.
	 */
	public static EngineInfoEntity getNextHeartBeat(String hostAddr, int hashCode, String engineVersion, Calendar startTime, Calendar currentTime){
		EngineInfoEntity en = new EngineInfoEntity();
		en.setEngineAddress(hostAddr);
		en.setEngineVersion(engineVersion);
		en.setHashCode(hashCode);
		if(startTime != null)
			en.setStartTime((Calendar) startTime.clone());
		else
			en.setStartTime(Calendar.getInstance());
		en.setLastUpdate((Calendar)currentTime.clone());
		
		Calendar nextUpdate = (Calendar)currentTime.clone();
		nextUpdate.add(Calendar.MINUTE, 2);
		en.setNextUpdate(nextUpdate);
		
		return en;
	}

	/**
	 * Constant value; the real key is EngineAddr on getEngineAddress.
	 */
	public String getId(){
		return "0";
	}
	
	@Override
	public void setId(String id) {
		//do nothing
	}

	@Override
	public void setForceUpdate(boolean bForce) {
		//do nothing		
	}

	@Override
	public boolean isForceUpdate() {
		return false;
	}

	@FieldName(fieldName="EngineAddr", isKey=true)
	public String getEngineAddress() {
		return engineAddress;
	}

	public void setEngineAddress(String engineAddress) {
		this.engineAddress = engineAddress;
	}

	@FieldName(fieldName="EngineVer")
	public String getEngineVersion() {
		return engineVersion;
	}

	public void setEngineVersion(String engineVersion) {
		this.engineVersion = engineVersion;
	}
	
	@FieldName(fieldName="HashCode")
	public int getHashCode() {
		return hashCode;
	}

	public void setHashCode(int hashCode) {
		this.hashCode = hashCode;
	}

	@FieldName(fieldName="StartTime")
	public Calendar getStartTime() {
		return startTime;
	}


	public void setStartTime(Calendar startTime) {
		this.startTime = startTime;
	}

	@FieldName(fieldName="LastUpdate")
	public Calendar getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Calendar lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	@FieldName(fieldName="NextUpdate")
	public Calendar getNextUpdate() {
		return nextUpdate;
	}

	public void setNextUpdate(Calendar nextUpdate) {
		this.nextUpdate = nextUpdate;
	}
	
	/**
	 * Returns null while nextUpdate is unset. Otherwise it ignores any value given to
	 * setCompanyDBList and rebuilds the list from the configured companies, joined by semicolons.
	 * For example, companies A and B give "A;B", and an empty list gives "".
	 */
	@FieldName(fieldName="EngCmpnys")
	public String getCompanyDBList(){
		if(null == nextUpdate)
			return null;

		StringBuilder bld = new StringBuilder();
		// Counts the names appended so far, so that the separator goes only between names and
		// never in front of the first one.
		int i = 0;
		for(String name : WorkflowEngineConfig.getDefaultInstance().getCompanies()){
			if(i > 0)
				bld.append(";");
			bld.append(name);
			i++;
		}
		// Caches the rebuilt string in the field, which overwrites any value set earlier.
		companyDBList = bld.toString();
		return companyDBList;
	}

	public void setCompanyDBList(String companyDBList) {
		this.companyDBList = companyDBList;
	}
	
	
}
