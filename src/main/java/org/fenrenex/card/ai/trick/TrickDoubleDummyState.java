/*
 * Mutable snapshot of one search position: leader, seat to play, current trick winner and winning
 * card, tricks done, cards left and a hand bitmask per seat. copyFrom overwrites every field from
 * another state so the solver can reuse preallocated objects. It copies hands by this state's
 * length, so both states must have the same seat count. copyCount is one static counter shared by
 * all instances.
 */
package org.fenrenex.card.ai.trick;

public class TrickDoubleDummyState {

	private int leader;

	private int curPlayer;

	private int trickWinningPlayer;

	/**
	 * Single-bit mask of the winning card; the solver sets it to 0 when a new trick starts.
	 */
	private long trickWinningCard;

	private int trick;

	private long cardsLeft;

	private final long[] hands;

	public static long copyCount;

	public TrickDoubleDummyState(int seatCount) {
		this.hands = new long[seatCount];
	}

	public void copyFrom(TrickDoubleDummyState other) {
		setLeader(other.getLeader());
		setCurPlayer(other.getCurPlayer());
		setTrickWinningCard(other.getTrickWinningCard());
		setTrickWinningPlayer(other.getTrickWinningPlayer());
		for (int i = 0, max = hands.length; i < max; i++) {
			hands[i] = other.hands[i];
		}
		setCardsLeft(other.getCardsLeft());
		setTrick(other.getTrick());
		++copyCount;
	}

	public int getLeader() {
		return leader;
	}

	public void setLeader(int player) {
		this.leader = player;
	}

	public int getCurPlayer() {
		return curPlayer;
	}

	public void setCurPlayer(int player) {
		this.curPlayer = player;
	}

	public int getTrickWinningPlayer() {
		return trickWinningPlayer;
	}

	public void setTrickWinningPlayer(int player) {
		this.trickWinningPlayer = player;
	}

	public long getTrickWinningCard() {
		return trickWinningCard;
	}

	public void setTrickWinningCard(long card) {
		this.trickWinningCard = card;
	}

	public int getTrick() {
		return trick;
	}

	public void setTrick(int trick) {
		this.trick = trick;
	}

	public long getCardsLeft() {
		return cardsLeft;
	}

	public void setCardsLeft(long cardsLeft) {
		this.cardsLeft = cardsLeft;
	}

	public long getHand(int player) {
		return hands[player];
	}

	public void setHand(int player, long hand) {
		hands[player] = hand;
	}

}
