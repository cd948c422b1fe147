package sap.b1workflow.engine.persistence.manager;

import java.util.LinkedList;
import java.util.List;

import sap.b1.mapping.core.Condition;
import sap.b1.mapping.core.FieldCondition;
import sap.b1.mapping.core.PersistentObject;
import sap.b1workflow.engine.entity.IdEntity;
import sap.b1workflow.engine.persistence.AbstractManager;
import sap.b1workflow.engine.persistence.PersistentSession;

/**
 * Keeps the next ids in table SWID of the common database.
 */
public class DbIdManager extends AbstractManager implements IdManager {

	public DbIdManager() {
		super();
	}

	/**
	 * Raises the Value of the type's SWID row (named after the class) by one and returns it. The
	 * row is made on first use, starting from the highest key already stored for the type
	 * (IdEntity.checkExistingData).
	 */
	@Override
	public String getNextId(Class<? extends PersistentObject> type) {
		PersistentSession session = getPersistentSession();
		List<Condition> conditions = new LinkedList<Condition>();
		conditions.add(new FieldCondition(IdEntity.class, "name", type.getName()));
		IdEntity idEntity = session.selectOneByConditions(IdEntity.class, conditions);
		boolean isNew = null == idEntity;
		if (isNew) {
			idEntity = new IdEntity();
			idEntity.setId(type.getName());
			idEntity.setValue("0");
			idEntity.checkExistingData(session);
		}
		String nextId = Long.toString(Long.parseLong(idEntity.getValue()) + 1);
		idEntity.setValue(nextId);
		if (isNew) {
			session.insert(idEntity);
		} else {
			idEntity.setForceUpdate(true);
			session.update(idEntity);
		}
		return nextId;
	}
}
