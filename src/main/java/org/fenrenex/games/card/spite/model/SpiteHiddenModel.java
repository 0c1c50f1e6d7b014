/*
 * Holds the card piles no player may see: the stock, each player's full pay-off pile and the full
 * center stacks, plus the starting seat; SpiteModel reads them through its getters.
 */
package org.fenrenex.games.card.spite.model;

import org.fenrenex.card.Cards;
import org.fenrenex.game.model.HiddenModelImpl;
import org.fenrenex.games.card.spite.SpiteVariant;

public class SpiteHiddenModel extends HiddenModelImpl {
	private static final long serialVersionUID = 8347224526028024292L;

	private int startingPlayer;

	private Cards stock;

	private Cards[] payOff;
	private Cards[] centerStacks;

	/**
	 * The variant is not read; allocates one empty stock, two pay-off piles indexed by seat and
	 * four center stacks.
	 */
	public SpiteHiddenModel(SpiteVariant variant) {
		stock = new Cards();
		payOff = new Cards[2];
		for (int i = 0; i < 2; i++) {
			payOff[i] = new Cards();
		}
		centerStacks = new Cards[4];
		for (int i = 0; i < 4; i++) {
			centerStacks[i] = new Cards();
		}
	}

	/**
	 * Leaves every pile null.
	 */
	public SpiteHiddenModel() {
		super();
	}

	public Cards getStock() {
		return stock;
	}

	public Cards getPayOff(int player) {
		return payOff[player];
	}

	public Cards getCenterStack(int num) {
		return centerStacks[num];
	}

	public int getStartingPlayer() {
		return startingPlayer;
	}

	public void setStartingPlayer(int startingPlayer) {
		this.startingPlayer = startingPlayer;
	}
}
