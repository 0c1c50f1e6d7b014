package org.fenrenex.logging;

/**
 * Log handler interface. Gets all log messages for a logger.
 */
public interface LogHandler {

	public LogFormatter getFormatter();

	/**
	 * Called only for messages that passed the logger's level check.
	 */
	void log(G4ALogger logger, LogLevel level, String msg, Throwable thrown);

}
