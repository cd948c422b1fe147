/*
 * Lazily creates a single instance that offers enum lookup by name. getEnumValue searches only the
 * enum types declared directly inside the object's class. It matches the type name ignoring case
 * but the constant name exactly. No match, or a failed lookup, returns null, and the failure is
 * logged.
 */
package sap.b1workflow.engine.script;

import sap.b1.log.LogHelper;

public final class ScriptUtility {
	private ScriptUtility() {

	}

	private static ScriptUtility instance = null;

	public static ScriptUtility getInstance() {
		if (null == instance) {
			instance = new ScriptUtility();
		}

		return instance;
	}

	public Object getEnumValue(final Object obj, final String typeName, final String value) throws InstantiationException, IllegalAccessException {
		Object typeInst = null;

		try {
			for (Class<?> clz : obj.getClass().getDeclaredClasses()) {
				if (clz.isEnum() && clz.getSimpleName().equalsIgnoreCase(typeName)) {
					typeInst = Enum.valueOf((Class<Enum>) clz, value);
					break;
				}
			}
		}
		catch(Exception e) {
			LogHelper.getInstance().logError(instance.getClass(), "getEnumValue", e.getMessage());
		}

		return typeInst;
	}
}
