package sap.b1workflow.engine.context;

import java.util.LinkedList;

import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.config.WorkflowEngineConfig;

/**
 * Thread-bound holder of the running command's context, company name and engine configuration.
 * Each value is a per-thread stack, because commands nest (an id is fetched through a command
 * while another command runs): set pushes, remove pops and get peeks. Every getter returns null
 * when nothing is set on the calling thread. Null may be pushed (a command without a company).
 */
public class Context {

	private static final ThreadLocal<LinkedList<CommandContext>> commandContextStack =
		ThreadLocal.withInitial(LinkedList::new);
	private static final ThreadLocal<LinkedList<String>> companyNameStack =
		ThreadLocal.withInitial(LinkedList::new);
	private static final ThreadLocal<LinkedList<WorkflowEngineConfig>> processEngineConfigurationStack =
		ThreadLocal.withInitial(LinkedList::new);

	private Context() {
	}

	public static CommandContext getCommandContext() {
		return peek(commandContextStack);
	}

	public static void setCommandContext(CommandContext commandContext) {
		push(commandContextStack, commandContext);
	}

	public static void removeCommandContext() {
		pop(commandContextStack);
	}

	public static String getCompanyName() {
		return peek(companyNameStack);
	}

	public static void setCompanyName(String companyName) {
		push(companyNameStack, companyName);
	}

	public static void removeCompanyName() {
		pop(companyNameStack);
	}

	public static WorkflowEngineConfig getProcessEngineConfiguration() {
		return peek(processEngineConfigurationStack);
	}

	public static void setProcessEngineConfigImp(WorkflowEngineConfig processEngineConfiguration) {
		push(processEngineConfigurationStack, processEngineConfiguration);
	}

	public static void removeProcessEngineConfiguration() {
		pop(processEngineConfigurationStack);
	}

	private static <T> T peek(ThreadLocal<LinkedList<T>> threadStack) {
		LinkedList<T> stack = threadStack.get();
		return stack.isEmpty() ? null : stack.getFirst();
	}

	private static <T> void push(ThreadLocal<LinkedList<T>> threadStack, T value) {
		threadStack.get().addFirst(value);
	}

	/**
	 * Popping an empty stack does nothing. The thread's entry is dropped once its stack is empty,
	 * so pooled threads keep nothing behind.
	 */
	private static <T> void pop(ThreadLocal<LinkedList<T>> threadStack) {
		LinkedList<T> stack = threadStack.get();
		if (!stack.isEmpty()) {
			stack.removeFirst();
		}
		if (stack.isEmpty()) {
			threadStack.remove();
		}
	}
}
