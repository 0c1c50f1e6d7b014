/*
 * Writes each formatted record as one line to the given print stream, optionally flushing after
 * each line.
 */
package org.fenrenex.logging;

import java.io.PrintStream;

public class PrintStreamLogHandler implements LogHandler {

	private final PrintStream stream;

	private final LogFormatter formatter;

	private final boolean flush;

	public PrintStreamLogHandler(PrintStream stream, LogFormatter formatter, boolean flush) {
		this.stream = stream;
		this.formatter = formatter;
		this.flush = flush;
	}

	@Override
	public void log(G4ALogger logger, LogLevel level, String msg, Throwable thrown) {
		stream.println(formatter.format(logger, level, msg, thrown));
		// Flushing makes each line visible at once, at the cost of one flush per message.
		if (flush)
			stream.flush();
	}

	@Override
	public LogFormatter getFormatter() {
		return formatter;
	}

}
