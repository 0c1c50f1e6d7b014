/*
 * Wraps another formatter and prefixes the message with the source file and line number of the
 * first stack frame whose class lies outside this logging package.
 */
package org.fenrenex.logging;

public class CallSiteFormatter implements LogFormatter {

	private final LogFormatter formatter;

	public CallSiteFormatter(LogFormatter formatter) {
		this.formatter = formatter;
	}

	@Override
	public String format(G4ALogger logger, LogLevel level, String msg, Throwable thrown) {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		int pos = 3; // skip the first frames, then any frames from this logging package
		while (isInternal(stack[pos])) {
			pos += 1;
		}
		StackTraceElement caller = stack[pos];
		msg = caller.getFileName() + ":" + caller.getLineNumber() + " - " + msg;
		return formatter.format(logger, level, msg, thrown);
	}

	/**
	 * Matches by class-name prefix, so classes in subpackages, or in any package whose name begins
	 * with this one, also count as internal.
	 */
	private boolean isInternal(StackTraceElement callsite) {
		String className = callsite.getClassName();
		String myPackage = CallSiteFormatter.class.getPackage().getName();
		return className.startsWith(myPackage);
	}
}
