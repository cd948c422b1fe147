/*
 * Keeps only the most recent exception reported to it, discarding message and code.
 */
package sap.b1workflow.log;

import java.util.logging.ErrorManager;

class SimpleLogErrorManager extends ErrorManager {
    Exception e;

    @Override
    public void error(String msg, Exception ex, int code) {
        e = ex;
    }
}
