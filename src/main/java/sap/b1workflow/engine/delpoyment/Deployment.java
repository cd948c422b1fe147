package sap.b1workflow.engine.delpoyment;

/**
 * A deployment: its resources (SWRS) and process definitions (SWPD) carry its id.
 */
public class Deployment {

	protected String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
