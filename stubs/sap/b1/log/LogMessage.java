// Stand-in for the maker's logging library (sap.b1.log): a log message with its params,
// written for this project from its callers.
package sap.b1.log;

/**
 * The formatted text of one log call and its LogParam entries (MessageId, Debug).
 */
public class LogMessage {
	private final String message;
	private final Object[] params;

	LogMessage(String message, Object[] params) {
		this.message = message;
		this.params = params;
	}

	public String getMessage() {
		return message;
	}

	public Object[] getParams() {
		return params;
	}

	@Override
	public String toString() {
		return message;
	}
}
