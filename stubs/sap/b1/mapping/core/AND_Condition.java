/*
 * Stand-in for the maker's mapping library (sap.b1.mapping.core), which is not available here.
 * Written from the engine's own calls to it.
 */
package sap.b1.mapping.core;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * The conjunction of several logical conditions.
 */
public class AND_Condition extends LogicalCondition {

	private List<LogicalCondition> conditions;

	public AND_Condition(List<LogicalCondition> conditions) {
		this.conditions = conditions;
	}

	/**
	 * c1 AND c2 AND ...
	 */
	@Override
	public String toConditionString(String mainTableName) {
		return join(c -> c.toConditionString(mainTableName));
	}

	@Override
	public String toHanaConditionString(String mainTableName) {
		return join(c -> c.toHanaConditionString(mainTableName));
	}

	private String join(Function<LogicalCondition, String> render) {
		return conditions.stream().map(render).collect(Collectors.joining(" AND "));
	}
}
