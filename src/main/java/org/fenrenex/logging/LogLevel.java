package org.fenrenex.logging;

/**
 * Log levels available to G4A loggers, in declaration order from least to most severe.
 */
public enum LogLevel {

	/**
	 * Order defines severity for isEnabled; TRACE here ranks below DEBUG.
	 */
	TRACE, DEBUG, CONFIG, INFO, WARN, ERROR, FATAL;

}
