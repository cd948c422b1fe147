/*
 * Database server kinds as plain constants, with no codes attached.
 */
package sap.b1workflow.engine.enumeration;

public enum DatabaseTypeEnum {
	dst_MSSQL2008, dst_MSSQL2012, dst_MSSQL2014, dst_HANADB;
}
