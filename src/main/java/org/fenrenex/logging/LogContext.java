package org.fenrenex.logging;

import java.util.Stack;

/**
 * To enter optional ad hoc information in the log. The aim is to make logging information more specific in context.
 */
public class LogContext {

	/**
	 * Each thread has its own context stack, created lazily on first push.
	 */
	private static ThreadLocal<Stack<LogContext>> contextStack = new ThreadLocal<Stack<LogContext>>();

	public static void push(LogContext ctx) {
		Stack<LogContext> stack = contextStack.get();
		if (stack == null) {
			stack = new Stack<LogContext>();
			contextStack.set(stack);
		}
		stack.push(ctx);
	}

	public static LogContext getCurrentContext() {
		Stack<LogContext> stack = contextStack.get();
		// Returns null when nothing was pushed on this thread.
		if (stack == null || stack.isEmpty()) {
			return null;
		} else {
			return stack.peek();
		}
	}

	public static LogContext pop() {
		// Must follow a push on the same thread; otherwise the stack is null or empty and this
		// throws.
		return contextStack.get().pop();
	}

	public String info;

	public LogContext(String info) {
		this.info = info;
	}

	public String getInfo() {
		return info;
	}

}
