/*
 * Stand-in for the maker's mapping library (sap.b1.mapping.core), which is not available here.
 * Written from the engine's own calls to it.
 */
package sap.b1.mapping.core;

import sap.b1.mapping.core.enumeration.JoinType;

/**
 * Joins the table of another mapped class, under an alias, to the query's main table.
 */
public class JoinCondition extends Condition {

	private JoinType joinType;
	private Class<?> joinedClass;
	private String joinedObjectAlias;
	private TwoFieldCondition joinCondition;

	public JoinCondition(JoinType joinType, Class<?> joinedClass, String joinedObjectAlias,
			TwoFieldCondition joinCondition) {
		this.joinType = joinType;
		this.joinedClass = joinedClass;
		this.joinedObjectAlias = joinedObjectAlias;
		this.joinCondition = joinCondition;
	}

	public JoinType getJoinType() {
		return joinType;
	}

	public Class<?> getJoinedClass() {
		return joinedClass;
	}

	public String getJoinedObjectAlias() {
		return joinedObjectAlias;
	}

	/**
	 * The ON clause, or null for none.
	 */
	public TwoFieldCondition getJoinCondition() {
		return joinCondition;
	}
}
