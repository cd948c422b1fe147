package com.sap.b1wf.engine.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表字段描述
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Field {

	/**
	 * 字段的名称
	 */
	public abstract String name();
	
	/**
	 * Optional second name, empty unless set. Every member here can be read through reflection at
	 * runtime, since the annotation has RUNTIME retention and applies only to fields.
	 */
	public abstract String auxiliaryName() default "";

	/**
	 * 字段最大长度
	 */
	public abstract int maxLength() default 250;
	
	/**
	 * 是否为主键/完整更新依赖键
	 */
	public abstract boolean isKey() default false;
	
	/**
	 * The "Y"/"N" field
	 */
	public abstract boolean isB1Boolean() default false;
	
	/**
	 * The datetime field
	 */
	public abstract boolean isB1DateTime() default false;

	/**
	 * Marks the last-update property
	 */
	public abstract boolean isLastUpdate() default false;

	/**
	 * Marks the version property
	 */
	public abstract boolean isVersion() default false;

	/**
	 * Whether the value of this field is read from DB
	 */
	public abstract boolean isReadable() default true;
	
	/**
	 * SQL expression used to insert/refresh this field
	 */
	public abstract String insertExpr() default "";
}
