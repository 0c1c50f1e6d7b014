/*
 * Carries one card move from a source position to a target position and, when applied, hands its
 * data to the game's SpiteMoveHandler. It also serves as an AI move by holding a search score,
 * which is transient and so is not serialized and reads as zero after deserialization.
 */
package org.fenrenex.games.card.spite.move;

import org.fenrenex.ai.AIMove;
import org.fenrenex.card.Card;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveHandler;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.games.card.spite.CardPos;

public class PlayCard implements Move, AIMove {

	private static final long serialVersionUID = -4800540466943727549L;

	private Card card;

	private CardPos from;

	private CardPos to;

	private transient int score;

	public PlayCard(Card card, CardPos from, CardPos to) {
		super();
		this.card = card;
		this.from = from;
		this.to = to;
	}

	public PlayCard() {
		super();
	}

	public Card getCard() {
		return card;
	}

	public void setCard(Card card) {
		this.card = card;
	}

	public CardPos getFrom() {
		return from;
	}

	public CardPos getTo() {
		return to;
	}

	@Override
	public MoveResult handle(int playerNumber, MoveHandler moveHandler) {
		// Casts the generic handler, so any handler that is not a SpiteMoveHandler throws
		// ClassCastException.
		return ((SpiteMoveHandler) moveHandler).movePlayCard(playerNumber, card, from, to);
	}

	@Override
	public String toString() {
		return "PlayCard[card=" + card + ", from=" + from + ", to=" + to + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((card == null) ? 0 : card.hashCode());
		result = prime * result + ((from == null) ? 0 : from.hashCode());
		result = prime * result + ((to == null) ? 0 : to.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PlayCard other = (PlayCard) obj;
		if (card == null) {
			if (other.card != null)
				return false;
		} else if (!card.equals(other.card))
			return false;
		// Positions are compared with == while the card uses equals, so equality holds only when
		// both moves share the same position instances.
		if (from != other.from)
			return false;
		if (to != other.to)
			return false;
		return true;
	}

	@Override
	public void setScore(int score) {
		this.score = score;
	}

	@Override
	public int getScore() {
		return score;
	}

	@Override
	public boolean isDebug() {
		// True only for the three of spades played between these two fixed positions; a null card
		// throws NullPointerException here.
		return card.equals(Card._3S) && from == CardPos.HAND_1_0 && to == CardPos.CENTER_0;
	}

}
