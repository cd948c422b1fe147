package sap.b1workflow.engine.persistence;

/**
 * Gives access to an underlying connection or data source.
 *
 * @param <T>
 *            bridge type
 */
public interface DataSourceBridge<T> {

	/**
	 * Each implementation decides what is wrapped, and T fixes its type.
	 */
	T getBridge();

}
