package com.sap.b1wf.engine.runtime.manager;

import com.sap.b1wf.engine.entity.PersistentObject;
import com.sap.b1wf.engine.entity.condition.Condition;
import com.sap.b1wf.engine.entity.condition.FieldCondition;
import com.sap.b1wf.engine.entity.condition.SchemaCondition;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import sap.b1workflow.engine.context.Context;

/**
 * Query by example: each non-null declared field of the entity becomes a field condition on the
 * select.
 */
public class EntityManager  extends AbstractManager{
	/**
	 * find out the key field of the specified entity class
	 * @param clz the specified entity class
	 * @return the first Field object marked as key, null if no key
	 */
	private Field getKeyField(Class<? extends PersistentObject> clz){
		// Only fields declared on the class itself are checked, not inherited ones; the first key
		// field in declaration order wins.
		Field[] fields = clz.getDeclaredFields();
		for(Field field:fields){
			com.sap.b1wf.engine.annotation.Field fieldAnnotation = field.getAnnotation(com.sap.b1wf.engine.annotation.Field.class);
			if(fieldAnnotation.isKey()){
				return field;
			}
		}
		return null;//can' find for it
	}
	
	/**
	 * A field left null adds no condition. Primitive fields are never null once boxed, so an int
	 * of 0 always adds a condition. Fields that cannot be read are printed and skipped.
	 */
	private <T extends PersistentObject> List<Field> getConditionFields(T entity){
		List<Field> condFields = new ArrayList<Field>();
		Field[] fields = entity.getClass().getDeclaredFields();//get all the field of the entity
		for(Field field:fields)
		{
			//power up the filed, since it is annotation field.
			field.setAccessible(true);
			Object value;
			try {
				value = field.get(entity);
				if(null!=value){
					condFields.add(field);
				}
			} catch (IllegalArgumentException e) {				
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return condFields;
	}
	
	public <T extends PersistentObject> List<? extends PersistentObject> find(String companyDbName,T entity){
		List<Condition> conds = new LinkedList<Condition>();
		// The schema condition comes first so the query targets the given company database; the
		// overload without a name adds none.
		conds.add(new SchemaCondition(companyDbName));
		//get all the conditions from the entity(same as the JPA)
		List<Field> fields = getConditionFields(entity);
		for (Field field:fields){
			conds.add(new FieldCondition(entity,field));
		}
		//query the result now.
		return Context.getCommandContext().getPersistentSession().select(entity.getClass(),conds);
	}
	
	public <T extends PersistentObject> List<? extends PersistentObject> find(T entity){
		List<Condition> conds = new LinkedList<Condition>();
	    //get all the conditions from the entity(same as the JPA)
		List<Field> fields = getConditionFields(entity);
		for (Field field:fields){
			conds.add(new FieldCondition(entity,field));
		}
		//query the result now.
		return Context.getCommandContext().getPersistentSession().select(entity.getClass(),conds);	
	}
	
	public <T extends PersistentObject> T findA(String companyDbName,T entity){
		T result = null;
		List<? extends PersistentObject> results = find(companyDbName, entity);
		// Returns the first row, or null when the result is null or empty; further matches are
		// ignored, in whatever order select returns them.
		if(null!=results&&0<results.size()){
			result = (T) results.get(0);
		}
		return result;
	}
	
	public <T extends PersistentObject> T findA(T entity){
		T result = null;
		List<? extends PersistentObject> results = find(entity);
		if(null!=results&&0<results.size()){
			result = (T) results.get(0);
		}
		return result;
	}
}
