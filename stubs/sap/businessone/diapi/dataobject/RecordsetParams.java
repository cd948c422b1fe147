// Stand-in for outside code: the ERP data interface's query parameters for a Recordset, written
// from its callers for this project.
package sap.businessone.diapi.dataobject;

public class RecordsetParams {

	protected String query;

	public RecordsetParams() {
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}
}
