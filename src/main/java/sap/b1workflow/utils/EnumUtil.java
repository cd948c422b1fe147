package sap.b1workflow.utils;

import java.lang.reflect.Field;

public class EnumUtil {
	
	/**
	 * Returns the first constant any of whose declared fields equals value, or null.
	 */
	public static <T> T valueOf(Class<T> enumType, Object value) throws IllegalArgumentException, IllegalAccessException {
		Object[] objs = enumType.getEnumConstants();
		for (Object obj : objs) {
			for (Field field : enumType.getDeclaredFields()) {
				field.setAccessible(true);
				if (field.get(obj).equals(value))
					return (T) obj;
			}
		}
		return null;
	}

}
