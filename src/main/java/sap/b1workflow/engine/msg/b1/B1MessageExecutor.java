package sap.b1workflow.engine.msg.b1;

/**
 * Handles one ERP message. HandleB1MessageCmd logs under this class.
 */
public class B1MessageExecutor {
}
