package org.fenrenex.util;

public class ThreadUtil {

	/**
	 * Prints the header and the current stack of another thread to standard error.
	 */
	public static void printStackTrace(Thread thread, String header) {
		StringBuilder sb = new StringBuilder(header);
		sb.append('\n').append(thread);
		for (StackTraceElement element : thread.getStackTrace())
			sb.append("\n\tat ").append(element);
		// The string is built whole so its lines print together. A thread that is not alive shows
		// no frames.
		System.err.println(sb);
	}
}
