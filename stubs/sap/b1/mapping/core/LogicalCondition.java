/*
 * Stand-in for the maker's mapping library (sap.b1.mapping.core), which is not available here.
 * Written from the engine's own calls to it.
 */
package sap.b1.mapping.core;

/**
 * A condition that renders as a predicate of the WHERE clause or of a join's ON clause.
 */
public abstract class LogicalCondition extends Condition {

	/**
	 * Renders the predicate in the SQL Server dialect (bracketed names).
	 *
	 * @param mainTableName the table of the query, which qualifies columns that have no alias
	 */
	public abstract String toConditionString(String mainTableName);

	/**
	 * Renders the predicate in the HANA dialect (double-quoted names).
	 *
	 * @param mainTableName the table of the query, which qualifies columns that have no alias
	 */
	public abstract String toHanaConditionString(String mainTableName);

	/**
	 * [table or alias].[column], or "table or alias"."column" in the HANA dialect; a null alias
	 * stands for the main table.
	 */
	static String column(String mainTableName, String alias, MappingField field, boolean hana) {
		String open = hana ? "\"" : "[";
		String close = hana ? "\"" : "]";
		return (null == alias ? open + mainTableName + close : alias) + "." + open + field.getFieldAlias() + close;
	}
}
