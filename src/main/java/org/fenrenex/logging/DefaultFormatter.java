/*
 * Builds one line from epoch milliseconds, the padded level, optional context info from
 * LogContext, the bracketed logger name, the message and, when a throwable is given, its stack
 * trace.
 */
package org.fenrenex.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DefaultFormatter implements LogFormatter {

	@Override
	public String format(G4ALogger logger, LogLevel level, String msg, Throwable thrown) {
		LogContext ctx = LogContext.getCurrentContext();
		String ctxName = ctx == null ? "" : ctx.getInfo();
		String optThrown = "";
		if (thrown != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			thrown.printStackTrace(pw);
			pw.close();
			optThrown = " " + sw.toString();
		}
		// With no current context, or with empty info, the context column is left out instead of
		// padded.
		if (ctxName == null || ctxName.length() == 0) {
			return String.format("%d %-6s [%s] %s%s", System.currentTimeMillis(), level, logger.getName(), msg,
					optThrown);
		} else {
			return String.format("%d %-6s %-6s [%s] %s%s", System.currentTimeMillis(), level, ctxName, logger.getName(),
					msg, optThrown);
		}
	}

}
