/*
 * Holds one player's secret state: the cards in hand and a sweep counter that SpiteModel reads and
 * writes per seat.
 */
package org.fenrenex.games.card.spite.model;

import org.fenrenex.card.Cards;
import org.fenrenex.game.model.PrivateModelImpl;
import org.fenrenex.games.card.spite.SpiteVariant;

public class SpitePrivateModel extends PrivateModelImpl {
	private static final long serialVersionUID = -1703581222576499691L;

	private int sweeps;

	private Cards hand;

	/**
	 * The variant is not read; the hand starts empty and sweeps at zero.
	 */
	public SpitePrivateModel(SpiteVariant variant) {
		hand = new Cards();
	}

	/**
	 * Leaves the hand null.
	 */
	public SpitePrivateModel() {
		super();
	}

	public Cards getHand() {
		return hand;
	}

	public int getSweeps() {
		return sweeps;
	}

	public void setSweeps(int sweeps) {
		this.sweeps = sweeps;
	}
}
