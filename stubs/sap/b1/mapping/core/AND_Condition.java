/*
 * Stand-in for the maker's mapping library (sap.b1.mapping.core), which is not available here.
 * Written from the engine's own calls to it.
 */
package sap.b1.mapping.core;

import java.util.List;

/**
 * The conjunction of several logical conditions.
 */
public class AND_Condition extends LogicalCondition {

	private List<LogicalCondition> conditions;

	public AND_Condition(List<LogicalCondition> conditions) {
		this.conditions = conditions;
	}

	@Override
	public String toConditionString(String mainTableName) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	@Override
	public String toHanaConditionString(String mainTableName) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
