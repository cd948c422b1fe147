package sap.b1workflow.engine.msg.b1;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import sap.b1.mapping.core.Condition;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.entity.B1MessageEntity;
import sap.b1workflow.engine.persistence.AbstractManager;

/**
 * Data access for the ERP's messages (SWFQ, history AWFQ). GenericManagerFactory makes one per
 * request through the public no-argument constructor.
 */
public class B1MessageManager extends AbstractManager {

	public B1MessageManager() {
		super();
	}

	/**
	 * The SWFQ rows of the registered companies, in SequenceID order. Rows of other companies are
	 * left in the queue.
	 */
	public List<B1MessageEntity> findPendingMessages() {
		List<Condition> conditions = new LinkedList<Condition>();
		List<B1MessageEntity> messages = new ArrayList<B1MessageEntity>();
		for (B1MessageEntity msg : getPersistentSession().selectList(B1MessageEntity.class, conditions)) {
			if (WorkflowEngineConfig.getDefaultInstance().isCompanyRegistered(msg.getSourceDB())) {
				messages.add(msg);
			}
		}
		// The sequence is numeric; the mapping reads it as text.
		messages.sort(Comparator.comparing(msg -> new BigDecimal(msg.getId())));
		return messages;
	}

	/**
	 * Deletes a handled row; the session's delete copies it, with IsSuccess and ResultMemo, into
	 * AWFQ.
	 */
	public void archive(B1MessageEntity msg) {
		getPersistentSession().delete(msg);
	}
}
