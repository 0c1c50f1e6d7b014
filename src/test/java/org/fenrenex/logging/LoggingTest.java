package org.fenrenex.logging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggingTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * This formatter gives only the level and message, with no time, logger name or throwable, so
     * lines compare exactly.
     */
    private static final LogFormatter PLAIN = (logger, level, msg, thrown) -> level + " " + msg;

    @Test
    public void loggerSendsEnabledLinesToEveryHandler() throws IOException {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The buffer keeps only the last 2 lines, so "first" is gone by the asserts below.
        BufferHandler buffer = new BufferHandler(2, PLAIN);
        MultiplexingLogHandler handler = new MultiplexingLogHandler();
        handler.addHandler(new PrintStreamLogHandler(new PrintStream(printed, true), new DefaultFormatter(), true));
        handler.addHandler(buffer);
        // The logger starts at WARN, so the first info line is dropped.
        G4ALogger logger = G4ALogger.getLogger(LoggingTest.class, "7").setHandler(handler);

        logger.info("dropped below WARN");
        logger.warn("first");
        logger.err("second", new IllegalStateException("boom"));
        logger.setLevel(LogLevel.INFO);
        logger.info("third %d", 3);

        assertEquals("ERROR second\nINFO third 3\n", buffer.toString());
        // pack returns the buffered lines gzipped.
        assertEquals("ERROR second\nINFO third 3\n", gunzip(new ByteArrayInputStream(buffer.pack())));
        String[] lines = printed.toString().split(System.lineSeparator());
        // Only the end of each line is checked. The level is padded to six characters, and a
        // throwable's text follows the message on the same line.
        assertTrue(lines[0].endsWith(" WARN   [LoggingTest/7] first"));
        assertTrue(lines[1].endsWith(" ERROR  [LoggingTest/7] second java.lang.IllegalStateException: boom"));
        assertTrue(printed.toString().contains(" INFO   [LoggingTest/7] third 3"));
        assertFalse(printed.toString().contains("dropped"));
        // TRACE also lets debug lines through.
        logger.setLevel(LogLevel.TRACE);
        logger.debug("fourth");
        assertTrue(buffer.toString().endsWith("DEBUG fourth\n"));
    }

    /** Ten-character lines in files of at most 20: every third line starts a new file. */
    @Test
    public void fileHandlerRollsPlainThenCompressedGenerations() throws IOException {
        File folder = temp.getRoot();
        // With these arguments one plain and two gzipped older files are kept, and the oldest,
        // lines a to c, is deleted.
        FileHandler handler = new FileHandler(PLAIN, folder, "game", 20, 1, 2);
        G4ALogger logger = new G4ALogger("files").setHandler(handler);
        for (int i = 0; i < 14; i++) {
            logger.warn("line" + (char) ('a' + i));
        }
        String[] names = folder.list();
        Arrays.sort(names);
        // The names are sorted because File.list gives no fixed order.
        assertArrayEquals(new String[] { "game.log", "game.log.0", "game.log.1.gz", "game.log.2.gz" }, names);
        // Lines a to n go into files of three, so the current file holds only m and n.
        assertEquals("WARN linem\nWARN linen\n", read(new File(folder, "game.log")));
        assertEquals("WARN linej\nWARN linek\nWARN linel\n", read(new File(folder, "game.log.0")));
        assertEquals("WARN lineg\nWARN lineh\nWARN linei\n", gunzip(new FileInputStream(new File(folder, "game.log.1.gz"))));
        assertEquals("WARN lined\nWARN linee\nWARN linef\n", gunzip(new FileInputStream(new File(folder, "game.log.2.gz"))));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String gunzip(InputStream in) throws IOException {
        try (InputStream unzipped = new GZIPInputStream(in)) {
            return new String(unzipped.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
