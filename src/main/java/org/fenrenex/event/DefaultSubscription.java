/*
 * Subscription whose cancel removes its one listener from the collection given at construction,
 * which is held by reference, so the removal is visible to that collection's owner.
 */
package org.fenrenex.event;

import java.util.Collection;

public class DefaultSubscription<L> implements Subscription
{

    private final Collection<L> listeners;

    private final L listener;

    public DefaultSubscription(Collection<L> listeners, L listener)
    {
        super();
        this.listeners = listeners;
        this.listener = listener;
    }

    @Override
    public void cancel()
    {
        listeners.remove(listener);
    }

}
