package sap.b1workflow.engine.addin;

public interface WorkflowAddIn {

	/**
	 * onUnload is the counterpart of onLoad.
	 */
	void onLoad();

	void onUnload();

	String getName();

	String getOwner();

	String getVersion();
}
