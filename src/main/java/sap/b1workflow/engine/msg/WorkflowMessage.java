package sap.b1workflow.engine.msg;

/**
 * Marks an incoming message the engine handles (B1MessageEntity, one SWFQ row, is the only kind).
 * The configuration keys its message receivers by the message class.
 */
public interface WorkflowMessage {
}
