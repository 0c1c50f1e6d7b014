package org.fenrenex.execute;

/**
 * Throttled executor allows one to pause execution by calling
 * {@link #pause()} and to continue it by calling {@link #resume()}.
 * <p>
 * Waiting actions can be dropped by calling {@link #flush()}.
 */
public interface ThrottledExecutor extends MarkedExecutor
{

    /**
     * Run the queued events.
     */
    public void runEvents();

    /**
     * Empty all the executor (NOT the schedule).
     */
    public void flush();

    /**
     * Whether no events are waiting.
     */
    public boolean isIdle();

    /**
     * True while more pause calls than resume calls have been made.
     */
    public boolean isPaused();

    public void pause();

    public void resume();

}
