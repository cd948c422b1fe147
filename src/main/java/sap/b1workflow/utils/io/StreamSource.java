/*
 * Supplies an InputStream so callers can read data without knowing its origin.
 */
package sap.b1workflow.utils.io;

import java.io.InputStream;

public interface StreamSource {

	InputStream getInputStream();
}
