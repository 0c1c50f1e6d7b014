/*
 * Notified when something is suspended and when it resumes.
 */
package org.fenrenex.game.lifecycle;

public interface SuspensionListener {

    public void resumed();

    public void suspended();
}
