/*
 * A named logger that drops messages below its level and passes the rest to its handler. The
 * constructor copies the static default handler into each new logger, so a later setDefaultHandler
 * leaves existing loggers unchanged. An optional factory serves getLogger(String) and
 * getLogger(Class), and the central logger is only stored and returned. The level can be read and
 * set as an enum or, through the MBean methods, by its name.
 */
package org.fenrenex.logging;

public class G4ALogger implements G4ALoggerMBean {

	/**
	 * Default log handler.
	 */
	private static LogHandler defaultHandler = new PrintStreamLogHandler(System.err, new DefaultFormatter(), false);

	private static G4ALoggerFactory factory;

	public static void setFactory(G4ALoggerFactory factory) {
		G4ALogger.factory = factory;
	}

	public static void setDefaultHandler(LogHandler defaultHandler) {
		G4ALogger.defaultHandler = defaultHandler;
	}

	public static G4ALogger getCentralLogger() {
		return centralLogger;
	}

	public static void setCentralLogger(G4ALogger centralLogger) {
		G4ALogger.centralLogger = centralLogger;
	}

	private static G4ALogger centralLogger;

	public static G4ALogger getLogger(String name) {
		// The field is read once, so a concurrent setFactory cannot change it between the null
		// check and the call.
		G4ALoggerFactory myFactory = factory;
		if (myFactory == null) {
			return new G4ALogger(name);
		} else {
			return myFactory.createLogger(name);
		}
	}

	public static G4ALogger getLogger(String group, String id) {
		String name = group + "/" + id;
		// Builds the logger directly, without the factory, with a name such as group/id.
		return new G4ALogger(name);
	}

	public static G4ALogger getLogger(Class<?> type, String id) {
		// Only the simple class name is used, so classes with the same name in different packages
		// get the same logger name.
		String name = type.getSimpleName();
		return getLogger(name, id);
	}

	public static G4ALogger getLogger(Class<?> type) {
		String name = type.getSimpleName();
		return getLogger(name);
	}

	private String name;

	private LogLevel level;

	private LogHandler handler;

	public G4ALogger(String name) {
		setName(name);
		// New loggers start at WARN, so TRACE, DEBUG, CONFIG and INFO are dropped until setLevel
		// lowers the level.
		this.level = LogLevel.WARN;
		this.handler = defaultHandler;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public G4ALogger setHandler(LogHandler handler) {
		this.handler = handler;
		return this;
	}

	public LogHandler getLogHandler() {
		return handler;
	}

	public boolean isEnabled(LogLevel level) {
		// Compares declaration order in LogLevel: at level WARN, ERROR passes and INFO does not.
		return level.compareTo(this.level) >= 0;
	}

	public void setLevel(LogLevel level) {
		this.level = level;
	}

	public LogLevel getLevel() {
		return level;
	}

	@Override
	public String getLogLevel() {
		return this.level.name();
	}

	@Override
	public void setLogLevel(String level) {
		// valueOf throws IllegalArgumentException for any name that is not an exact LogLevel
		// constant.
		this.level = LogLevel.valueOf(level);
	}

	public void log(LogLevel level, String msg) {
		log(level, msg, (Throwable) null);
	}

	public void log(LogLevel level, String format, Object... args) {
		// Checking first avoids formatting a message that would be dropped anyway.
		if (isEnabled(level)) {
			log(level, String.format(format, args));
		}
	}

	public void log(LogLevel level, String msg, Throwable thrown) {
		if (isEnabled(level)) {
			handler.log(this, level, msg, thrown);
		}
	}

	public void trace(String msg) {
		log(LogLevel.TRACE, msg);
	}

	public void trace(String format, Object... args) {
		if (isEnabled(LogLevel.TRACE)) {
			log(LogLevel.TRACE, String.format(format, args));
		}
	}

	public void debug(String msg) {
		log(LogLevel.DEBUG, msg);
	}

	public void debug(String format, Object... args) {
		if (isEnabled(LogLevel.DEBUG)) {
			log(LogLevel.DEBUG, String.format(format, args));
		}
	}

	public void info(String msg) {
		log(LogLevel.INFO, msg);
	}

	public void info(String format, Object... args) {
		if (isEnabled(LogLevel.INFO)) {
			log(LogLevel.INFO, String.format(format, args));
		}
	}

	public void info(String msg, Throwable thrown) {
		log(LogLevel.INFO, msg, thrown);
	}

	public void warn(String msg) {
		log(LogLevel.WARN, msg);
	}

	public void warn(String format, Object... args) {
		if (isEnabled(LogLevel.WARN)) {
			log(LogLevel.WARN, String.format(format, args));
		}
	}

	public void warn(String msg, Throwable thrown) {
		log(LogLevel.WARN, msg, thrown);
	}

	public void err(String msg, Throwable thrown) {
		log(LogLevel.ERROR, msg, thrown);
	}

	public void err(String msg) {
		log(LogLevel.ERROR, msg);
	}
}
