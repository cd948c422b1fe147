/*
 * Definitions element holding a name, a target namespace and string lists of expression languages,
 * type languages and root elements.
 */
package com.sap.b1wf.engine.core.bpmn.infrastructure;

import com.sap.b1wf.engine.core.bpmn.foundation.BaseElement;

import java.util.ArrayList;
import java.util.List;

public class Definitions extends BaseElement {

	protected String name;
	protected String targetNamespace;
	/**
	 * There are no accessors, so only subclasses or this package can reach these lists.
	 */
	protected List<String> expressionLanguage = new ArrayList<String>();
	protected List<String> typeLanguage = new ArrayList<String>();
	protected List<String> rootElements = new ArrayList<String>();

}
