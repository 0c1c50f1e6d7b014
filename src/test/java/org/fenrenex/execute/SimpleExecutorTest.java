/*
 * Drives SimpleExecutor through a queue of tasks. Tasks run in submission order, and a task's mark
 * fires the before and after actions scheduled for that mark. An exception stops the run, pause
 * calls nest, and flush discards pending work.
 */
package org.fenrenex.execute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SimpleExecutorTest {

    @Test
    public void queuedTasksRunInOrderWithTheirMarksActionsAround() {
        List<String> log = new ArrayList<>();
        SimpleExecutor executor = new SimpleExecutor();
        executor.schedule("move", () -> log.add("before"), () -> log.add("after"));
        // The second schedule for "move" puts its after action behind the first one's. Its null
        // before action adds nothing, since each move task logs one "before".
        executor.schedule("move", null, () -> log.add("after2"));

        executor.execute(() -> log.add("plain"));
        executor.execute(() -> {
            log.add("move");
            // Mark "other" has no scheduled actions, and the task joins the back of the queue
            // behind the failing task.
            executor.execute(() -> log.add("queued by move"), "other");
        }, "move");
        executor.execute(() -> {
            throw new IllegalStateException("lost");
        }, "move");
        try {
            // The failing task's before action still ran, so the log ends in a lone "before". The
            // task queued by move is left for the second runEvents.
            executor.runEvents();
            fail();
        } catch (IllegalStateException expected) {
            // the failed task is gone and its after actions did not run
        }
        assertFalse(executor.isIdle());
        executor.runEvents();
        assertTrue(executor.isIdle());
        assertEquals(Arrays.asList("plain", "before", "move", "after", "after2", "before", "queued by move"), log);

        executor.pause();
        // Two pauses need two resumes before the executor runs again.
        executor.pause();
        executor.resume();
        assertTrue(executor.isPaused());
        executor.resume();
        assertFalse(executor.isPaused());
        executor.execute(() -> log.add("flushed"), "move");
        executor.flush();
        // flush dropped the "flushed" task unrun, so nothing is left to run and the log stays at 7
        // entries.
        assertFalse(executor.runEvent());
        assertEquals(7, log.size());

        executor.pause();
        executor.execute(() -> log.add("held"));
        executor.runEvents();
        assertEquals(7, log.size());
        executor.resume();
        executor.runEvents();
        assertEquals("held", log.get(7));
    }
}
