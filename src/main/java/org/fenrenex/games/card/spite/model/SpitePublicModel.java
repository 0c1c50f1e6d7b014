/*
 * Holds the game state both players may see: whose turn it is, the winner, the side stacks in
 * full, the top cards of the center and pay-off piles, and the sizes of the stock, hands and
 * pay-off piles, with game and match scores per seat. Counts and tops are plain values set by
 * callers, not derived from the hidden piles, so SpiteModel.verify is what checks them.
 */
package org.fenrenex.games.card.spite.model;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.game.model.PublicModelImpl;
import org.fenrenex.games.card.spite.SpiteVariant;

public class SpitePublicModel extends PublicModelImpl {
	private static final long serialVersionUID = 8633497821854543134L;

	private int currentPlayer;

	private int gameWinner;

	private int stockSize;

	/**
	 * Indexed [seat][stack], two seats by four stacks; every entry is filled with an empty Cards
	 * at construction.
	 */
	private final Cards[][] sideStacks;

	/**
	 * Three tops, which start null until set; an index outside 0 to 2 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private final Card[] centerStackTop;

	private final Card[] payOffTop;

	private final int[] payOffSize;

	private final int[] handSize;

	private final int[] gameScore;

	private final int[] matchScore;

	/**
	 * The variant is not read.
	 */
	public SpitePublicModel(SpiteVariant variant) {
		sideStacks = new Cards[2][4];
		centerStackTop = new Card[3];
		payOffTop = new Card[2];
		payOffSize = new int[2];
		handSize = new int[2];
		gameScore = new int[2];
		matchScore = new int[2];
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 4; j++) {
				sideStacks[i][j] = new Cards();
			}
		}
	}

	/**
	 * Delegates with a null variant, so unlike the other models every array is still allocated.
	 */
	public SpitePublicModel() {
		this(null);
	}

	public Cards getSideStack(int playerNum, int stackNum) {
		return sideStacks[playerNum][stackNum];
	}

	public Card getCenterStackTop(int stackNum) {
		return centerStackTop[stackNum];
	}

	public void setCenterStackTop(int stackNum, Card card) {
		this.centerStackTop[stackNum] = card;
	}

	public Card getPayOffTop(int playerNum) {
		return payOffTop[playerNum];
	}

	public void setPayOffTop(int playerNum, Card card) {
		this.payOffTop[playerNum] = card;
	}

	public int getPayOffSize(int playerNum) {
		return payOffSize[playerNum];
	}

	public void setPayOffSize(int playerNum, int payOffSize) {
		this.payOffSize[playerNum] = payOffSize;
	}

	public int getHandSize(int playerNum) {
		return handSize[playerNum];
	}

	public void setHandSize(int playerNum, int handSize) {
		this.handSize[playerNum] = handSize;
	}

	public int getStockSize() {
		return stockSize;
	}

	public void setStockSize(int stockSize) {
		this.stockSize = stockSize;
	}

	public int getCurrentPlayer() {
		return currentPlayer;
	}

	public void setCurrentPlayer(int currentPlayer) {
		this.currentPlayer = currentPlayer;
	}

	public int getGameWinner() {
		return gameWinner;
	}

	public void setGameWinner(int gameWinner) {
		this.gameWinner = gameWinner;
	}

	public int getGameScore(int playerNum) {
		return gameScore[playerNum];
	}

	public void setGameScore(int playerNum, int gameScore) {
		this.gameScore[playerNum] = gameScore;
	}

	public int getMatchScore(int playerNum) {
		return matchScore[playerNum];
	}

	public void setMatchScore(int playerNum, int matchScore) {
		this.matchScore[playerNum] = matchScore;
	}
}
