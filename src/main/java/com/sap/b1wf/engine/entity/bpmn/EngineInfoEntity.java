/*
 * Holds one engine's record for the SWEI table, with each private field bound to a column through
 * its @Field annotation and exposed by plain getters and setters. The address field is marked as
 * the key column, while the identity string required by PersistentObject is built from hashCode
 * instead, so the two identify a record in different ways.
 */
package com.sap.b1wf.engine.entity.bpmn;

import com.sap.b1wf.engine.annotation.Field;
import com.sap.b1wf.engine.annotation.Table;
import com.sap.b1wf.engine.entity.PersistentObject;

import org.joda.time.DateTime;

@Table(name = "SWEI", common = true)
public class EngineInfoEntity extends PersistentObject{
	
	public EngineInfoEntity() {
	}
	
	/**
	 * Copies all seven column values from another record; Joda DateTime values are immutable, so
	 * sharing their references leaves the two objects independent.
	 */
	public EngineInfoEntity(EngineInfoEntity ei) {
		this.address = ei.getAddress();
		this.version = ei.getVersion();
		this.hashCode = ei.getHashCode();
		this.startTime = ei.getStartTime();
		this.lastUpdate = ei.getLastUpdate();
		this.nextUpdate = ei.getNextUpdate();
		this.companyDBs = ei.getCompanyDBs();
	}
	
	@Field(name = "EngineAddr", isKey = true)
	private String address;
	
	@Field(name = "EngineVer")
	private String version;
	
	@Field(name = "HashCode")
	private Integer hashCode;
	
	@Field(name = "StartTime")
	private DateTime startTime;
	
	@Field(name = "LastUpdate")
	private DateTime lastUpdate;
	
	@Field(name = "NextUpdate")
	private DateTime nextUpdate;
	

	@Field(name = "EngCmpnys")
	private String companyDBs;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Integer getHashCode() {
		return hashCode;
	}

	public void setHashCode(Integer hashCode) {
		this.hashCode = hashCode;
	}

	public DateTime getStartTime() {
		return startTime;
	}

	public void setStartTime(DateTime startTime) {
		this.startTime = startTime;
	}

	public DateTime getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(DateTime lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public DateTime getNextUpdate() {
		return nextUpdate;
	}

	public void setNextUpdate(DateTime nextUpdate) {
		this.nextUpdate = nextUpdate;
	}

	public String getCompanyDBs() {
		return companyDBs;
	}

	public void setCompanyDBs(String companyDBs) {
		this.companyDBs = companyDBs;
	}

	@Override
	public String getIdentity() {
		// String.valueOf yields the text "null" while hashCode is unset.
		return String.valueOf(hashCode);
	}

	@Override
	public void setIdentity(String id) {
		// Integer.parseInt throws NumberFormatException for non-numeric text; for example "17"
		// sets hashCode to 17.
		this.hashCode = Integer.parseInt(id);
	}
}
