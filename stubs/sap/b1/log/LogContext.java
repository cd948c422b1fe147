// Stand-in for the maker's logging library (sap.b1.log): the per-thread logging context,
// written for this project from its callers.
package sap.b1.log;

import java.util.Stack;

/**
 * One name/value entry of the current thread's context stack. Log records read the innermost
 * value of a name through find.
 */
public class LogContext {
	private static final ThreadLocal<Stack<LogContext>> STACK = ThreadLocal.withInitial(Stack::new);

	private final String name;
	private String value;

	private LogContext(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Pushes a new entry; leave it with leave().
	 */
	public static LogContext enter(String name, String value) {
		LogContext ctx = new LogContext(name, value);
		STACK.get().push(ctx);
		return ctx;
	}

	/**
	 * Pops this entry and every entry above it (such as values set inside its scope). Does
	 * nothing if it is no longer on the stack.
	 */
	public void leave() {
		Stack<LogContext> s = STACK.get();
		for (int i = s.size() - 1; i >= 0; i--) {
			if (s.get(i) == this) {
				s.setSize(i);
				return;
			}
		}
	}

	/**
	 * Sets the innermost entry of that name, or pushes a new one; null clears the value.
	 */
	public static void set(String name, String value) {
		Stack<LogContext> s = STACK.get();
		for (int i = s.size() - 1; i >= 0; i--) {
			LogContext ctx = s.get(i);
			if (ctx.name.equals(name)) {
				ctx.value = value;
				return;
			}
		}
		if (null != value)
			s.push(new LogContext(name, value));
	}

	/**
	 * The innermost non-null value of that name, or null.
	 */
	public static String find(String name) {
		Stack<LogContext> s = STACK.get();
		for (int i = s.size() - 1; i >= 0; i--) {
			LogContext ctx = s.get(i);
			if (ctx.name.equals(name) && null != ctx.value)
				return ctx.value;
		}
		return null;
	}

	/**
	 * A copy of the current thread's stack, bottom first; later changes on either side do not
	 * reach the other.
	 */
	public static Stack<LogContext> getStack() {
		Stack<LogContext> copy = new Stack<LogContext>();
		for (LogContext ctx : STACK.get())
			copy.push(new LogContext(ctx.name, ctx.value));
		return copy;
	}

	/**
	 * Replaces the current thread's stack by a copy of stack (taken with getStack on another
	 * thread); null empties it.
	 */
	public static void copyFrom(Stack<LogContext> stack) {
		Stack<LogContext> s = STACK.get();
		s.clear();
		if (null == stack)
			return;
		for (LogContext ctx : stack)
			s.push(new LogContext(ctx.name, ctx.value));
	}
}
