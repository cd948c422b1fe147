package sap.b1workflow.engine.config.helper;

import sap.b1workflow.engine.config.WorkflowEngineConfig;

/**
 * Reads b1-workflow-manager.xml into the engine config. The licence settings B1WFEngine reads
 * from b1-local-machine.xml are kept on the one shared EngineConfigParse, so the static
 * parseEngineConfig sees them.
 */
public class XmlConfigHelper {
	private static final XmlConfigHelper cfgParser = new XmlConfigHelper();

	private final EngineConfigParse parse = new EngineConfigParse();

	private XmlConfigHelper() {
	}

	public static XmlConfigHelper getCfgParser() {
		return cfgParser;
	}

	/**
	 * Returns the shared parse, not a new one.
	 */
	public EngineConfigParse createParse() {
		return parse;
	}

	/**
	 * Fills and returns WorkflowEngineConfig.getDefaultInstance(); null if the file can't be used.
	 */
	public static WorkflowEngineConfig parseEngineConfig(String workflowManagerXmlPath) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
