package org.fenrenex.util;

public class ExceptionUtil {

	/**
	 * Prints the throwable with its causes to standard error.
	 */
	public static void printStackTrace(Throwable t) {
		// This uses System.err as set at call time, so a redirected stream receives it.
		t.printStackTrace(System.err);
	}
}
