/*
 * Stores named variables in two maps: one for values and one for item subject references. A name
 * is declared only when it is first set with a non-empty item subject. Later sets change only its
 * value. The whole scope can be saved as XML: a root element holds one var element per declared
 * name, with key, itemSubjectRef and class attributes and the value as text. fromSerializedString
 * replaces the contents of both maps with what it reads.
 */
package sap.b1workflow.engine.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import sap.b1.log.LogHelper;
import sap.b1workflow.engine.bpmn.delegate.ExecutionVariableScope;
import sap.b1workflow.engine.persistence.helper.XmlDomHelper;

public class ExecutionVariableScopeImpl implements ExecutionVariableScope {
	private final static Class<?> CLS = ExecutionVariableScopeImpl.class;

	/**
	 * getVariables and getVariableNames hand out this live map and its key set, so a caller's
	 * changes write straight into the scope.
	 */
	Map<String, Object> varValues = new HashMap<String, Object>();
	Map<String, String> varSubjectRefs  = new HashMap<String, String>();

	@Override
	public Map<String, Object> getVariables() {
		return varValues;
	}

	@Override
	public Object getVariable(String variableName) {
		return varValues.get(variableName);
	}

	@Override
	public Set<String> getVariableNames() {
		return varValues.keySet();
	}

	@Override
	public void setVariable(String variableName, String itemSubject, Object value) {
		LogHelper.getInstance().logDebug(CLS, "setVariable", "setVariable[%s](%s=%s)", itemSubject, variableName, value);
		// An existing key keeps its subject and takes the new value. A new key with a null or
		// empty subject is dropped without notice. For example, on an empty scope,
		// setVariable("x", null, 5) stores nothing, ("x", "t", 5) declares x, and a later ("x",
		// null, 6) makes x equal 6 with subject t.
		if(varValues.containsKey(variableName)){
			varValues.put(variableName, value);
		}else if(null != itemSubject && ! itemSubject.isEmpty()){
			varValues.put(variableName, value);
			varSubjectRefs.put(variableName, itemSubject);
		}
	}

	@Override
	public void setVariables(ExecutionVariableScope anotherScope, Map<String, ? extends Object> variables) {
		for(String key : variables.keySet()){
			String itemSubjectRef = null;
			// Without another scope to supply subjects, every subject is null, so only keys
			// already present here are updated.
			if(null != anotherScope)
				itemSubjectRef = anotherScope.getVariableItemSubject(key);
			this.setVariable(key, itemSubjectRef, variables.get(key));
		}
	}

	@Override
	public boolean hasVariables() {
		return ! varValues.isEmpty();
	}

	@Override
	public boolean hasVariable(String variableName) {
		return varValues.containsKey(variableName);
	}

	@Override
	public void removeVariable(String variableName) {
		LogHelper.getInstance().logDebug(CLS, "removeVariable", "removeVariable(%s)", variableName);
		varValues.remove(variableName);
		varSubjectRefs.remove(variableName);
	}

	@Override
	public void removeAllVariables() {
		LogHelper.getInstance().logDebug(CLS, "removeAllVariables", "removeAllVariables()");
		varValues.clear();
		varSubjectRefs.clear();
	}

	@Override
	public String getVariableItemSubject(String variableName) {
		return varSubjectRefs.get(variableName);
	}

	@Override
	public String toSerializedString() {

		Document doc = XmlDomHelper.createDocument("root");
		Element root = (Element) doc.getFirstChild();

		// Iterates the subject map, so only declared names are written. A variable whose value is
		// null gets an element with no class attribute and no text.
		for(String strKey : varSubjectRefs.keySet()){
			Element xmlVar = doc.createElement("var");
			root.appendChild(xmlVar);
			xmlVar.setAttribute("key", strKey);
			xmlVar.setAttribute("itemSubjectRef", varSubjectRefs.get(strKey));
			Object vValue = null;
			if(varValues.containsKey(strKey))
				vValue = varValues.get(strKey);
			if(null != vValue){
				xmlVar.setAttribute("class", vValue.getClass().getName());
				xmlVar.setTextContent(XmlDomHelper.convertObjToStr(vValue));
			}
		}

		return XmlDomHelper.saveXmlDocumentToString(doc);
	}

	@Override
	public void fromSerializedString(String serialized) {
		Document doc = XmlDomHelper.parseDocumentFromString(serialized);

		varSubjectRefs.clear();
		varValues.clear();

		Element root = (Element)doc.getFirstChild();
		// The search matches var elements at any depth below the root.
		NodeList vars = root.getElementsByTagName("var");

		LogHelper.getInstance().logDebug(CLS, "fromSerializedString", "get Varaibles from stringm, there are %d variables found", vars.getLength());

        for(int i = 0; i< vars.getLength(); i++){
        	Element xmlVar = (Element)vars.item(i);
			String key = xmlVar.getAttribute("key");
			String itemSubjectRef = xmlVar.getAttribute("itemSubjectRef");
			String strValue = xmlVar.getTextContent();
			String fieldType = xmlVar.getAttribute("class");

			Class<?> type = null;
			// The DOM returns an empty string for a missing attribute, so values that were written
			// as null come back with a null type.
			if(fieldType == null  || fieldType.isEmpty())
				type = null;
			else{
				try {
					// Loads the class through the system class loader without initialising it. An
					// unknown class is rethrown as a RuntimeException, and at that point the maps
					// hold only the variables read before it.
					type = Class.forName(fieldType,false,ClassLoader.getSystemClassLoader());
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
			}

			Object vValue = XmlDomHelper.convertStrToObj(strValue, type);

			varSubjectRefs.put(key, itemSubjectRef);
			varValues.put(key, vValue);

			LogHelper.getInstance().logDebug(CLS, "fromSerializedString", "variable index=%d, key=%s, value=%s, subRef=%s", i, key,  (vValue==null)?null:vValue.toString(), itemSubjectRef);
        }
	}
}
