// Stand-in for the maker's logging library (sap.b1.log): a named value carried in a log
// record's params, written for this project from its callers.
package sap.b1.log;

public class LogParam {
	private final String name;
	private final Object value;

	LogParam(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * The value of the first LogParam called name, as text; dflt if there is none or it is null.
	 */
	public static String getStringValue(Object[] params, String name, String dflt) {
		LogParam p = find(params, name);
		if (null == p || null == p.value)
			return dflt;
		return p.value.toString();
	}

	/**
	 * The value of the first LogParam called name, as a boolean ("true" in any case for text);
	 * dflt if there is none or it is null.
	 */
	public static boolean getBooleanValue(Object[] params, String name, boolean dflt) {
		LogParam p = find(params, name);
		if (null == p || null == p.value)
			return dflt;
		if (p.value instanceof Boolean)
			return (Boolean) p.value;
		return Boolean.parseBoolean(p.value.toString());
	}

	private static LogParam find(Object[] params, String name) {
		if (null == params)
			return null;
		for (Object o : params) {
			if (o instanceof LogParam && ((LogParam) o).name.equals(name))
				return (LogParam) o;
		}
		return null;
	}
}
