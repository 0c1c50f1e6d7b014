package org.fenrenex.event;

/**
 * Listeners implementing this interface supply their own priority; listeners
 * with a lower priority value are notified before those with a higher one.
 */
public interface PrioritizedListener
{
    /**
     * Used by EventHelper instead of any ListenerPriority annotation.
     */
    int getListenerPriority();
}
