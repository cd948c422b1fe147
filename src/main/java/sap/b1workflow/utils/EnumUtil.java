package sap.b1workflow.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Objects;

public class EnumUtil {
	
	/**
	 * Returns the first constant any of whose declared instance fields equals value, or null.
	 */
	public static <T> T valueOf(Class<T> enumType, Object value) throws IllegalArgumentException, IllegalAccessException {
		for (Object obj : enumType.getEnumConstants()) {
			for (Field field : enumType.getDeclaredFields()) {
				field.setAccessible(true);
				if (!Modifier.isStatic(field.getModifiers()) && Objects.equals(field.get(obj), value))
					return (T) obj;
			}
		}
		return null;
	}

}
