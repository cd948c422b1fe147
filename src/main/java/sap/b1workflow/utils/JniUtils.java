/*
 * Loads a native library on class initialization so its decryption method can be called.
 */
package sap.b1workflow.utils;

import sap.b1.log.LogHelper;

public class JniUtils {

	static {
		try {
			System.loadLibrary("JniUtils");
		} catch (Exception e) {
			LogHelper.getInstance().logException(e);
		} catch (UnsatisfiedLinkError e) {
			// Load failure is only logged; native calls then throw UnsatisfiedLinkError.
			LogHelper.getInstance().logError(JniUtils.class, "loadLibrary", e.getMessage());
		}
	}
	
    public static native String decryptString(String encrypted);

}
