// Stand-in for the maker's logging library (sap.b1.log): the message ids of the engine's log
// records, written for this project from its callers. The numbers are this project's own.
package sap.b1.log;

/**
 * toString gives the number, the same text getId().toString() gives, so the MsgID column holds
 * numbers whichever way a caller takes the id.
 */
public enum LogMessageId {
	eGeneralError(1000),
	eWrongConfigFormat(1001),
	eStartInstanceFail(1002),
	eCancelInstanceFail(1003),
	ePickupTaskFail(1004),
	eCompleteTaskFail(1005),
	eFarwardTaskFail(1006),
	eImportTemplateFail(1007),
	eActiveTemplateFail(1008),
	eDeleteTemplateFail(1009),
	eDeactiveTemplateFail(1010),
	eJavaScriptFail(1011),
	wGeneralWarning(2000),
	wPickedupAlready(2001);

	private final Integer id;

	private LogMessageId(int id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}

	@Override
	public String toString() {
		return id.toString();
	}
}
