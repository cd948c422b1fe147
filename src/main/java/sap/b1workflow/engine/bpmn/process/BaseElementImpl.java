/*
 * Common base for BPMN model elements: it keeps the id, element tag, parent container,
 * documentation list and a loose property map. The element's path is built by joining the parent's
 * path and this element's id. Subclasses override isValid to report problems into a shared error
 * list.
 */
package sap.b1workflow.engine.bpmn.process;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import sap.b1.mapping.core.PersistentObject;
import sap.b1workflow.engine.bpmn.BpmnBaseElement;
import sap.b1workflow.engine.bpmn.BpmnElementContainer;
import sap.b1workflow.engine.config.WorkflowEngineConfig;

public abstract class BaseElementImpl implements BpmnBaseElement {

	protected String id;

	protected String elementTag;

	protected Map<String, Object> properties;

	protected BpmnElementContainer parent = null;

	protected List<DocumentationImpl> documents = new LinkedList<DocumentationImpl>();

	public BaseElementImpl(String id, String elementTag, BpmnElementContainer parent) {
		this.id = id;
		this.elementTag = elementTag;
		this.parent = parent;
	}

	@Override
	public String getId() {
		String result = id;
		// A persistent element without an id takes a new one from the configured generator and
		// keeps it. If the generator throws, the original null or empty id is returned.
		if ((result == null || result.isEmpty()) && PersistentObject.class.isAssignableFrom(this.getClass())) {
			try {
				id = result;
				PersistentObject persistentObject = (PersistentObject) this;
				result = id = WorkflowEngineConfig.getDefaultInstance().getIdGenerator()
						.getNextId(persistentObject.getClass());
			} catch (Exception ex) {

			}
		}
		return result;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public List<DocumentationImpl> getDocumentations() {
		return documents;
	}

	@Override
	public BpmnElementContainer getParent() {
		return parent;
	}

	public void setParent(BpmnElementContainer scope) {
		this.parent = scope;
	}

	/**
	 * Uses the id field directly, so an id that getId would generate is not part of the path.
	 * Example: a parent path "/p1" with id "t2" gives "/p1/t2", and a parent path "/" gives "/t2".
	 * With no parent, or a parent path of null, the result is "/".
	 */
	public String getPath() {
		if (parent != null && parent.getPath() != null) {
			String path = parent.getPath();
			if (!path.endsWith("/"))
				path += "/";
			path += id;
			return path;
		}

		return "/";
	}

	@Override
	public Object getProperty(String name) {
		// The map is created only on the first setProperty, so reading before any write returns
		// null.
		if (null == properties)
			return null;
		return properties.get(name);
	}

	@Override
	public void setProperty(String name, Object value) {
		if (properties == null)
			properties = new HashMap<>();
		properties.put(name, value);
	}

	@Override
	public boolean isValid(List<String> errorContainer) {
		// Default for elements with nothing to check; the error list is left untouched.
		return true;
	}

}
