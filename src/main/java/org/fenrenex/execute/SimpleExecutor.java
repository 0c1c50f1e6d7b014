package org.fenrenex.execute;

/**
 * Execution is manual (that is you can only call a processor to get it running)
 */
public class SimpleExecutor implements ThrottledExecutor
{

    private final MarkedScheduler scheduler;

    private int pauseStack;

    public SimpleExecutor()
    {
        super();
        this.scheduler = new MarkedScheduler();
    }

    @Override
    public void execute(Runnable runnable)
    {
        execute(runnable, null);
    }

    @Override
    public void execute(Runnable runnable, String mark)
    {
        synchronized (scheduler)
        {
            scheduler.offer(runnable, mark);
            // Wakes one thread waiting on the scheduler's monitor.
            scheduler.notify();
        }
    }

    @Override
    public void schedule(String mark, Runnable before, Runnable after)
    {
        // Unlike execute, this does not lock the scheduler.
        scheduler.schedule(mark, before, after);
    }

    /**
     * Runs one queued task; returns false when the queue is empty or the executor is paused.
     */
    public boolean runEvent()
    {
        if (!isPaused() && !scheduler.isEmpty())
        {
            scheduler.runNext();
            return true;
        }

        return false;
    }

    /**
     * Run events while it is not empty.
     */
    @Override
    public void runEvents()
    {
        while (runEvent())
        {
            // empty body by design
        }
    }

    /**
     * Empty all the executor (NOT the schedule).
     */
    @Override
    public void flush()
    {
        scheduler.flush();
    }

    @Override
    public boolean isIdle()
    {
        return scheduler.isEmpty();
    }

    @Override
    public boolean isPaused()
    {
        // Pauses nest: each pause needs a matching resume before this returns false.
        return pauseStack > 0;
    }

    @Override
    public synchronized void pause()
    {
        pauseStack++;
    }

    @Override
    public synchronized void resume()
    {
        // Nothing stops the count going below zero if resume is called more often than pause.
        pauseStack--;
    }

}
