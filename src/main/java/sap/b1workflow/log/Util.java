/*
 * Parses configuration strings into boolean, int and Level values, returning the caller's default
 * for null or unrecognised input.
 */
package sap.b1workflow.log;

import java.util.logging.Level;

class Util {
    public static boolean stringToBoolean(String val, boolean defaultValue) {
        if (val == null)
            return defaultValue;

        // Matching ignores case but not surrounding spaces, so "Yes" and "-1" are true while "
        // yes" falls back to the default.
        val = val.toLowerCase();
        if (val.equals("true") || val.equals("t") || val.equals("yes") || val.equals("y") || val.equals("1") || val.equals("-1"))
            return true;
        else if (val.equals("false") || val.equals("f") || val.equals("no") || val.equals("n") || val.equals("0"))
            return false;
        else
            return defaultValue;
    }

    public static int stringToInt(String val, int defaultValue) {
        if (val == null)
            return defaultValue;

        try {
            return Integer.parseInt(val.trim());
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    public static Level stringToLevel(String val, Level defaultValue) {
        if (val == null)
            return defaultValue;

        try {
            // Level.parse accepts a level name or an integer value, so "SEVERE" and "1000" give
            // the same level.
            return Level.parse(val.trim());
        } catch (Exception ex) {
            return defaultValue;
        }
    }

}
