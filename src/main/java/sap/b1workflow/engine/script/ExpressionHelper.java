/*
 * Moves values between a workflow step's input, output and data object variable scopes.
 * initDataSet fills each scope with default instances from createNewDataInstance. doDataAssignment
 * then pairs each input or output definition with its association and runs each assignment as a
 * to/from expression pair. analyzeExpression parses expression strings into typed expressions.
 * evaluate reads the source value from a context variable, from one property of it, or from the
 * script engine, and setContextVariableValue writes it to the target, either replacing a whole
 * variable or setting one property through setDataItemProperty.
 */
package sap.b1workflow.engine.script;

import com.sap.b1wf.engine.script.ExpressionManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import sap.b1.log.LogHelper;
import sap.b1workflow.engine.bpmn.data.B1TaskInputInstance;
import sap.b1workflow.engine.bpmn.data.B1TaskOutputInstance;
import sap.b1workflow.engine.bpmn.data.DataAssignmentDefinition;
import sap.b1workflow.engine.bpmn.data.DataIOAssociationDefinition;
import sap.b1workflow.engine.bpmn.data.DataInputDefImpl;
import sap.b1workflow.engine.bpmn.data.DataItemDefinition;
import sap.b1workflow.engine.bpmn.data.DataObjectDefImpl;
import sap.b1workflow.engine.bpmn.data.DataOutputDefImpl;
import sap.b1workflow.engine.bpmn.data.DictionaryDataObjectDef;
import sap.b1workflow.engine.bpmn.data.DictionaryDataObjectInstance;
import sap.b1workflow.engine.bpmn.delegate.ExecutionVariableContext;
import sap.b1workflow.engine.bpmn.delegate.ExecutionVariableScope;
import sap.b1workflow.engine.msg.b1.B1MessageParam;

public class ExpressionHelper {
	/**
	 * Puts a default value into the context for each definition whose id is not yet in its scope,
	 * so values already present survive a repeated call. Inputs, outputs and data objects each go
	 * to their own scope, stored with the item subject ref as type. An unsupported subject ref
	 * stores null. Any other definition class throws, which stops the loop part-way and leaves the
	 * earlier items already set.
	 */
	public static <T extends DataItemDefinition> void initDataSet(ExpressionManager exprMgr,
			ExecutionVariableContext varContext, List<T> dataSet) throws RuntimeException {
		for (T var : dataSet) {
			if (var instanceof DataInputDefImpl) {
				String dataId = ((DataInputDefImpl) var).getId();
				if (!varContext.getInputParamVars().hasVariable(dataId)) {
					varContext.getInputParamVars().setVariable(dataId, var.getItemSubjectRef(),
							createNewDataInstance(var));
				}
			} else if (var instanceof DataOutputDefImpl) {
				String dataId = ((DataOutputDefImpl) var).getId();
				if (!varContext.getOutputParamVars().hasVariable(dataId)) {
					varContext.getOutputParamVars().setVariable(dataId, var.getItemSubjectRef(),
							createNewDataInstance(var));
				}
			} else if (var instanceof DataObjectDefImpl) {
				String dataId = ((DataObjectDefImpl) var).getId();
				if (!varContext.getDataObjectVars().hasVariable(dataId)) {
					varContext.getDataObjectVars().setVariable(dataId, var.getItemSubjectRef(),
							createNewDataInstance(var));
				}
			} else {
				throw new RuntimeException("Unknown data item definition " + var.getClass());
			}
		}
	}

	/**
	 * For each input, the first association whose target ref equals the input id is applied. For
	 * each output, the first association whose source ref equals the output id is applied. A
	 * definition with no matching association is left untouched. Any other definition class
	 * throws.
	 */
	public static <T extends DataItemDefinition> void doDataAssignment(ExpressionManager exprMgr,
			ExecutionVariableContext varContext, List<DataIOAssociationDefinition> ioAssociationDefList,
			List<T> dataSet) {
		for (T var : dataSet) {
			if (var instanceof DataInputDefImpl) {
				String dataId = ((DataInputDefImpl) var).getId();
				for (DataIOAssociationDefinition dataDef : ioAssociationDefList) {
					if (dataDef.getTargetRef().equals(dataId)) {
						doAssignment_OneInputAssociation(exprMgr, varContext, var, dataDef);
						break; // one-to-one
					}
				}
			} else if (var instanceof DataOutputDefImpl) {
				String dataId = ((DataOutputDefImpl) var).getId();
				for (DataIOAssociationDefinition dataDef : ioAssociationDefList) {
					if (dataDef.getSourceRef().equals(dataId)) {
						doAssignment_OneOutputAssociation(exprMgr, varContext, var, dataDef);
						break; // one-to-one
					}
				}
			} else {
				throw new RuntimeException("should not be here, unknown DataItemDefinition type in doAssignment() method");
			}
		}
	}

	/**
	 * An association with no assignments is treated as a single assignment from its source ref to
	 * its target ref. Otherwise its assignments run in list order, so a later one can overwrite an
	 * earlier target. Returns the value of the last assignment.
	 */
	private static <T extends DataItemDefinition> Object doAssignment_OneInputAssociation(
			ExpressionManager exprMgr, ExecutionVariableContext varContext, T variableDef,
			DataIOAssociationDefinition ioAssociationDef) {
		Object result = varContext.getInputParamVars().getVariable(variableDef.getId());
		if (ioAssociationDef.getAssignments().isEmpty()) {
			result = assignValueByExpressions(exprMgr, varContext, (DataInputDefImpl) variableDef,
					ioAssociationDef.getTargetRef(), ioAssociationDef.getSourceRef());
		} else {
			for (DataAssignmentDefinition assign : ioAssociationDef.getAssignments()) {
				result = assignValueByExpressions(exprMgr, varContext, (DataInputDefImpl) variableDef,
						assign.getTo(), assign.getFrom());
			}
		}
		return result;
	}

	/**
	 * Same as the input case, but starts from the output scope and casts to an output definition,
	 * so the definition must be one.
	 */
	private static <T extends DataItemDefinition> Object doAssignment_OneOutputAssociation(
			ExpressionManager exprMgr, ExecutionVariableContext varContext, T variableDef,
			DataIOAssociationDefinition ioAssociationDef) {
		Object result = varContext.getOutputParamVars().getVariable(variableDef.getId());
		if (ioAssociationDef.getAssignments().isEmpty()) {
			result = assignValueByExpressions(exprMgr, varContext, (DataOutputDefImpl) variableDef,
					ioAssociationDef.getTargetRef(), ioAssociationDef.getSourceRef());
		} else {
			for (DataAssignmentDefinition assign : ioAssociationDef.getAssignments()) {
				result = assignValueByExpressions(exprMgr, varContext, (DataOutputDefImpl) variableDef,
						assign.getTo(), assign.getFrom());
			}
		}
		return result;
	}

	/**
	 * Both sides are parsed with "id:" as the default prefix, so a bare name like "total" becomes
	 * an id expression. For an input definition a bare target is rewritten as an input expression,
	 * which pins the write to the input scope and lets a dotted name set one property: target
	 * "order.total" gives id "order" and property "total". The source is evaluated before the
	 * target is written, and that value is returned.
	 */
	private static Object assignValueByExpressions(ExpressionManager exprMgr, ExecutionVariableContext varContext,
			DataItemDefinition def, String toExpression, String fromExpression) {
		InternalExpression toExpr = analyzeExpression(toExpression, "id:");
		InternalExpression fromExpr = analyzeExpression(fromExpression, "id:");
		if (toExpr instanceof IdExpression && def instanceof DataInputDefImpl) {
			toExpr = new InputExpression("in:" + ((IdExpression) toExpr).id);
		}

		Object o = evaluate(exprMgr, varContext, fromExpr);
		setContextVariableValue(varContext, toExpr, o);
		return o;
	}

	/**
	 * A prefixed target with a property changes the existing holder object in place, and throws if
	 * that variable is missing or null. Without a property, the variable itself is replaced and
	 * stored with type null. A bare id target searches data objects, then inputs, then outputs,
	 * and writes to the first scope holding the id; this order differs from the one evaluate reads
	 * in.
	 */
	private static void setContextVariableValue(ExecutionVariableContext varContext, InternalExpression toExpr,
			Object o) {
		if (toExpr instanceof InputExpression) {
			String id = ((InputExpression) toExpr).id;
			String property = ((InputExpression) toExpr).propertyName;

			if (property != null && !property.isEmpty()) {
				Object oVar = varContext.getInputParamVars().getVariable(id);
				if (null == oVar) {
					throw new RuntimeException("Can't find the value of " + id + " in current context");
				}

				setDataItemProperty(oVar, property, o);
			} else {
				varContext.getInputParamVars().setVariable(id, null, o);
			}
		} else if (toExpr instanceof OutputExpression) {
			String id = ((OutputExpression) toExpr).id;
			String property = ((OutputExpression) toExpr).propertyName;

			if (property != null && !property.isEmpty()) {
				Object oVar = varContext.getOutputParamVars().getVariable(id);
				if (null == oVar) {
					throw new RuntimeException("Can't find the value of " + id + " in current context");
				}

				setDataItemProperty(oVar, property, o);
			} else {
				varContext.getOutputParamVars().setVariable(id, null, o);
			}
		} else if (toExpr instanceof DataObjectExpression) {
			String id = ((DataObjectExpression) toExpr).id;
			String property = ((DataObjectExpression) toExpr).propertyName;

			if (property != null && !property.isEmpty()) {
				Object oVar = varContext.getDataObjectVars().getVariable(id);
				if (null == oVar) {
					ExecutionVariableScope allVars = varContext.getDataObjectVars();
					throw new RuntimeException("Can't find the value of " + id + " in current context, there are "
							+ allVars.getVariables().size() + " vars in context");
				}

				setDataItemProperty(oVar, property, o);
			} else {
				varContext.getDataObjectVars().setVariable(id, null, o);
			}
		} else if (toExpr instanceof IdExpression) {
			String id = ((IdExpression) toExpr).id;

			if (varContext.getDataObjectVars().hasVariable(id) == true) {
				varContext.getDataObjectVars().setVariable(id, null, o);
			} else if (varContext.getInputParamVars().hasVariable(id) == true) {
				varContext.getInputParamVars().setVariable(id, null, o);
			} else if (varContext.getOutputParamVars().hasVariable(id) == true) {
				varContext.getOutputParamVars().setVariable(id, null, o);
			} else {
				throw new RuntimeException("Can't find the id " + id + " in current variable context");
			}
		} else {
			throw new RuntimeException("The toExpression can only support input/output/dataobject types.");
		}
	}

	// @param oValue is the Java object to be set value
	private static void setDataItemProperty(Object oValue, String property, Object o) {
		// Tries the task input, task output and dictionary types first, then a public field of
		// exactly that name. Last comes the first public one-argument method named set plus the
		// property, compared ignoring case, so "amount" matches setAmount. With overloaded
		// setters, the one picked depends on the order getMethods returns them. Runtime exceptions
		// pass through unchanged, while checked reflection exceptions, including one thrown inside
		// the setter, are wrapped.
		try {
			if (oValue instanceof B1TaskInputInstance) {
				B1TaskInputInstance b1TaskInput = (B1TaskInputInstance) oValue;
				b1TaskInput.setProperty(property, o);
				return;
			}

			if (oValue instanceof B1TaskOutputInstance) {
				B1TaskOutputInstance b1TaskOutput = (B1TaskOutputInstance) oValue;
				b1TaskOutput.setProperty(property, o);
				return;
			}

			if (oValue instanceof DictionaryDataObjectInstance) {
				DictionaryDataObjectInstance dobjDictionary = (DictionaryDataObjectInstance) oValue;
				dobjDictionary.putItem(property, o);
				return;
			}

			Field f;
			try {
				f = oValue.getClass().getField(property);
			} catch (NoSuchFieldException e) {
				// no public field, fall back to the setter lookup below
				f = null;
			}
			if (f != null) {
				f.set(oValue, o);
				return;
			}

			// add the logic to find getter/setter method, and call it to access field's
			// value
			Method[] methods = oValue.getClass().getMethods();
			for (Method m : methods) {
				if (m.getName().equalsIgnoreCase("set" + property) && m.getParameterTypes().length == 1) {
					m.invoke(oValue, o);
					return;
				}
			}

			throw new RuntimeException(
					"Failed to find property " + property + " on object " + oValue.getClass().getName());
		} catch (RuntimeException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new RuntimeException("Runtime exception", ex);
		}
	}

	// @param oValue is the Java object to be get value
	private static Object getDataItemProperty(Object oValue, String property) throws RuntimeException {
		// Uses the same lookup order as setDataItemProperty. The method match is a zero-argument
		// method named get plus the property, ignoring case, so accessors named with "is" are not
		// found and the call throws.
		try {
			if (oValue instanceof B1TaskInputInstance) {
				B1TaskInputInstance b1TaskInput = (B1TaskInputInstance) oValue;
				return b1TaskInput.getProperty(property);
			}

			if (oValue instanceof B1TaskOutputInstance) {
				B1TaskOutputInstance b1TaskOutput = (B1TaskOutputInstance) oValue;
				return b1TaskOutput.getProperty(property);
			}

			if (oValue instanceof DictionaryDataObjectInstance) {
				DictionaryDataObjectInstance dobjDictionary = (DictionaryDataObjectInstance) oValue;
				return dobjDictionary.getItem(property);
			}

			Field f;
			try {
				f = oValue.getClass().getField(property);
			} catch (NoSuchFieldException e) {
				// no public field, fall back to the getter lookup below
				f = null;
			}
			if (f != null) {
				return f.get(oValue);
			}

			// add the logic to find getter/setter method, and call it to access field's
			// value
			Method[] methods = oValue.getClass().getMethods();
			for (Method m : methods) {
				if (m.getName().equalsIgnoreCase("get" + property) && m.getParameterTypes().length == 0) {
					return m.invoke(oValue);
				}
			}

			throw new RuntimeException(
					"Failed to find property " + property + " on object " + oValue.getClass().getName());
		} catch (RuntimeException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new RuntimeException("Runtime exception", ex);
		}
	}

	// creates a new instance according to the data item definition, or null if the type is not supported
	public static Object createNewDataInstance(DataItemDefinition itemDefinition) {
		// Passes no start parameters, so a dictionary data object starts empty.
		return createNewDataInstance(itemDefinition, null);
	}

	/**
	 * Picks the value by definition class and item subject ref. A "String" ref gives an empty
	 * string for inputs and outputs, the user task input and output refs give task instances, and
	 * a dictionary data object definition gives a dictionary instance. Anything else gives null,
	 * which initDataSet still stores.
	 */
	public static Object createNewDataInstance(DataItemDefinition itemDefinition, List<?> startParams) {
		if (itemDefinition instanceof DataInputDefImpl
				&& itemDefinition.getItemSubjectRef().equals("String")) {
			return "";
		} else if (itemDefinition instanceof DataInputDefImpl && itemDefinition
				.getItemSubjectRef().equals("http://www.sap.com/b1:UserTaskInput")) {
			return new B1TaskInputInstance((DataInputDefImpl) itemDefinition);
		} else if (itemDefinition instanceof DataOutputDefImpl
				&& itemDefinition.getItemSubjectRef().equals("http://www.sap.com/b1:UserTaskOutput")) {
			return new B1TaskOutputInstance((DataOutputDefImpl) itemDefinition);
		} else if (itemDefinition instanceof DataOutputDefImpl && itemDefinition.getItemSubjectRef().equals("String")) {
			return "";
		} else if (itemDefinition instanceof DictionaryDataObjectDef) {
			DictionaryDataObjectInstance ddoInst = new DictionaryDataObjectInstance(
					(DictionaryDataObjectDef) itemDefinition);
			// Start parameters are copied only when the list is non-empty and the definition is
			// flagged for start params. Each element must be a B1MessageParam or the cast throws,
			// and null elements are skipped.
			if (null != startParams && 0 < startParams.size() && ((DictionaryDataObjectDef) itemDefinition).isStartParams()) {
				for (Object param : startParams) {
					B1MessageParam msgParam = (B1MessageParam) param;
					if (null != msgParam) {
						ddoInst.setItem(msgParam.getKey(), msgParam.getValue());
					}
				}
			}

			return ddoInst;
		} else {
			return null;
		}
	}

	/**
	 * Returns null for a null expression. The trimmed text is matched against the known prefixes,
	 * and if none matches and a default prefix is given, the match is retried with that prefix
	 * added. For example, " name " with "id:" gives an id expression for "name". Text without a
	 * prefix and a null default yields null.
	 */
	public static InternalExpression analyzeExpression(String expression, String defaultPrefix) {
		String expr = expression;
		if (null == expr) {
			return null;
		}

		expr = expr.trim();
		InternalExpression internalExpr = analyzeExpression(expr);
		if (null == internalExpr && null != defaultPrefix) {
			return analyzeExpression(defaultPrefix + expr);
		}

		return internalExpr;
	}

	private static InternalExpression analyzeExpression(String expression) {
		String expr = expression;

		if (null == expr) {
			return null;
		}

		expr = expr.trim();

		// Prefixes are checked in this order and the first match wins. Each prefix includes its
		// colon, so a bare name such as "index" does not match "in:".
		if (expr.startsWith(InputExpression.prefix)) {
			return new InputExpression(expr);
		} else if (expr.startsWith(OutputExpression.prefix)) {
			return new OutputExpression(expr);
		} else if (expr.startsWith("dobj:")) {
			return new DataObjectExpression(expr);
		} else if (expr.startsWith(ScriptExpression.prefix)) {
			return new ScriptExpression(expr);
		} else if (expr.startsWith(IdExpression.prefix)) {
			return new IdExpression(expr);
		}

		return null;
	}

	/**
	 * A prefixed source must name an existing variable in its scope, or the call throws. A
	 * property is read only when the stored value is non-null; otherwise the raw value, possibly
	 * null, is returned. A script source is evaluated by the manager's script engine. A bare id is
	 * looked up in inputs, then outputs, then data objects. Every failure is logged before it
	 * leaves, and checked exceptions are wrapped.
	 */
	public static Object evaluate(ExpressionManager exprMgr, ExecutionVariableContext varContext, InternalExpression fromExpression)
			throws RuntimeException {
		try {
			if (fromExpression instanceof InputExpression) {
				InputExpression in = (InputExpression) fromExpression;
				if (!varContext.getInputParamVars().hasVariable(in.id)) {
					throw new RuntimeException("Input variable " + in.id + " doesn't found in current context");
				}

				Object oInputValue = varContext.getInputParamVars().getVariable(in.id);
				if (null != oInputValue && in.propertyName != null && !in.propertyName.isEmpty()) {
					return getDataItemProperty(oInputValue, in.propertyName);
				} else {
					return oInputValue;
				}
			} else if (fromExpression instanceof OutputExpression) {
				OutputExpression out = (OutputExpression) fromExpression;
				if (!varContext.getOutputParamVars().hasVariable(out.id)) {
					throw new RuntimeException("Output variable " + out.id + " doesn't found in current context");
				}

				Object oOutputValue = varContext.getOutputParamVars().getVariable(out.id);
				if (null != oOutputValue && out.propertyName != null && !out.propertyName.isEmpty()) {
					return getDataItemProperty(oOutputValue, out.propertyName);
				} else {
					return oOutputValue;
				}
			} else if (fromExpression instanceof DataObjectExpression) {
				DataObjectExpression dobj = (DataObjectExpression) fromExpression;
				if (!varContext.getDataObjectVars().hasVariable(dobj.id)) {
					throw new RuntimeException(
							"DataObject variable " + dobj.id + " doesn't found in current context");
				}

				Object oDobjVal = varContext.getDataObjectVars().getVariable(dobj.id);
				if (null != oDobjVal && dobj.propertyName != null && !dobj.propertyName.isEmpty()) {
					return getDataItemProperty(oDobjVal, dobj.propertyName);
				} else {
					return oDobjVal;
				}
			} else if (fromExpression instanceof ScriptExpression) {
				ScriptExpression expr = (ScriptExpression) fromExpression;
				return exprMgr.getScriptEngine().eval(expr.script);
			} else if (fromExpression instanceof IdExpression) {
				IdExpression idExpr = (IdExpression) fromExpression;

				if (varContext.getInputParamVars().hasVariable(idExpr.id)) {
					return varContext.getInputParamVars().getVariable(idExpr.id);
				}

				if (varContext.getOutputParamVars().hasVariable(idExpr.id)) {
					return varContext.getOutputParamVars().getVariable(idExpr.id);
				}

				if (varContext.getDataObjectVars().hasVariable(idExpr.id)) {
					return varContext.getDataObjectVars().getVariable(idExpr.id);
				}

				throw new RuntimeException("Variable name " + idExpr.id + " doesn't found in current context");
			} else {
				throw new RuntimeException("Expression type " + fromExpression.getClass().getName() + " is unknown");
			}
		} catch (RuntimeException ex) {
			// log exception here
			LogHelper.getInstance().logException(ex);
			throw ex;
		} catch (Exception ex) {
			// log exception here
			LogHelper.getInstance().logException(ex);
			throw new RuntimeException("Internal Exception", ex);
		}
	}
}
