package org.fenrenex.logging;

/**
 * Formatter interface. Formats log message into a string.
 */
public interface LogFormatter {

	/**
	 * Returns the complete line to be written, without a trailing separator.
	 */
	public String format(G4ALogger logger, LogLevel level, String msg, Throwable thrown);

}
