/*
 * A static facade over one shared logger named LOG, which writes to standard error through a
 * call-site formatter and flushes each line. setLogger replaces that logger, and each static
 * method forwards to whichever logger is current.
 */
package org.fenrenex.logging;

public class Log {

	public static final String DEFAULT_LOG_NAME = "LOG";

	private static LogFormatter defaultFormatter = new CallSiteFormatter(new DefaultFormatter());
	
	private static LogHandler defaultHandler = new PrintStreamLogHandler(System.err, defaultFormatter, true);

	/**
	 * Created through getLogger, so a factory set before this class initializes supplies the
	 * logger, which then receives this handler.
	 */
	private static G4ALogger logger = G4ALogger.getLogger(DEFAULT_LOG_NAME).setHandler(defaultHandler);

	public static void setLogger(G4ALogger logger) {
		Log.logger = logger;
	}

	public static G4ALogger getLogger() {
		return logger;
	}

	public static void setHandler(LogHandler handler) {
		// Changes the handler of the current logger only; a logger installed later by setLogger
		// keeps its own handler.
		Log.logger.setHandler(handler);
	}

	public static boolean isEnabled(LogLevel level) {
		return logger.isEnabled(level);
	}

	public static void setLevel(LogLevel level) {
		logger.setLevel(level);
	}

	public static void log(LogLevel level, String msg) {
		logger.log(level, msg);
	}

	public static void log(LogLevel level, String msg, Throwable thrown) {
		logger.log(level, msg, thrown);
	}

	public static void trace(String msg) {
		logger.trace(msg);
	}

	public static void debug(String msg) {
		logger.debug(msg);
	}

	public static void info(String msg) {
		logger.info(msg);
	}
	
	public static void info(String msg, Throwable thrown) {
		logger.info(msg, thrown);
	}
	
	public static void warn(String msg) {
		logger.warn(msg);
	}
	
	public static void warn(String msg, Throwable thrown) {
		logger.warn(msg, thrown);
	}
	
	public static void error(String msg) {
		logger.err(msg);
	}

}
