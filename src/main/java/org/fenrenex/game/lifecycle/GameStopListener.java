/*
 * Notified when a game stops and when it continues again.
 */
package org.fenrenex.game.lifecycle;

public interface GameStopListener {

	public void gameContinued();

	public void gameStopped();
}
