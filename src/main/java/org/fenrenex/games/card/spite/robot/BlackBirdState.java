/*
 * Holds a two-player Spite position for game-tree search: each player's pay-off top, four side
 * stacks and hand, plus three center tops. generateMoves lists PlayCard moves for the player to
 * move. execute shallow-copies the state, and the move calls back into movePlayCard, which
 * replaces every array it changes so states sharing the old arrays stay intact. A discard to a
 * side stack passes the turn; when the turn would return to mySeat, currentPlayer becomes -1 and
 * generation stops.
 */
package org.fenrenex.games.card.spite.robot;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.fenrenex.ai.AIMove;
import org.fenrenex.ai.AIState;
import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Face;
import org.fenrenex.card.Suit;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.games.card.spite.CardPos;
import org.fenrenex.games.card.spite.SpiteDifficulty;
import org.fenrenex.games.card.spite.SpiteRules;
import org.fenrenex.games.card.spite.model.SpiteModel;
import org.fenrenex.games.card.spite.move.PlayCard;
import org.fenrenex.games.card.spite.move.SpiteMoveHandler;

/**
 * An {@link AIState} for a Spite game.
 */
public class BlackBirdState implements AIState, SpiteMoveHandler {

	private static final boolean DEBUG = false;

	private static final boolean DEBUG_EVALUATION = false;

	private static final int PAY_OFF_VALUE = 1000;

	private static final int EMPTY_HAND_CARD_SCORE = 50;

	private static final int EMPTY_SIDE_SCORE = -8;

	private static final int SIDE_SEQUENCE_SCORE = 30;

	private static final int DUPLICATE_SIDE_FACE_SCORE = 70;

	private static final int SIDE_BETWEEN_CENTER_AND_PAY_OFF_SCORE = 75;

	private static final int SIDE_BEFORE_PAY_OFF_SCORE = 25;

	private static final int KING_SIDE_SCORE = 75;
	
	private int mySeat;

	/**
	 * -1 means both seats have had a turn since the search started.
	 */
	private int currentPlayer;

	private Card[] payOffTop;

	/**
	 * Indexed [player][side]; these arrays may be shared with other states, so they are replaced,
	 * never changed in place.
	 */
	private Cards[][] sideStack;

	/**
	 * A null entry is an empty center stack, as a queen leaves it.
	 */
	private Card[] centerTop;

	private Cards[] hand;

	private SpiteDifficulty difficulty;

	public BlackBirdState(SpiteModel model, int mySeat) {
		this.mySeat = mySeat;
		this.difficulty = model.getVariant().getDifficulty();
		this.currentPlayer = model.getCurrentPlayer();
		this.payOffTop = new Card[2];
		this.sideStack = new Cards[2][4];
		this.centerTop = new Card[3];
		this.hand = new Cards[2];
		for (int i = 0; i < 2; i++) {
			payOffTop[i] = model.getPayOffTop(i);
			for (int j = 0; j < 4; j++) {
				sideStack[i][j] = new Cards(model.getSideStack(i, j));
			}
			hand[i] = new Cards(model.getHand(i));
		}
		for (int i = 0; i < 3; i++) {
			centerTop[i] = model.getCenterStackTop(i);
		}
	}

	/**
	 * Builds a position from card strings with mySeat to move and difficulty left unset; toString
	 * prints a call in this form.
	 */
	public BlackBirdState(int mySeat, Card p0, String[] s0, String h0, Card p1,
			String[] s1, String h1, String c) {
		this.mySeat = mySeat;
		this.currentPlayer = mySeat;
		this.payOffTop = new Card[] { p0, p1 };
		Cards center = new Cards(c);
		this.centerTop = new Card[3];
		for (int i = 0; i < 3; i++) {
			centerTop[i] = center.get(i);
		}
		this.hand = new Cards[2];
		hand[0] = new Cards(h0);
		hand[1] = new Cards(h1);
		this.sideStack = new Cards[2][4];
		for (int i = 0; i < 4; i++) {
			sideStack[0][i] = new Cards(s0[i]);
			sideStack[1][i] = new Cards(s1[i]);
		}
	}

	private BlackBirdState() {
		
	}
	
	/**
	 * Every array is shared with this state, so movePlayCard must swap in a new array before
	 * changing one, or the parent state would change too.
	 */
	private BlackBirdState shallowCopy() {
		BlackBirdState copy = new BlackBirdState();
		copy.mySeat = this.mySeat;
		copy.difficulty = this.difficulty;
		copy.currentPlayer = this.currentPlayer;
		copy.payOffTop = this.payOffTop;
		copy.sideStack = this.sideStack;
		copy.centerTop = this.centerTop;
		copy.hand = this.hand;
		return copy;
	}
	
	@Override
	public List<AIMove> generateMoves() {
		List<AIMove> result = new ArrayList<AIMove>();
		if (currentPlayer == -1) {
			return result; // turn came back to my seat, search ends here
		}
		Card payOffCard = payOffTop[currentPlayer];
		if (payOffCard == null) {
			return result; // won
		}
		// play from pay-off to center
		for (int center = 0; center < 3; center++) {
			if (SpiteRules.isNextCenterCard(centerTop[center], payOffCard)) {
				result.add(new PlayCard(payOffCard, CardPos.getPayOff(currentPlayer),
						CardPos.getCenter(center)));
			}
		}
		// play a side card
		Set<Face> sideCards = EnumSet.noneOf(Face.class);
		for (int side = 0; side < 4; side++) {
			Cards cards = sideStack[currentPlayer][side];
			if (!cards.isEmpty()) {
				Card card = cards.getLastCard();
				Face face = card.getFace();
				// multiple center stacks might be reachable from here
				sideCards.clear();
				// Example: centers needing faces 4, 4 and 8 with a side top of 4 give one move, to
				// center 0, because the second 4 is skipped. A king gets one move per distinct
				// needed face.
				for (int center = 0; center < 3; center++) {
					Face neededFace = SpiteRules.nextFace(centerTop[center]);
					// Each center stack needs one face. A stack whose needed face repeats is
					// skipped, so the same card is not offered again for a face it could already
					// reach.
					if (sideCards.contains(neededFace)) {
						// a needed face seen before is skipped
						continue;
					}
					sideCards.add(neededFace);
					if (neededFace == face || face == Face.KING) {
						result.add(new PlayCard(card,
								CardPos.getSide(currentPlayer, side), CardPos.getCenter(center)));
					}
				}
			}
		}
		// play a hand card
		Cards cards = hand[currentPlayer];
		int n = cards.size();
		for (int i = 0; i < n; i++) {
			Card card = cards.get(i);
			CardPos fromHand = CardPos.getHand(currentPlayer, i);
			// play on a side stack, only one empty stack is relevant to play on
			boolean emptyFound = false;
			// Any hand card may go on any non-empty side stack. Empty stacks are alike, so only
			// the first empty one gets a move: stacks empty, full, empty, full give three moves
			// per card.
			for (int side = 0; side < 4; side++) {
				if (sideStack[currentPlayer][side].isEmpty()) {
					if (emptyFound) {
						continue; // no 2 different moves with empty stack
					}
					emptyFound = true;
				}
				result.add(new PlayCard(card, fromHand,
						CardPos.getSide(currentPlayer, side)));
			}
			// play on center stack
			for (int center = 0; center < 3; center++) {
				if (SpiteRules.isNextCenterCard(centerTop[center], card)) {
					result.add(
							new PlayCard(card, fromHand, CardPos.getCenter(center)));
				}
			}
		}
		return result;
	}

	@Override
	public int evaluate() {
		int me = mySeat;
		int opp = (me + 1) % 2;

		int result = 0;
		// pay off
		if (payOffTop[me] == null) {
			result += PAY_OFF_VALUE;
		}
		if (payOffTop[opp] == null) {
			result -= PAY_OFF_VALUE;
		}

		// hand
		result += (SpiteRules.HAND_SIZE - hand[me].size()) * EMPTY_HAND_CARD_SCORE;
		result -= (SpiteRules.HAND_SIZE - hand[opp].size()) * EMPTY_HAND_CARD_SCORE;

		// side
		for (int i = 0; i < 4; i++) {
			result += evaluateSideStack(me, sideStack[mySeat][i]);
			result -= evaluateSideStack(opp, sideStack[opp][i]);
		}
		return result;
	}

	/**
	 * An empty stack scores -8. Otherwise the score adds the top-face score and the bottom card's
	 * faceOrdinal, 70 per card matching the face below it and 30 per card whose next face is the
	 * one below, then subtracts size squared (9 for three cards).
	 */
	private int evaluateSideStack(int player, Cards cards) {
		if (cards.size() == 0) {
			return EMPTY_SIDE_SCORE;
		}
		Card lastCard = cards.getLastCard();
		Face lastFace = lastCard.getFace();
		int result = evaluateAccessibleSideFace(player, lastFace);

		// first card face
		Card bottomCard = cards.get(0);
		Face bottomFace = bottomCard.getFace();
		result += SpiteRules.faceOrdinal(bottomFace);

		int size = cards.size();

		// ladder, each card compared with the card below it
		Card prevCard = cards.getCard(0);
		Face prevFace = prevCard.getFace();
		for (int i = 1; i < size; i++) {
			Card card = cards.get(i);
			Face face = card.getFace();
			if (face == prevFace) {
				result += DUPLICATE_SIDE_FACE_SCORE;
			} else if (SpiteRules.nextFace(face) == prevFace) {
				result += SIDE_SEQUENCE_SCORE;
			}
			prevFace = face;
		}

		// penalty for long side stacks
		result -= size * size;
		return result;
	}

	/**
	 * Scores the top face of a side stack relative to the pay-off card and the
	 * center stacks.
	 */
	private int evaluateAccessibleSideFace(int player, Face face) {
		int result = 0;
		if (face == Face.KING) {
			result += KING_SIDE_SCORE;
		}
		Card payOffCard = payOffTop[player];
		// With the pay-off emptied only the king bonus counts.
		if (payOffCard == null) {
			return result;
		}
		int payOffDistance = SpiteRules.faceDistance(face, payOffCard.getFace());
		int centerDistance = Integer.MIN_VALUE;
		// calculate smallest distance of face to any positive distance
		// of next center card
		for (int center = 0; center < 3; center++) {
			Card centerTopCard = centerTop[center];
			if (centerTopCard != null) {
				int candidateDistance = SpiteRules
						.faceDistance(centerTopCard.getFace(), face);
				// Until a positive distance is held, any larger candidate replaces it; after that,
				// only smaller positive ones do. The result is the smallest positive distance,
				// else the largest other one, or MIN_VALUE if every center is null. Example: -3,
				// 5, 2 leave 2.
				if (centerDistance > 0 ? candidateDistance > 0
						&& candidateDistance < centerDistance
						: candidateDistance > centerDistance) {
					centerDistance = candidateDistance;
				}
			}
		}
		// A positive pay-off distance earns 75 when the center distance is positive and smaller,
		// else 25. A zero or negative one earns nothing.
		if (payOffDistance > 0) {
			if (centerDistance > 0 && centerDistance < payOffDistance) {
				result += SIDE_BETWEEN_CENTER_AND_PAY_OFF_SCORE;
			} else {
				result += SIDE_BEFORE_PAY_OFF_SCORE;
			}
		}
		return result;
	}

	@Override
	public AIState execute(AIMove move, int playerIndex) {
		PlayCard playCard = (PlayCard) move;
		BlackBirdState newState = shallowCopy();
		playCard.handle(currentPlayer, newState);
		return newState;
	}

	@Override
	public boolean isMax() {
		// This is also false while currentPlayer is -1.
		return currentPlayer == mySeat;
	}

	@Override
	public MoveResult movePlayCard(int player, Card card, CardPos from, CardPos to) {
		// update state
		int otherPlayer = (player + 1) % 2;

		if (from.isPayOff()) {
			Card[] oldPayOff = payOffTop;
			payOffTop = new Card[2];
			payOffTop[otherPlayer] = oldPayOff[otherPlayer];
			// Cards below the pay-off top are not tracked, so playing it leaves null, which
			// generateMoves and evaluate treat as an emptied pay-off.
			payOffTop[player] = null;
		} else if (from.isSide()) {
			int side = from.getIndex();
			copySideStack(player, side);
			sideStack[player][side].removeLastCard();
		} else if (from.isHand()) {
			Cards[] oldHand = hand;
			hand = new Cards[2];
			hand[otherPlayer] = oldHand[otherPlayer];
			hand[player] = new Cards(oldHand[player]);
			hand[player].removeCardAt(from.getIndex());
		} else {
			throw new RuntimeException(String.valueOf(from));
		}

		if (to.isSide()) {
			int sideIndex = to.getIndex();
			copySideStack(player, sideIndex);
			sideStack[player][sideIndex].add(card);
			// Only a side-stack discard ends the turn; a center or hand play leaves the same
			// player to move.
			currentPlayer = (currentPlayer + 1) % 2;
			if (currentPlayer == mySeat) {
				currentPlayer = -1;
			}
		} else if (to.isHand()) {
			Cards[] oldHand = hand;
			hand = new Cards[2];
			hand[otherPlayer] = oldHand[otherPlayer];
			hand[player] = new Cards(oldHand[player]);
			hand[player].add(to.getIndex(), card);
		} else if (to.isCenter()) {
			Card[] oldCenterTop = centerTop;
			centerTop = new Card[3];
			for (int i = 0; i < 3; i++) {
				centerTop[i] = oldCenterTop[i];
			}
			int center = to.getIndex();
			// A wildcard is stored as the face the stack needed, in hearts, so later
			// isNextCenterCard and nextFace calls see an ordinary card.
			if (SpiteRules.isWildcard(card)) {
				card = Card.getCard(SpiteRules.nextFace(centerTop[center]),
						Suit.HEARTS);
			}
			// Checked after the wildcard swap, so a wildcard standing in for a queen also empties
			// the stack.
			if (card.getFace() == Face.QUEEN) {
				centerTop[center] = null;
			} else {
				centerTop[center] = card;
			}
		}
		return null;
	}

	/**
	 * Gives the player a new row in a new outer array, with a new Cards only at side and every
	 * other entry shared; call it before changing sideStack[player][side].
	 */
	private void copySideStack(int player, int side) {
		int otherPlayer = (player + 1) % 2;
		Cards[][] oldSideStack = sideStack;
		sideStack = new Cards[2][];
		sideStack[otherPlayer] = oldSideStack[otherPlayer];
		sideStack[player] = new Cards[4];
		for (int i = 0; i < 4; i++) {
			if (i == side) {
				sideStack[player][i] = new Cards(oldSideStack[player][i]);
			} else {
				sideStack[player][i] = oldSideStack[player][i];
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("hand 1: ");
		sb.append(hand[1]);
		sb.append(" -> ");
		sb.append(payOffTop[1]);
		sb.append("\nside 1: ");
		for (int i = 0; i < 4; i++) {
			sb.append(sideStack[1][i]);
			sb.append(" / ");
		}
		sb.append("\ncenter: ");
		for (int i = 0; i < 3; i++) {
			sb.append(centerTop[i]);
			sb.append(' ');
		}
		sb.append("\nside 0: ");
		for (int i = 0; i < 4; i++) {
			sb.append(sideStack[0][i]);
			sb.append(" / ");
		}
		sb.append("\nhand 0: ");
		sb.append(hand[0]);
		sb.append(" -> ");
		sb.append(payOffTop[0]);

		// Java code for state
		sb.append("\njava:\nnew BlackBirdState(");
		sb.append(mySeat);
		sb.append(',');
		for (int i = 0; i < 2; i++) {
			sb.append(" Card._");
			sb.append(payOffTop[i]);
			sb.append(", new String[] { ");
			for (int j = 0; j < 4; j++) {
				if (j != 0) {
					sb.append(',');
				}
				sb.append(" \"");
				sb.append(sideStack[i][j]);
				sb.append("\"");
			}
			sb.append(" }, \"");
			sb.append(hand[i]);
			sb.append("\",");
		}
		sb.append(" \"");
		for (int i = 0; i < 3; i++) {
			if (i != 0) {
				sb.append(" ");
			}
			sb.append(centerTop[i]);
		}
		sb.append("\");");
		return sb.toString();
	}

}
