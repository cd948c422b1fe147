// Stand-in for outside code: the ERP data interface's transaction-end option (commit or roll
// back), written from its callers for this project.
package sap.businessone.diapi.remote;

public enum BoWfTransOpt {
	WF_COMMIT,
	WF_ROLL_BACK
}
