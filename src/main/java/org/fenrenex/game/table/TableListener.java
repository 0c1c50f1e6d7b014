/*
 * Callback for seat changes: a player with options taking a seat, or leaving one.
 */
package org.fenrenex.game.table;

import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.option.PlayerOptions;

public interface TableListener {

	public void playerAdded(PlayerInfo player, int seatId, PlayerOptions options);
	
	public void playerRemoved(PlayerInfo player, int seatId);
	
}
