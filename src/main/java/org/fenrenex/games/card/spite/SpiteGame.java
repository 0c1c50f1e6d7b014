/*
 * Runs the rules of one two-player spite match on a SpiteModel through the lifecycle hooks of
 * AbstractGame. Each game shuffles two ordered decks into the stock, deals five hand cards and a
 * pay off to each seat, and refills the current player's hand at the start of every turn.
 * movePlayCard takes a card from its source and places it at its destination; a play onto a side
 * stack passes the turn. A game ends when the mover empties their pay off, or in a draw when a
 * hand refill finds the stock empty. The winner scores 5 plus the cards left in the opponent's pay
 * off, and the match ends once a match score reaches 50.
 */
package org.fenrenex.games.card.spite;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Suit;
import org.fenrenex.game.AbstractGame;
import org.fenrenex.game.Rules;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.games.card.spite.model.SpiteModel;
import org.fenrenex.games.card.spite.move.SpiteMoveHandler;

public class SpiteGame extends AbstractGame<SpiteModel> implements SpiteMoveHandler {

    private static final boolean DEBUG = false;

    /**
     * The rules object is built on the same model the game mutates, so it sees every move.
     */
    private final SpiteRules rules;

    public SpiteGame(SpiteModel model) {
        super(model);

        this.rules = new SpiteRules(model);
    }

    @Override
    public Rules getRules() {
        return rules;
    }

    public int getSeatCount() {
        return getModel().getSeatCount();
    }

    @Override
    protected void matchStarted() {

        SpiteModel model = getModel();

        for (int i = 0, seatCount = getSeatCount(); i < seatCount; i++)
            model.setMatchScore(i, 0);

        // The first game starts with seat 0; gameEnded rotates the starting seat for later games.
        model.setStartingPlayer(0);
    }

    @Override
    protected void gameStarted() {

        SpiteModel model = getModel();

        Cards stock = model.getStock();

        stock.clear();

        // Two decks give 104 cards. With 20-card pay offs, 2 × (5 + 20) = 50 are dealt and 54 stay
        // in the stock.
        stock.addAll(Cards.orderedDeck());
        stock.addAll(Cards.orderedDeck());

        // This shuffle uses the hidden model's generator, while the reshuffle of a full center
        // stack uses model.getRandomGenerator().
        stock.shuffle(model.getHiddenModel().getRandomGenerator());

        prepareDebug(stock);

        int payOffSize = model.getVariant().getCardCount();

        //
        // Deal cards for hand and pay off
        //

        int seatCount = getSeatCount();

        for (int player = 0; player < seatCount; player++) {

            model.setGameScore(player, 0);
            model.setSweeps(player, 0);

            Cards hand = model.getHand(player);
            hand.clear();

            for (int i = 0; i < 5; i++)
                hand.add(stock.dealCard());

            model.setHandSize(player, hand.size());

            Cards payOff = model.getPayOff(player);
            payOff.clear();
            for (int i = 0; i < payOffSize; i++) {
                payOff.add(stock.dealCard());
            }

            model.setPayOffSize(player, payOff.size());
            // The last card of a pay off is its top, both here and in movePlayCard.
            model.setPayOffTop(player, payOff.getLastCard());

            for (int j = 0; j < 4; j++) {
                Cards sideStack = model.getSideStack(player, j);
                sideStack.clear();
            }
        }

        model.setStockSize(stock.size());

        for (int i = 0; i < 3; i++) {
            model.getCenterStack(i).clear();
            // A null top marks an empty center stack.
            model.setCenterStackTop(i, null);
        }

        // Must be set before turnStarted, because completeHand refills the current player's hand.
        model.setCurrentPlayer(model.getStartingPlayer());

        model.verify();
    }

    @Override
    protected void turnStarted() {

        // Runs at every turn start, so a player who emptied their hand by playing to a side stack
        // gets new cards only when their next turn begins.
        completeHand();
    }

    @Override
    protected void gameEnded() {

        SpiteModel model = getModel();

        int seatCount = getSeatCount();

        int winnerSeat = model.getGameWinner();
        // A winner of -1 comes from completeHand running out of stock.
        if (winnerSeat == -1) {
            // Draw
            model.setGameScore(0, 0);
            model.setGameScore(1, 0);

        } else {
            // (winnerSeat + 1) % 2 assumes two seats. If the loser has 7 pay off cards left, the
            // winner scores 5 + 7 = 12, and a match score of 45 becomes 57, which ends the match.
            int pointsFromOpponent = model.getPayOffSize((winnerSeat + 1) % 2);

            int gameScore = (5 + pointsFromOpponent);
            model.setGameScore(winnerSeat, gameScore);

            int matchScore = model.getMatchScore(winnerSeat);
            matchScore += gameScore;

            model.setMatchScore(winnerSeat, matchScore);

            if (matchScore >= 50) {
                endMatch();
            }
        }

        // The starting seat rotates after every game, including the one that ends the match.
        model.setStartingPlayer((model.getStartingPlayer() + 1) % seatCount);
    }

    @Override
    public MoveResult movePlayCard(int player, Card card, CardPos src, CardPos dest) {

        SpiteModel model = getModel();

        // The card is taken from its source before the destination is handled; any other source
        // kind throws.
        if (src.isPayOff()) {
            Cards payOff = model.getPayOff(player);
            payOff.removeLastCard();
            model.setPayOffTop(player, payOff.isEmpty() ? null : payOff.getLastCard());
            model.setPayOffSize(player, payOff.size());
        } else if (src.isSide()) {
            Cards stack = model.getSideStack(player, src.getIndex());
            // The side stack has no size or top fields in the model, so only the stack itself
            // changes.
            stack.removeLastCard();
        } else if (src.isHand()) {
            Cards hand = model.getHand(player);
            hand.removeCardAt(src.getIndex());
            model.setHandSize(player, hand.size());

            // Emptying the hand by a play that does not end the turn refills it at once from the
            // stock and counts as one sweep. completeHand refills the current player, who is still
            // the mover at this point.
            if (!dest.isSide() && hand.isEmpty()) {
                completeHand();
                model.setSweeps(player, model.getSweeps(player) + 1);
            }
        } else {
            throw new RuntimeException(String.valueOf(src));
        }

        if (dest.isSide()) {
            Cards stack = model.getSideStack(player, dest.getIndex());
            stack.add(card);

            // The current player is switched before endTurn so that the next turnStarted refills
            // the opponent's hand.
            model.setCurrentPlayer((model.getCurrentPlayer() + 1) % 2);
            endTurn();
        } else if (dest.isHand()) {
            Cards hand = model.getHand(player);
            // Inserts at the destination index, shifting later hand cards up.
            hand.add(dest.getIndex(), card);
            model.setHandSize(player, hand.size());
        } else if (dest.isCenter()) {
            int index = dest.getIndex();

            // A wildcard stands for the next face on the center stack
            Card topCard;
            if (SpiteRules.isWildcard(card)) {
                // The recorded top takes the suit at position index in Suit.values(), so each
                // center stack keeps one suit for its stored tops, while the wildcard itself is
                // what goes onto the stack.
                Suit suit = Suit.values()[index];
                topCard = Card.getCard(SpiteRules.nextFace(model.getCenterStackTop(index)), suit);
            } else {
                topCard = card;
            }
            model.setCenterStackTop(index, topCard);

            Cards centerStack = model.getCenterStack(index);
            centerStack.add(card);
            // A full center stack goes back into the stock
            if (centerStack.size() == 12) {
                // After 12 cards the stack is moved into the stock and reshuffled, and its top is
                // reset to null so the next card starts a new stack.
                Cards stock = model.getStock();
                stock.addAll(centerStack);
                stock.shuffle(model.getRandomGenerator());
                model.setStockSize(stock.size());
                centerStack.clear();
                model.setCenterStackTop(index, null);
            }
        }

        // Check for a game end

        if (model.getPayOff(player).isEmpty()) {
            // Checked after every play, so emptying the pay off wins even on a move that has
            // already passed the turn.
            model.setGameWinner(player);
            endGame();
        }

        return MoveResult.SUCCESS;
    }

    /**
     * Deals from the stock until the current player holds five cards. If the stock runs out first,
     * the game ends in a draw and the hand stays short; for example, a 2-card hand with 2 stock
     * cards draws both, then finds the stock empty and sets winner -1.
     */
    private void completeHand() {

        SpiteModel model = getModel();

        int currentPlayer = model.getCurrentPlayer();

        Cards hand = model.getHand(currentPlayer);
        Cards stock = model.getStock();

        while (hand.size() < 5) {
            if (stock.isEmpty()) {
                // Stock exhausted: the game ends in a draw
                model.setGameWinner(-1);
                endGame();
                break;
            } else {
                hand.add(stock.dealCard());

                model.setStockSize(stock.size());
                model.setHandSize(currentPlayer, hand.size());
            }
        }

    }

    private void prepareDebug(Cards stock) {
    }

}
