/*
 * Contract for a documentation entry holding an id, a text format and its content.
 */
package sap.b1workflow.engine.bpmn;

/**
 * <p>
 * 反映XML中{@link Documentation}的基类对象接口
 * </p>
 */
public interface BpmnDocumentation {

	String getId();
	void setId(String id);
	
	String getTextFormat();
	void setTextFormat(String textFormat);
	
	String getContent();
	void setContent(String content);
	
}
