/*
 * next marks the slot for the following line and first the oldest kept line; log advances both
 * circularly, getLine counts from first, and pack and toString export every kept line oldest
 * first, as gzip-compressed bytes or newline-joined text.
 */
package org.fenrenex.logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.zip.GZIPOutputStream;

/**
 * Log handler that keeps the most recent formatted log lines in a fixed-size in-memory ring buffer.
 */
public class BufferHandler implements LogHandler {

	private final String[] buffer;

	private final LogFormatter formatter;

	private int next;

	private int first;

	public BufferHandler(int buffsize, LogFormatter formatter) {
		// One slot always stays empty so that next == first can only mean empty; with buffsize 2
		// the array has three slots and holds at most two lines.
		this.buffer = new String[buffsize + 1];
		this.formatter = formatter;
		next = 0;// index of next
		first = 0;// index of first
	}

	@Override
	public LogFormatter getFormatter() {
		return formatter;
	}

	@Override
	public void log(G4ALogger logger, LogLevel level, String msg, Throwable thrown) {
		buffer[next] = formatter.format(logger, level, msg, thrown);
		next = (next + 1) % buffer.length;
		// Writing caught up with the oldest line, so it is dropped: the third log into three slots
		// wraps next to 0 and moves first to 1.
		if (next == first) {
			first = (first + 1) % buffer.length;
		}
	}

	public int getSize() {
		return (next - first + buffer.length) % buffer.length;
	}

	public String getLine(int line) {
		return buffer[(first + line) % buffer.length];
	}

	public byte[] pack() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gzos;
		try {
			gzos = new GZIPOutputStream(bos);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		PrintStream ps = new PrintStream(gzos);
		int size = getSize();
		for (int i = 0; i < size; i++) {
			ps.println(getLine(i));
		}
		// Closing the print stream also finishes the gzip stream, so the bytes read next include
		// its trailer.
		ps.close();
		return bos.toByteArray();
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		int size = getSize();
		for (int i = 0; i < size; i++) {
			buf.append(getLine(i)).append('\n');
		}
		return buf.toString();
	}

}
