package sap.b1workflow.engine.msg.b1;

/**
 * One key and value of a message's trigger parameters, for example "User" and its name.
 */
public class B1MessageParam {

	private final String key;
	private final String value;

	public B1MessageParam(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
