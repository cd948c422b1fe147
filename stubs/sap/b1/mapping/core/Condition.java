/*
 * Stand-in for the maker's mapping library (sap.b1.mapping.core), which is not available here.
 * Written from the engine's own calls to it.
 */
package sap.b1.mapping.core;

/**
 * Base of every query condition: logical conditions (the WHERE clause), joins and the schema
 * (database) a query runs in.
 */
public abstract class Condition {
}
