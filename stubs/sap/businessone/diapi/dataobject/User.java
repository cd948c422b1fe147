// Stand-in for outside code: an ERP user (a row of the user table OUSR) as the ERP data
// interface returns it, written from its callers for this project.
package sap.businessone.diapi.dataobject;

public class User {

	protected Integer internalKey;
	protected String userName;

	public Integer getInternalKey() {
		return internalKey;
	}

	public void setInternalKey(Integer internalKey) {
		this.internalKey = internalKey;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
