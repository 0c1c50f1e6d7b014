package org.fenrenex.execute;

import java.util.concurrent.Executor;

/**
 * Executor accepting marked runnables, with before and after actions that can
 * be scheduled per mark.
 */
public interface MarkedExecutor extends Executor
{

    /**
     * A null mark runs the runnable with no before or after actions.
     */
    void execute(Runnable runnable, String mark);

    /**
     * Actions for one mark add up; every registered pair runs around each task with that mark.
     */
    void schedule(String mark, Runnable before, Runnable after);
}
