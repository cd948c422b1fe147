/*
 * Keeps a documentation element's id, text format and content as plain strings behind the
 * BpmnDocumentation accessors; each setter stores what it is given, null included, with no check
 * or conversion.
 */
package sap.b1workflow.engine.bpmn.process;

import sap.b1workflow.engine.bpmn.BpmnDocumentation;

/**
 * A documentation element: its id, text format and text content.
 */
public class DocumentationImpl implements BpmnDocumentation {

	/**
	 * Each of the three fields stays null until its setter is called.
	 */
	protected String id;

	protected String textFormat;

	protected String content;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getTextFormat() {
		return textFormat;
	}

	@Override
	public void setTextFormat(String textFormat) {
		this.textFormat = textFormat;
	}

	@Override
	public String getContent() {
		return content;
	}

	@Override
	public void setContent(String content) {
		this.content = content;
	}
}
