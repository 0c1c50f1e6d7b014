/*
 * Declares the single callback PlayCard.handle reaches after casting its handler, passing the
 * player, card, source and target positions.
 */
package org.fenrenex.games.card.spite.move;

import org.fenrenex.card.Card;
import org.fenrenex.game.move.MoveHandler;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.games.card.spite.CardPos;

public interface SpiteMoveHandler extends MoveHandler {

   MoveResult movePlayCard(int playerNum, Card card, CardPos from, CardPos to);

}
