package org.fenrenex.game.lifecycle;

/**
 * An object for being notified on changes to the active state of an
 * object.
 */
public interface ActivationListener {

    /**
     * Notify the listener that the object is active.
     */
    void activated();

    /**
     * Notify the listener that the object is inactive.
     */
    void deactivated();
}
