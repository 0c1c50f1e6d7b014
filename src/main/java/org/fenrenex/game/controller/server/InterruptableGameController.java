/*
 * Adds per-seat suspend, resume and continuation confirmation to the basic controller.
 */
package org.fenrenex.game.controller.server;

public interface InterruptableGameController extends BasicGameController {

    public boolean isSuspended(int seat);

    public void resume(int seat);

    public void confirmContinuation(int seat);

}
