/*
 * Appends formatted lines to baseName.log in the folder and rotates once the counted size passes
 * maxFileSize. curSize starts from the existing file's length and grows by each line's length.
 * rotate closes the writer, shifts older generations up one slot, compresses the oldest plain
 * generation into the first .gz slot, renames the current file to .log.0 and reopens a fresh file.
 * rotate runs only from the synchronized log, so it holds the same lock as the writes.
 */
package org.fenrenex.logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.zip.GZIPOutputStream;

/**
 * A file handler which gets log message and writes to a file.
 */
public class FileHandler implements LogHandler {

	private final LogFormatter formatter;

	private final File folder;

	private final String baseName;

	private final long maxFileSize;

	private final int plainGenerations;

	private final int compressedGenerations;

	private final File outputFile;

	private long curSize;

	private PrintWriter output;

	/**
	 * 
	 * @param formatter
	 * @param folder
	 * @param baseName
	 *            filename (without .log).
	 * @param maxFileSize
	 *            the maximum size of the log file in characters.
	 * @param plainGenerations
	 *            number of rotated plain text log generations.
	 * @param compressedGenerations
	 *            number of compressed .gz log generations.
	 */
	public FileHandler(LogFormatter formatter, File folder, String baseName, long maxFileSize, int plainGenerations,
			int compressedGenerations) {
		this.formatter = formatter;
		this.folder = folder;
		this.baseName = baseName;
		this.maxFileSize = maxFileSize;
		this.plainGenerations = plainGenerations;
		this.compressedGenerations = compressedGenerations;

		this.outputFile = new File(folder, baseName + ".log");
		if (outputFile.exists()) {
			// The file is opened for append, so counting from its existing length keeps rotation
			// on schedule across restarts.
			this.curSize = outputFile.length();
		} else {
			this.curSize = 0;
		}
		try {
			this.output = new PrintWriter(new FileWriter(outputFile, true));// allow to append
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public File getFolder() {
		return folder;
	}

	@Override
	public LogFormatter getFormatter() {
		return formatter;
	}

	@Override
	public synchronized void log(G4ALogger logger, LogLevel level, String msg, Throwable thrown) {
		String line = formatter.format(logger, level, msg, thrown);
		output.println(line);
		output.flush();
		curSize += line.length();
		// The check comes after the write, so the file can pass maxFileSize by up to one line
		// before it is rotated.
		if (curSize > maxFileSize) {
			rotate();
		}
	}

	private void rotate() {
		// plainGenerations 1, compressedGenerations 2
		// test.log
		// test.log.0
		// test.log.1.gz
		// test.log.2.gz
		output.close();
		// last generation
		if (compressedGenerations > 0) {
			// Example with plain 1 and compressed 2: maxGeneration is 3, .log.2.gz is deleted,
			// .log.1.gz moves to .log.2.gz, and then .log.0 is compressed into .log.1.gz.
			int maxGeneration = plainGenerations + compressedGenerations;
			File last = getCompressedFile(maxGeneration - 1);
			if (last.exists()) {
				last.delete();
			}
			for (int generation = maxGeneration - 2; generation >= plainGenerations; generation--) {
				File older = getCompressedFile(generation);
				if (older.exists()) {
					older.renameTo(last);
				}
				last = older;
			}
			File olderPlain = getPlainFile(plainGenerations - 1);
			if (olderPlain.exists()) {
				compress(olderPlain, last);
			}
		} else if (plainGenerations > 0) {
			// Without compressed generations, the oldest plain file is deleted to free its slot.
			File last = getPlainFile(plainGenerations - 1);
			if (last.exists()) {
				last.delete();
			}
		}
		// plain generations
		if (plainGenerations > 1) {
			File last = getPlainFile(plainGenerations - 1);
			// Walks from oldest to newest so each rename targets a slot that is already vacated:
			// with three plain generations, .log.1 moves to .log.2 before .log.0 moves to .log.1.
			for (int generation = plainGenerations - 2; generation >= 0; generation--) {
				File older = getPlainFile(generation);
				if (older.exists()) {
					older.renameTo(last);
				}
				last = older;
			}
		}
		// current log
		File zero = getPlainFile(0);
		// The closed current file takes the name .log.0; curSize resets because the writer opened
		// next starts an empty file.
		outputFile.renameTo(zero);
		curSize = 0;
		try {
			this.output = new PrintWriter(new FileWriter(outputFile, true));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private File getCompressedFile(int generation) {
		return new File(folder, baseName + ".log." + generation + ".gz");
	}

	private File getPlainFile(int generation) {
		return new File(folder, baseName + ".log." + generation);
	}

	/**
	 * Copies input into a gzip stream in 4 KB chunks; the input file is left in place.
	 */
	private void compress(File input, File output) {
		try {
			FileInputStream inp = new FileInputStream(input);
			GZIPOutputStream outp = new GZIPOutputStream(new FileOutputStream(output));
			byte[] buf = new byte[4096];
			while (true) {
				int rd = inp.read(buf);
				if (rd == -1) {
					break;
				} else {
					outp.write(buf, 0, rd);
				}
			}
			inp.close();
			outp.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
