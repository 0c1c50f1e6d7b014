/*
 * Validates Spite moves against the current model and supplies static face arithmetic for the
 * center stacks. On a center stack an ace starts the stack, faces climb one at a time up to the
 * queen, and a king fills any step except on a queen. movePlayCard runs a chain of checks and
 * returns the first failure as a MoveFailed. changeGameModel lets the same rules object follow a
 * replaced model.
 */
package org.fenrenex.games.card.spite;

import org.fenrenex.card.Card;
import org.fenrenex.card.Face;
import org.fenrenex.game.Rules;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.MoveFailed;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.viewer.GameModelChangeAware;
import org.fenrenex.games.card.spite.model.SpiteModel;
import org.fenrenex.games.card.spite.move.SpiteMoveHandler;

/**
 * 
 * Spite rules - e.g. to control whether a particular card can
 * be placed on some position.<br>
 * 
 * For instance, the center cards must be placed only with incrementing
 * number (ace first, then 2 and so on up to the queen; the king is a wildcard)
 *
 */
public class SpiteRules implements Rules, SpiteMoveHandler, GameModelChangeAware
{
	public static final int CENTER_STACK_COUNT = 3;
	public static final int HAND_SIZE = 5;
	public static final int MATCH_POINTS = 50;
	public static final int WIN_BONUS = 5;
	public static final int SEAT_COUNT = 2;
	public static final int SIDE_STACK_COUNT = 4;
			
	/**
	 * Read by movePlayCard for the current player, hands, center tops and stack tops;
	 * changeGameModel replaces it, and its cast throws ClassCastException for a model that is not
	 * a SpiteModel.
	 */
	private SpiteModel model;
	
	public SpiteRules(SpiteModel model)
	{
		this.model = model;
	}

	public void changeGameModel(GameModel model)
	{
		this.model = (SpiteModel) model;
	}
	@Override
	public MoveResult movePlayCard(int seat, Card card, CardPos from, CardPos to)
	{
		// Checks run in order and the first failing one decides the message; only the final check
		// compares the claimed card with what the model actually holds.
		if (seat != model.getCurrentPlayer()) return new MoveFailed("not the current player");
		if (from.isCenter()) return new MoveFailed("cannot move from center");
		if (from.equals(to)) return new MoveFailed("cannot move to the same place");
		if (from.isStock() || to.isStock()) return new MoveFailed("player cannot manipulate stock");
		// cannot move from material of other player
		if (from.getSeat() != seat) return new MoveFailed("not your card");
		// cannot move to material of other player
		if (to.getSeat() >= 0 && to.getSeat() != seat) return new MoveFailed("not your destination");
		if (to.isPayOff()) return new MoveFailed("cannot move to payoff");
		if (to.isHand()) return new MoveFailed("cannot move to hand");
		// A center target is judged by the claimed card against the stack top, before the source
		// card is verified.
		if (to.isCenter())
		{
			int index = to.getIndex();
			Card centerStackTop = model.getCenterStackTop(index);
			if (!isNextCenterCard(centerStackTop, card)) return new MoveFailed(
			        "cannot place " + card + " on " + centerStackTop);
		}
		
		if (from.isSide() && to.isSide()) return new MoveFailed("Cannot move from side to side");
		if (from.isPayOff() && !to.isCenter()) return new MoveFailed("Can only move payoff to center");
		
		Card sourceCard;
		// Hand cards are looked up by index within the seat's hand, while payoff and side
		// positions yield their top card.
		if (from.isHand())
		{
			sourceCard = model.getHand(seat).getCard(from.getIndex());
		} else
		{
			// pay off and side
			sourceCard = model.getTopCard(from);
		}
		if (!sourceCard.equals(card)) return new MoveFailed("card mismatch: " + sourceCard + " != " + card);
		return MoveResult.SUCCESS;
	}
	public static boolean isWildcard(Card card)
	{
		return isWildcard(card.getFace());
	}
	public static boolean isWildcard(Face face)
	{
		return face == Face.KING;
	}

	public static boolean isNextCenterCard(Card top, Card card)
	{
		Face face = card.getFace();
		// king is always wildcard, but not on queen
		if (isWildcard(face)) return top == null ? true : top.getFace() != Face.QUEEN;
		// ace can be played as the first card only
		if (top == null) return face == Face.ACE;
		// For example, a TWO top accepts a card only if nextFace(TWO) equals its face; a QUEEN top
		// gives null, so no non-king card can follow it.
		if (nextFace(top.getFace()) == face) return true;
		return false;
	}

	public static Face nextFace(Card card)
	{
		if (card == null) return Face.ACE;
		return nextFace(card.getFace());
	}
	/**
	 * Ace is mapped explicitly and queen returns null, ending the center sequence there; other
	 * faces defer to the enum successor.
	 */
	public static Face nextFace(Face face)
	{
		if (face == Face.ACE) return Face.TWO;
		if (face == Face.QUEEN) return null;
		return face.getSuccessor();
		
	}
	public static Face prevFace(Face face)
	{
		if (face == Face.ACE) return null;
		if (face == Face.TWO) return Face.ACE;
		return face.getPredecessor();
		
	}
	/**
	 * Ace always sorts lowest; any other pair compares by enum ordinal.
	 */
	public static int compareFaces(Face face1, Face face2)
	{
		if (face1 == face2) return 0;
		if (face1 == Face.ACE) return -1;
		if (face2 == Face.ACE) return 1;
		return face1.ordinal() < face2.ordinal() ? -1 : 1;
	}
	/**
	 * Ace maps to 0 and every other face to ordinal()+1, so ace ranks below all others in distance
	 * arithmetic.
	 */
	public static int faceOrdinal(Face face)
	{
		return face == Face.ACE ? 0 : face.ordinal() + 1;
	}
	public static int faceDistance(Face face1, Face face2)
	{
		return faceOrdinal(face2) - faceOrdinal(face1);
	}
	/**
	 * A null card counts as -1, one below an ace, so from an empty stack (null) to an ace the
	 * distance is 0 - (-1) = 1.
	 */
	public static int faceDistance(Card card1, Card card2)
	{
		int ord1 = card1 == null ? -1 : faceOrdinal(card1.getFace());
		int ord2 = card2 == null ? -1 : faceOrdinal(card2.getFace());
		return ord2 - ord1;
	}
}
