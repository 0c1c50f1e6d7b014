/*
 * Holds a first-in, first-out queue of tasks, each with an optional mark, and a list of before and
 * after action pairs for each mark. runNext removes one task and, if its mark has pairs, runs
 * every before action in registration order, then the task, then every after action in the same
 * order. Schedules only accumulate and outlive flush, which clears queued tasks alone, so a mark's
 * actions also wrap tasks offered later.
 */
package org.fenrenex.execute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Structure keeping track of (marked) generic runnables and providing ways to
 * schedule before and after actions for some marks.
 */
public class MarkedScheduler
{

    /**
     * All queued tasks.
     */
    private final Queue<MarkedRunnable> tasks;

    /**
     * All scheduled (before, after) actions (by marks).
     */
    private final Map<String, List<ScheduledRunnable>> scheduled;

    public MarkedScheduler()
    {
        super();
        // LinkedList as a Queue gives FIFO order: offer adds at the tail and remove takes from the
        // head.
        this.tasks = new LinkedList<MarkedRunnable>();
        this.scheduled = new HashMap<String, List<ScheduledRunnable>>();
    }

    public void offer(Runnable runnable, String mark)
    {
        tasks.offer(new MarkedRunnable(runnable, mark));
    }

    /**
     * Pairs for the same mark add up rather than replace each other; calling this twice for one
     * mark runs both pairs around each such task.
     */
    public void schedule(String mark, Runnable before, Runnable after)
    {
        List<ScheduledRunnable> runnables = scheduled.get(mark);
        if (runnables == null)
        {
            runnables = new ArrayList<ScheduledRunnable>();
            scheduled.put(mark, runnables);
        }
        runnables.add(new ScheduledRunnable(before, after));
    }

    public boolean isEmpty()
    {
        return tasks.isEmpty();
    }

    public int size()
    {
        return tasks.size();
    }

    /**
     * Does nothing when the queue is empty.
     */
    public void runNext()
    {
        if (tasks.isEmpty())
        {
            return;
        }

        MarkedRunnable markedRunnable = tasks.remove();

        String mark = markedRunnable.getMark();

        // A null mark skips the schedule lookup, so unmarked tasks are never wrapped.
        if (mark == null)
        {
            markedRunnable.run();
            return;
        }

        List<ScheduledRunnable> scheduledRuns = scheduled.get(mark);
        if (scheduledRuns == null)
        {
            markedRunnable.run();
            return;
        }

        // execute before
        for (ScheduledRunnable scheduledRun : scheduledRuns)
        {
            scheduledRun.runBefore();
        }

        // An exception thrown by the task ends runNext before any after action runs; the task is
        // already off the queue.
        markedRunnable.run();

        // and after
        for (ScheduledRunnable scheduledRun : scheduledRuns)
        {
            scheduledRun.runAfter();
        }

    }

    /**
     * Empty all the executor (NOT the schedule).
     */
    public void flush()
    {
        tasks.clear();
    }

    @Override
    public String toString()
    {
        return "MarkedScheduler[" + tasks + "]";
    }

    public class MarkedRunnable
    {

        private final Runnable runnable;

        private final String mark;

        public MarkedRunnable(Runnable runnable, String mark)
        {
            super();
            this.runnable = runnable;
            this.mark = mark;
        }

        public void run()
        {
            runnable.run();
        }

        public Runnable getRunnable()
        {
            return runnable;
        }

        public String getMark()
        {
            return mark;
        }

        @Override
        public String toString()
        {
            return "MarkedRunnable[runnable=" + runnable + ", mark=" + mark + "]";
        }

    }

    public class ScheduledRunnable
    {

        private final Runnable before;

        private final Runnable after;

        public ScheduledRunnable(Runnable before, Runnable after)
        {
            super();
            this.after = after;
            this.before = before;
        }

        /**
         * Either side of a pair may be null, so a mark can have only before or only after actions.
         */
        public void runBefore()
        {
            if (before != null)
            {
                before.run();
            }
        }

        public void runAfter()
        {
            if (after != null)
            {
                after.run();
            }
        }

    }

}
