/*
 * Stores named workflow variables in a Hashtable keyed by name, each entry holding a value and an
 * item subject reference. setVariable writes entries, while getVariable and getItemSubject read
 * them. hasVariable is the only way to tell a stored null value from a missing name, because
 * getVariable returns null in both cases.
 */
package com.sap.b1wf.engine.bpmn.util;

import java.util.Hashtable;
import java.util.Map;

import sap.b1.log.LogHelper;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

public class VariableContainer implements Stringifiable {
	
	/**
	 * Holds one variable; because the value sits here and not directly in the Hashtable, a null
	 * value can still be stored.
	 */
	private static class InternalVariable
	{
		private String name;
		private Object value;
		private String subjectRef;
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public Object getValue() {
			return value;
		}
		public void setValue(Object value) {
			this.value = value;
		}
		public String getSubjectRef() {
			return subjectRef;
		}
		public void setSubjectRef(String subjectRef) {
			this.subjectRef = subjectRef;
		}
	}

	private Map<String, InternalVariable> values;
	
	public VariableContainer(){
		values = new Hashtable<>();
	}
	
	/**
	 * An existing name only gets its value replaced and keeps its first subject. A new name is
	 * stored only when itemSubject is non-null and non-empty, so setVariable("x", "", 5) on an
	 * empty container stores nothing. A null name makes the Hashtable lookup throw
	 * NullPointerException.
	 */
	public void setVariable(String name, String itemSubject, Object value){
		
		LogHelper.getInstance().logDebug(VariableContainer.class,
				"setVariable", "setVariable[%s](%s=%s)", itemSubject, name, value);
		
		if(this.values.containsKey(name)){
			InternalVariable v = this.values.get(name);
			v.setValue(value);
		}else{
			if((null != itemSubject) && !itemSubject.isEmpty()){
				InternalVariable v = new InternalVariable();
				v.setName(name);
				v.setSubjectRef(itemSubject);
				v.setValue(value);
				this.values.put(name, v);
			}
		}
	}
	
	public Object getVariable(String name){
		
		if(!this.values.containsKey(name)){
			return null;
		}else{
			return this.values.get(name).getValue();
		}
	}
	
	public String getItemSubject(String name){
		
		if(!this.values.containsKey(name)){
			return null;
		}else{
			return this.values.get(name).getSubjectRef();
		}
	}
	
	public boolean isEmpty(){
		return this.values.isEmpty();
	}
	
	public boolean hasVariable(String name){
		return this.values.containsKey(name);
	}

	@Override
	public String toString() {
		throw new NotImplementedException();
	}

	@Override
	public void fromString(String serialized) {
		throw new NotImplementedException();
	}
}
