package org.fenrenex.logging;

/**
 * Prints directly to standard error.
 */
public class Debug {

	public static void print(String s) {
		System.err.print(s);
	}

	/**
	 * Bypasses loggers, levels and handlers entirely.
	 */
	public static void println(String s) {
		System.err.println(s);
	}

}
