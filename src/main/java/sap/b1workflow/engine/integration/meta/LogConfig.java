/*
 * Holds the on/off switches of the file log as plain fields behind accessors, with no logic that
 * checks or combines them.
 */
package sap.b1workflow.engine.integration.meta;

/**
 * Switches of the file log, set from the LogConfig element of b1-workflow-manager.xml. The file
 * appender reads them on every event, so the fields are volatile.
 */
public class LogConfig {
	/**
	 * Defaults before any configuration is applied: error output and append mode start on, while
	 * debug, info, warning and workflow-debug output start off.
	 */
	private volatile boolean enableDebug = false;
	private volatile boolean enableErr = true;
	private volatile boolean enableInfo = false;
	private volatile boolean enableWarning = false;
	private volatile boolean enableWfDebug = false;
	private volatile boolean enableAppendMode = true;

	public boolean isEnableDebug() {
		return enableDebug;
	}

	public void setEnableDebug(boolean enableDebug) {
		this.enableDebug = enableDebug;
	}

	public boolean isEnableErr() {
		return enableErr;
	}

	public void setEnableErr(boolean enableErr) {
		this.enableErr = enableErr;
	}

	public boolean isEnableInfo() {
		return enableInfo;
	}

	public void setEnableInfo(boolean enableInfo) {
		this.enableInfo = enableInfo;
	}

	public boolean isEnableWarning() {
		return enableWarning;
	}

	public void setEnableWarning(boolean enableWarning) {
		this.enableWarning = enableWarning;
	}

	public boolean isEnableWfDebug() {
		return enableWfDebug;
	}

	public void setEnableWfDebug(boolean enableWfDebug) {
		this.enableWfDebug = enableWfDebug;
	}

	public void setEnableAppendMode(boolean enableAppendMode) {
		this.enableAppendMode = enableAppendMode;
	}
}
