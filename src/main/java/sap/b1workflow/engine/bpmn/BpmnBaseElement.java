/*
 * Base contract for BPMN elements: an id, a path, a parent container, named properties,
 * documentation entries and a validity check.
 */
package sap.b1workflow.engine.bpmn;

import java.util.List;

/**
 * <p>
 * 反映BPMN中{@link BaseElement}的基类对象接口
 * </p>
 */
public interface BpmnBaseElement {

	String getId();
	void setId(String id);
	
	String getPath();
	
	BpmnElementContainer getParent();
	void setParent(BpmnElementContainer container);
	
	Object getProperty(String name);
	void setProperty(String propName, Object value);
	
	boolean isValid(List<String> messages);
	
	List<? extends BpmnDocumentation> getDocumentations();

}
