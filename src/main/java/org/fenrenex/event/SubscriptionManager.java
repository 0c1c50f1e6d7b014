package org.fenrenex.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects subscriptions so that their owner can cancel them all at once, typically on dispose.
 */
public class SubscriptionManager
{

    private final List<Subscription> subscriptions = new ArrayList<Subscription>();

    public synchronized void add(Subscription subscription)
    {
        subscriptions.add(subscription);
    }

    /**
     * Cancels every subscription held so far and forgets them.
     */
    public void cancelSubscriptions()
    {
        List<Subscription> cancelled;
        // Copy and clear under the lock, then cancel outside it. A cancel that adds subscriptions
        // then doesn't touch the list being iterated, and other threads aren't held up. Anything
        // added meanwhile waits for the next call.
        synchronized (this) {
            cancelled = new ArrayList<Subscription>(subscriptions);
            subscriptions.clear();
        }
        for (Subscription subscription : cancelled) {
            subscription.cancel();
        }
    }

}
