/*
 * User task definition whose operation and arguments come from an implementation URI. That URI
 * must begin with B1_IMPL; setImplementation parses it. The accessors then read the parsed
 * arguments, so setImplementation must run before them.
 */
package sap.b1workflow.engine.bpmn.activity;

import com.sap.b1wf.engine.core.bpmn.enumeration.UserTaskOperation;

import java.util.ArrayList;
import java.util.List;

import sap.b1workflow.engine.bpmn.BpmnElementContainer;

public class UserTaskDefinition extends HumanInvolvedTask{

	public static final String B1_IMPL="http://www.sap.com/b1/workflow/b1basicusertask/";

	public UserTaskOperation operation;
	
	public List<String> operationArguments;


	public UserTaskDefinition(String id,BpmnElementContainer parent) {
		super(id, "userTask", parent);
	}
	
	public void setImplementation(String impl)throws RuntimeException{
		
		if(!impl.startsWith(B1_IMPL)){
			throw new RuntimeException("Unknown User Task Implementation:"+impl);
		}

		// The text after the prefix is split on "/", and empty segments are skipped. For the
		// suffix "/add//17/key=5" the operation is "add" and the arguments are ["17", "key=5"].
		String s=impl.substring(B1_IMPL.length());
		String[] params=s.split("/");

		// the first non-empty segment is the operation, the rest are its arguments
		String op="";
		ArrayList<String> paramLists=new ArrayList<String>();
		for(int i=0;i<params.length;i++){
			if(null!=params[i] && !params[i].isEmpty()){
				if(op.isEmpty()){
					op=params[i];
				}else{
					paramLists.add(params[i]);
				}
			}
		}
		

		// Names are matched ignoring case, and several names can map to one operation. A suffix
		// with no non-empty segment leaves op empty, which reaches the exception below.
		if(op.equalsIgnoreCase("add") || op.equalsIgnoreCase("insert")){
			operation=UserTaskOperation.Add;
		}else if(op.equalsIgnoreCase("delete") || op.equalsIgnoreCase("remove")){
			operation=UserTaskOperation.Delete;
		}else if(op.equalsIgnoreCase("select") || op.equalsIgnoreCase("query")){
			operation=UserTaskOperation.Select;
		}else if(op.equalsIgnoreCase("update")){
			operation=UserTaskOperation.Update;
		}else if(op.equalsIgnoreCase("approve")){
			operation=UserTaskOperation.Approve;
		}else{
			throw new RuntimeException("Unknown implementation operation:"+op);
		}
		
		operationArguments=paramLists;
	}
	
	
	/**
	 * Returns the first argument, or null when there is none. In the example above it returns
	 * "17".
	 */
	public String getObjType(){
		if(operationArguments.isEmpty()){
			return null;
		}else{
			return operationArguments.get(0);
		}
	}

	/**
	 * Returns the value of the first argument of the form name=value with a non-empty value. With
	 * argName "key" and the argument "key=5", it returns "5". When nothing matches, it returns
	 * null.
	 */
	public String getImplementationArgumentByName(String argName){
		for(String arg:operationArguments){
			if(arg.matches("^"+argName+"=.+")){
				return arg.substring(argName.length()+1);
			}
		}
		return null;
	}
}
