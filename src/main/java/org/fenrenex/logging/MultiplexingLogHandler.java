/*
 * Forwards each log call to every added handler in order of addition, and each handler applies its
 * own formatter.
 */
package org.fenrenex.logging;

import java.util.ArrayList;
import java.util.List;

public class MultiplexingLogHandler implements LogHandler {

	private final List<LogHandler> handlers = new ArrayList<LogHandler>();

	public void addHandler(LogHandler handler) {
		handlers.add(handler);
	}

	@Override
	public void log(G4ALogger logger, LogLevel level, String msg, Throwable thrown) {
		for (LogHandler handler : handlers) {
			handler.log(logger, level, msg, thrown);
		}
	}

	@Override
	public LogFormatter getFormatter() {
		// Reports the first handler's formatter; with no handler added, get throws
		// IndexOutOfBoundsException.
		return handlers.get(0).getFormatter();
	}

}
