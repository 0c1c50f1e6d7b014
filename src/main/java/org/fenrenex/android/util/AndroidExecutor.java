package org.fenrenex.android.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

import org.fenrenex.execute.SimpleExecutor;

/**
 * Runs the queued tasks on the main thread, in order, while the executor is not paused. Tasks may
 * be queued from any thread; the queue is only touched while holding this executor's lock.
 */
public class AndroidExecutor extends SimpleExecutor {

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Runs tasks until the queue is empty or a task pauses the executor.
     */
    private final Runnable drain = new Runnable() {
        @Override
        public void run() {
            // isPaused is checked between tasks, so a task that pauses the executor stops the
            // loop. A later resume posts the drain again.
            while (!isPaused()) {
                // The lock is held for one task at a time, so other threads can queue work between
                // tasks.
                synchronized (AndroidExecutor.this) {
                    if (!runEvent()) {
                        return;
                    }
                }
            }
        }
    };

    @Override
    public void execute(Runnable runnable, String mark) {
        synchronized (this) {
            super.execute(runnable, mark);
        }
        // Posted outside the lock. Extra posts cost little, because a drain on an empty queue
        // returns at once.
        handler.post(drain);
    }

    @Override
    public synchronized void resume() {
        super.resume();
        if (!isPaused()) {
            handler.post(drain);
        }
    }

    @Override
    public synchronized void flush() {
        super.flush();
    }

    /**
     * On the main thread this drains the queue at once; any other thread waits until the tasks
     * queued so far have run on the main thread.
     */
    @Override
    public void runEvents() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            drain.run();
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        // The latch task runs after everything queued before it, since the queue runs in order.
        execute(done::countDown);
        try {
            done.await();
        } catch (InterruptedException e) {
            // Interruption while waiting is turned into an unchecked exception.
            throw new RuntimeException(e);
        }
    }
}
