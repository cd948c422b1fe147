/*
 * Stand-in for the maker's mapping library (sap.b1.mapping.core), which is not available here.
 * Written from the engine's own calls to it.
 */
package sap.b1.mapping.core.enumeration;

public enum JoinType {
	InnerJoin,
	OuterJoin,
	LeftJoin,
	RightJoin
}
