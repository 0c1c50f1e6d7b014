package org.fenrenex.util.concurrent.predicatelock;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.fenrenex.util.predicate.Predicate;

/**
 * Hands posted values to waiting threads. A value stays queued until a wait whose predicate
 * accepts it takes it, so values posted before the wait are not lost and values one waiter
 * rejects remain for the others.
 */
public class PredicateLock<T> {

	private final List<T> values = new LinkedList<T>();

	public synchronized void notify(T value) {
		values.add(value);
		// This is notifyAll, not notify: waiters have different predicates, and a single woken
		// waiter could reject a value another would take.
		notifyAll();
	}

	/**
	 * Blocks until a queued value matches, then removes and returns the oldest match. An
	 * interrupt is rethrown as a RuntimeException.
	 */
	public synchronized T wait(Predicate<T> predicate) {
		while (true) {
			// Rescans from the oldest value after every wake-up; values no predicate accepts stay
			// queued.
			for (Iterator<T> it = values.iterator(); it.hasNext();) {
				T value = it.next();
				if (predicate.evaluate(value)) {
					it.remove();
					return value;
				}
			}
			try {
				wait();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
