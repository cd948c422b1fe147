/*
 * Returns the bridge held in the protected field, null until assigned.
 */
package sap.b1workflow.engine.persistence;

public class GenericDataSourceBridge<T> implements DataSourceBridge<T> {

	protected T datasourceBridge;

	@Override
	public T getBridge() {
		return datasourceBridge;
	}

}
