/*
 * Table state: the game options plus a player and player options per seat. Listeners for table
 * events can be added and removed directly or registered through a cancellable Subscription.
 */
package org.fenrenex.game.table;

import org.fenrenex.event.Subscription;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.PlayerOptions;

/**
 * Common base interface for table models.
 */
public interface TableModel {

	public Subscription subscribeTableListener(TableListener listener);
	
	void addTableListener(TableListener listener);
	
	void removeTableListener(TableListener listener);

	TableListener getTableListenerDelegate();

	public GameOptions getGameOptions();

	public PlayerInfo getPlayerInfo(int seat);

	public void putPlayerInfo(int seat, PlayerInfo playerInfo);

	public PlayerOptions getPlayerOptions(int seat);

	public void putPlayerOptions(int seat, PlayerOptions options);

	public void initGameOptions(GameOptions gameOptions);
	
}
