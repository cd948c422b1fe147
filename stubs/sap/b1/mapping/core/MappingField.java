/*
 * Stand-in for the maker's mapping library (sap.b1.mapping.core), which is not available here.
 * Written from the engine's own calls to it.
 */
package sap.b1.mapping.core;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import sap.b1.mapping.core.annotation.FieldName;

/**
 * One mapped column of a persistent class: a getter carrying @FieldName, and its setter.
 */
public class MappingField {

	private Method getter;
	private Method setter;
	private Field field;
	private Class<?> ownerClass;
	private FieldName annotation;

	/**
	 * @param getter a getter carrying @FieldName
	 * @param ownerClass the persistent class the column is read for
	 */
	public MappingField(Method getter, Class<?> ownerClass) throws NoSuchFieldException {
		this.getter = getter;
		this.ownerClass = ownerClass;
		this.annotation = getter.getAnnotation(FieldName.class);
		if (null == annotation) {
			throw new NoSuchFieldException(getter.getName() + " of " + ownerClass.getName() + " carries no @FieldName");
		}
		getter.setAccessible(true);
	}

	/**
	 * @param field a Java field whose getter (getX or isX) carries @FieldName
	 * @param ownerClass the persistent class the column is read for
	 */
	public MappingField(Field field, Class<?> ownerClass) throws NoSuchFieldException {
		this(findGetter(ownerClass, field.getName()), ownerClass);
		this.field = field;
	}

	/**
	 * The mapped field of a class named by its Java field name ("taskId" gives getTaskId,
	 * "isActive" gives isActive).
	 */
	static MappingField forJavaField(Class<?> ownerClass, String javaFieldName) {
		try {
			return new MappingField(findGetter(ownerClass, javaFieldName), ownerClass);
		} catch (NoSuchFieldException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	private static Method findGetter(Class<?> ownerClass, String javaFieldName) throws NoSuchFieldException {
		String cap = Character.toUpperCase(javaFieldName.charAt(0)) + javaFieldName.substring(1);
		String[] names = { "get" + cap, "is" + cap, javaFieldName };
		for (Class<?> c = ownerClass; null != c && !Object.class.equals(c); c = c.getSuperclass()) {
			for (String name : names) {
				for (Method m : c.getDeclaredMethods()) {
					if (m.getName().equals(name) && 0 == m.getParameterCount() && m.isAnnotationPresent(FieldName.class)) {
						return m;
					}
				}
			}
		}
		throw new NoSuchFieldException(javaFieldName + " of " + ownerClass.getName() + " has no getter with @FieldName");
	}

	/**
	 * The name that identifies this field in a map of the class's fields.
	 */
	public String getFieldName() {
		return null != field ? field.getName() : getter.getName();
	}

	/**
	 * The column name.
	 */
	public String getFieldAlias() {
		return annotation.fieldName();
	}

	public boolean isReadable() {
		return annotation.isReadable();
	}

	public boolean isKey() {
		return annotation.isKey();
	}

	public boolean isB1DateTime() {
		return annotation.isB1DateTime();
	}

	/**
	 * The column holding the time of day of an ERP date, or null when there is none.
	 */
	public String getAuxiliaryFieldAlias() {
		String alias = annotation.auxiliaryFieldName();
		return alias.trim().isEmpty() ? null : alias;
	}

	public boolean isLastUpdate() {
		return annotation.isLastUpdate();
	}

	public boolean isVersionColumn() {
		return annotation.isVersionColumn();
	}

	/**
	 * The SQL expression inserted instead of a value, or null when there is none.
	 */
	public String getInsertValueExpression() {
		String expression = annotation.insertValueExpression();
		return expression.trim().isEmpty() ? null : expression;
	}

	public int getMaxLength() {
		return annotation.maxLength();
	}

	/**
	 * The getter carrying @FieldName, made accessible.
	 */
	public Method getGetter() {
		return getter;
	}

	/**
	 * The setter paired with the getter (getX or isX gives setX), made accessible.
	 */
	public Method getSetter() {
		if (null == setter) {
			String name = getter.getName();
			name = "set" + name.substring(name.startsWith("is") ? 2 : 3);
			setter = findSetter(ownerClass, name);
			if (null == setter) {
				setter = findSetter(getter.getDeclaringClass(), name);
			}
			if (null == setter) {
				throw new IllegalStateException(name + " of " + ownerClass.getName() + " not found");
			}
			setter.setAccessible(true);
		}
		return setter;
	}

	private Method findSetter(Class<?> cls, String name) {
		for (Class<?> c = cls; null != c && !Object.class.equals(c); c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && 1 == m.getParameterCount()
						&& m.getParameterTypes()[0].isAssignableFrom(getter.getReturnType())) {
					return m;
				}
			}
		}
		return null;
	}
}
