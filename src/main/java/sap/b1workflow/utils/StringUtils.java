/*
 * Null-safe toString: gives null for null input instead of throwing.
 */
package sap.b1workflow.utils;

public class StringUtils {

	public static String toString(Object obj) {
		if(null == obj) {
			return null;
		}
		return obj.toString();
	}
	
}
