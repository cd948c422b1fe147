// Stand-in for outside code: the key of an ERP user to read through UsersService, written from
// its callers for this project.
package sap.businessone.diapi.dataobject;

public class UserParams {

	protected Integer internalKey;

	public Integer getInternalKey() {
		return internalKey;
	}

	public void setInternalKey(Integer internalKey) {
		this.internalKey = internalKey;
	}
}
