package sap.b1workflow.engine.msg.b1;

import sap.b1workflow.engine.entity.B1MessageEntity;
import sap.b1workflow.engine.msg.WFMessageReceiver;

/**
 * Receives the ERP's messages, the SWFQ rows of the common database.
 */
public class B1MessageReceiver implements WFMessageReceiver<B1MessageEntity> {

	public B1MessageReceiver() {
	}
}
