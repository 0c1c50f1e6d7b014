/*
 * Holds the game options and the per-seat player info and player options in arrays indexed by seat
 * number, and passes table events on to listeners through an EventHelper. The seat arrays are
 * sized by the seat-count constructor or by initGameOptions; with the no-argument constructor they
 * stay null until initGameOptions runs. A seat outside the array size throws
 * ArrayIndexOutOfBoundsException.
 */
package org.fenrenex.game.table;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.fenrenex.event.EventHelper;
import org.fenrenex.event.Subscription;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.PlayerOptions;

/**
 * The data model for the table state, that is the used game options
 * and the players with their options per seat.
 */
public class TableModelImpl implements TableModel, Serializable {

	private static final long serialVersionUID = -4916395089180242399L;

	private GameOptions gameOptions;

	private PlayerOptions[] playerOptions;
	private PlayerInfo[] playerInfo;
	
	/**
	 * Transient, so listeners are not serialized; readObject builds a new, empty helper after
	 * deserialization.
	 */
	private transient EventHelper<TableListener> helper;
	
	public TableModelImpl() {
		initializeTransients();
	}
	
	public TableModelImpl(int seatCount) {
		this();
		this.playerOptions = new PlayerOptions[seatCount];
		this.playerInfo = new PlayerInfo[seatCount];
	}
	
	private void initializeTransients() {
		helper = new EventHelper<TableListener>(TableListener.class);
	}
	
	private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
		// Restores the serialized fields first and then rebuilds the helper, because default
		// deserialization leaves transient fields null.
		is.defaultReadObject();
		initializeTransients();
	}
	
	@Override
	public void addTableListener(TableListener listener) {
		helper.addListener(listener);
	}
	
	@Override
	public void removeTableListener(TableListener listener) {
		helper.removeListener(listener);
	}
	
	@Override
	public Subscription subscribeTableListener(TableListener listener) {
		return helper.subscribe(listener);
	}
	
	@Override
	public TableListener getTableListenerDelegate() {
		return helper.getDelegate();
	}
	
	@Override
	public GameOptions getGameOptions() {
		return gameOptions;
	}
	
	@Override
	public PlayerInfo getPlayerInfo(int seat) {
		return playerInfo[seat];
	}
	
	@Override
	public void putPlayerInfo(int seat, PlayerInfo player) {
		this.playerInfo[seat] = player;
	}
	
	@Override
	public PlayerOptions getPlayerOptions(int seat) {
		return this.playerOptions[seat];
	}
	
	@Override
	public void putPlayerOptions(int seat, PlayerOptions playerOptions) {
		this.playerOptions[seat] = playerOptions;
	}

	@Override
	public void initGameOptions(GameOptions gameOptions) {
		this.gameOptions = gameOptions;
		int seatCount = gameOptions.getSeatCount();
		// Replaces both seat arrays with new ones sized to the options' seat count, so any players
		// and player options set before are dropped.
		this.playerOptions = new PlayerOptions[seatCount];
		this.playerInfo = new PlayerInfo[seatCount];
	}
}
