package sap.b1workflow.engine.common;

/**
 * Creates objects of one type.
 */
public interface WFObjectFactory<T> {

	Class<? extends T> getObjectType();

	T createInstance();

	/**
	 * @return a new object of the given type, or null when this factory does not make it
	 */
	T createInstance(Class<? extends T> objectType);
}
