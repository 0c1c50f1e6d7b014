/*
 * Single-threaded event executor for tests: tasks offered to a MarkedScheduler run one at a time
 * on a daemon thread started by the constructor. Test threads call runEvents, which queues a sync
 * task and blocks until the thread has run it. Before each task the loop checks a pause counter,
 * and it ends when a queued stop task clears the running flag. The scheduler object is both the
 * task queue and the monitor that wakes the thread when work arrives.
 */
package org.fenrenex.game.test;

import org.fenrenex.execute.MarkedScheduler;
import org.fenrenex.execute.ThrottledExecutor;
import org.fenrenex.util.ExceptionUtil;

public class ScenarioExecutor implements ThrottledExecutor, Runnable
{

	private final MarkedScheduler scheduler = new MarkedScheduler();

	/**
	 * Cleared through a queued task, so it is written and read on the event thread.
	 */
	private boolean running = true;

	private final Thread thread;

	/**
	 * Nesting count: each pause adds one and each resume subtracts one, and tasks run only at
	 * zero, e.g. two pauses need two resumes.
	 */
	private int pauseStack;

	/**
	 * True only while the thread sleeps in the pause wait, so resume notifies only when the thread
	 * is waiting there.
	 */
	private boolean waiting;

	public ScenarioExecutor()
	{
		thread = new Thread(this, "ScenarioExecutor");
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void execute(final Runnable runnable)
	{
		execute(runnable, null);
	}

	@Override
	public void execute(final Runnable runnable, final String label)
	{
		synchronized (scheduler)
		{
			scheduler.offer(runnable, label);
			// Wakes the event thread if it is waiting on an empty queue.
			scheduler.notify();
		}
	}

	public void schedule(final String key, final Runnable runnable,
			final Runnable fallbackRunnable)
	{
		// Unlike execute, this does not notify the event thread.
		scheduler.schedule(key, runnable, fallbackRunnable);
	}

	/**
	 * Waits until all events queued so far have been run by the event thread.
	 * This method must never be called inside the event thread, otherwise it
	 * throws a RuntimeException.
	 */
	public void runEvents()
	{
		if (thread == Thread.currentThread())
		{
			throw new RuntimeException(
					"runEvents cannot be called from the event thread!");
		}
		// A fresh monitor per call, so concurrent runEvents callers each wait on their own task.
		final Object lockObject = new Object();
		final long start = System.currentTimeMillis();
		Runnable event = new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (lockObject)
				{
					lockObject.notify();
				}
			}

			@Override
			public String toString()
			{
				return "SYNC TASK " + start;
			}
		};

		// Queuing the task while holding lockObject means the event thread cannot notify until
		// wait has released the monitor; otherwise the wakeup could come first and the caller
		// would wait forever.
		synchronized (lockObject)
		{
			execute(event);
			try
			{
				lockObject.wait();
			}
			catch (final InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Controlled event loop, that checks if we are paused before running the
	 * next item in the queue.
	 */
	@Override
	public void run()
	{
		while (running)
		{
			synchronized (this)
			{
				// Reads the pause state under this object's monitor, which pause and resume also
				// hold.
				while (isPaused())
				{
					waiting = true;
					try
					{
						wait();
						waiting = false;
					}
					catch (final InterruptedException e)
					{
						throw new RuntimeException(e);
					}
				}
			}

			synchronized (scheduler)
			{
				if (scheduler.isEmpty())
				{
					try
					{
						scheduler.wait();
					}
					catch (InterruptedException e)
					{
						throw new RuntimeException(e);
					}
					// After a wakeup, loops back to recheck the running flag and the pause state.
					continue;
				}
				
				try
				{
					// Tasks run while the scheduler monitor is held, so a call to execute from
					// another thread blocks until the current task finishes.
					scheduler.runNext();
				}
				catch (Exception e)
				{
					ExceptionUtil.printStackTrace(e);
					// Rethrowing ends the loop and the event thread after the stack trace is
					// printed.
					throw new RuntimeException(e);
				}
			}
		}
	}

	void stopRunning()
	{
		running = false;
	}

	public void stop()
	{
		// Stopping goes through the queue so the flag is cleared on the event thread; join then
		// waits for the loop to exit.
		execute(new Runnable()
		{
			@Override
			public void run()
			{
				stopRunning();
			}
		});
		try
		{
			thread.join();
		}
		catch (InterruptedException e)
		{
		}
	}

	@Override
	public boolean isPaused()
	{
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
		pauseStack--;
		if (pauseStack == 0 && waiting)
		{
			notify();
		}
	}

	@Override
	public void flush()
	{
		synchronized (scheduler)
		{
			scheduler.flush();
		}
	}
	
	@Override
	public boolean isIdle()
	{
		return scheduler.isEmpty();
	}

}
