/*
 * Callbacks for game activity: activation, stopping and continuing, allowed, forbidden and
 * executed moves, and suspended or resumed play.
 */
package org.fenrenex.game.lifecycle;

import org.fenrenex.game.move.PlayerMove;

public interface GameListener {

	public void activated();

	public void deactivated();

	public void gameContinued();

	public void gameStopped();

	public void moveAllowed();

	public void moveExecuted(PlayerMove move);

	public void moveForbidden();

	public void playResumed();

	public void playSuspended();
}
