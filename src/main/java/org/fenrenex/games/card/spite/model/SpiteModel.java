/*
 * Combines the hidden, public and per-player private models into one game state and forwards each
 * accessor to the part that owns the value. Full piles live in the hidden and private parts, while
 * the public part keeps only their sizes and top cards plus the open side stacks, so callers that
 * change a pile must also update the matching size or top through the setters. verify checks those
 * mirrored sizes against the real piles and the total card count; toString renders a two-seat
 * table for its error output.
 */
package org.fenrenex.games.card.spite.model;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.game.model.GameModelImpl;
import org.fenrenex.games.card.spite.CardPos;
import org.fenrenex.games.card.spite.SpiteOptions;
import org.fenrenex.games.card.spite.SpiteVariant;

public class SpiteModel extends
      GameModelImpl<SpiteHiddenModel, SpitePublicModel, SpitePrivateModel> {
   private static final long serialVersionUID = -8464641295425912043L;

   public SpiteModel(SpiteHiddenModel hiddenModel,
         SpitePublicModel publicModel, SpitePrivateModel[] playerModel) {
      super(hiddenModel, publicModel, playerModel);
   }

   public SpiteModel() {
      super();
   }

   /**
    * Only the seat whose turn it is may move; any other number, including an out-of-range one,
    * gets false.
    */
   @Override
   public boolean canMove(int playerNumber) {
      return playerNumber == getCurrentPlayer();
   }

   /**
    * Casts the options, so it throws ClassCastException when the game options are not a
    * SpiteOptions.
    */
   public SpiteVariant getVariant() {
      return ((SpiteOptions) getGameOptions()).getVariant();
   }

   public Cards getStock() {
      return getHiddenModel().getStock();
   }

   public Cards getPayOff(int playerNum) {
      return getHiddenModel().getPayOff(playerNum);
   }

   public int getStartingPlayer() {
      return getHiddenModel().getStartingPlayer();
   }

   public void setStartingPlayer(int startingPlayer) {
      getHiddenModel().setStartingPlayer(startingPlayer);
   }

   /**
    * Side stacks are kept whole in the public model, unlike the pay-off and center piles.
    */
   public Cards getSideStack(int playerNum, int stackNum) {
      return getPublicModel().getSideStack(playerNum, stackNum);
   }

   /**
    * Returns the recorded top, not a card taken from getCenterStack; the two agree only as far as
    * callers keep them in step.
    */
   public Card getCenterStackTop(int stackNum) {
      return getPublicModel().getCenterStackTop(stackNum);
   }

   public void setCenterStackTop(int stackNum, Card card) {
      getPublicModel().setCenterStackTop(stackNum, card);
   }

   public Cards getCenterStack(int stackNum) {
      return getHiddenModel().getCenterStack(stackNum);
   }

   public Card getPayOffTop(int playerNum) {
      return getPublicModel().getPayOffTop(playerNum);
   }

   public void setPayOffTop(int playerNum, Card card) {
      getPublicModel().setPayOffTop(playerNum, card);
   }

   /**
    * Recorded count, which verify compares against getPayOff(playerNum).size().
    */
   public int getPayOffSize(int playerNum) {
      return getPublicModel().getPayOffSize(playerNum);
   }

   public void setPayOffSize(int playerNum, int pos) {
      getPublicModel().setPayOffSize(playerNum, pos);
   }

   public int getCurrentPlayer() {
      return getPublicModel().getCurrentPlayer();
   }

   public void setCurrentPlayer(int currentPlayer) {
      getPublicModel().setCurrentPlayer(currentPlayer);
   }

   public int getStockSize() {
      return getPublicModel().getStockSize();
   }

   public void setStockSize(int stockPos) {
      getPublicModel().setStockSize(stockPos);
   }

   public Cards getHand(int playerNum) {
      return getPrivateModel(playerNum).getHand();
   }

   public int getSweeps(int playerNum) {
      return getPrivateModel(playerNum).getSweeps();
   }

   public void setSweeps(int playerNum, int sweeps) {
      getPrivateModel(playerNum).setSweeps(sweeps);
   }

   public int getHandSize(int playerNum) {
      return getPublicModel().getHandSize(playerNum);
   }

   public void setHandSize(int playerNum, int handPos) {
      getPublicModel().setHandSize(playerNum, handPos);
   }

   public int getGameWinner() {
      return getPublicModel().getGameWinner();
   }

   public void setGameWinner(int winner) {
      getPublicModel().setGameWinner(winner);
   }

   public int getGameScore(int playerNum) {
      return getPublicModel().getGameScore(playerNum);
   }

   public void setGameScore(int playerNum, int gameScore) {
      getPublicModel().setGameScore(playerNum, gameScore);
   }

   public int getMatchScore(int playerNum) {
      return getPublicModel().getMatchScore(playerNum);
   }

   public void setMatchScore(int playerNum, int matchScore) {
      getPublicModel().setMatchScore(playerNum, matchScore);
   }

   /**
    * Resolves a position to the card a player can see there: a hand slot gives the card at that
    * index, a side stack its last card, center and pay-off give the public top, and the face-down
    * stock gives Card.UNKNOWN. Any other position throws with the position's text.
    */
   public Card getTopCard(CardPos pos) {
      if (pos.isHand()) {
         return getHand(pos.getSeat()).getCard(pos.getIndex());
      }
      if (pos.isSide()) {
         return getSideStack(pos.getSeat(), pos.getIndex()).getLastCard();
      }
      if (pos.isCenter()) {
         return getCenterStackTop(pos.getIndex());
      }
      if (pos.isStock()) {
         return Card.UNKNOWN;
      }
      if (pos.isPayOff()) {
         return getPayOffTop(pos.getSeat());
      }
      throw new RuntimeException("" + pos);
   }

   /**
    * Checks consistency: for each of the two seats the recorded hand and pay-off sizes must equal
    * the real pile sizes, and the recorded stock size must equal the stock's size; the cards in
    * hands, pay-offs, the eight side stacks, center stacks 0 to 2 and the stock must then add up
    * to 104. Each failure throws a RuntimeException naming the mismatch.
    */
   public void verify() {
      int count = 0;

      for (int i = 0; i < 2; i++) {
         int handSize = getHand(i).size();
         count += handSize;
         if (getHandSize(i) != handSize) {
            throw new RuntimeException("hand size mismatch: " + handSize + " != size of " + getHand(i));
         }
         int popSize = getPayOff(i).size();
         count += popSize;
         if (getPayOffSize(i) != popSize) {
            throw new RuntimeException("payOff size mismatch: " + popSize + " != size of " + getPayOff(i));
         }
         for (int j = 0; j < 4; j++) {
            count += getSideStack(i, j).size();
         }
      }
      // Three center stacks are counted, matching the three tops held in the public model.
      for (int i = 0; i < 3; i++) {
         count += getCenterStack(i).size();
      }
      int stockSize = getStock().size();
      count += stockSize;
      if (getStockSize() != stockSize) {
         throw new RuntimeException("stock size mismatch: " + stockSize + " != size of " + getStock());
      }
      // The whole table is printed to standard error first so the failing state can be seen beside
      // the exception. Example: 20 hand, 40 pay-off, 30 side, 10 center and 3 stock cards give
      // 103, which throws.
      if (count != 104) {
         System.err.println(toString());
         throw new RuntimeException("count mismatch: " + count + " != 104");
      }
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("hand 1: ");
      builder.append(getHand(1));
      builder.append(" -> ");
      builder.append(getPayOffSize(1));
      builder.append(":");
      builder.append(getPayOffTop(1));
      builder.append("\n");
      builder.append("side 1: ");
      for (int i = 0; i < 4; i++) {
         builder.append(getSideStack(1, i));
         builder.append(" / ");
      }
      builder.append("\n");
      builder.append("center: ");
      for (int i = 0; i < 3; i++) {
         builder.append(getCenterStackTop(i));
         builder.append(' ');
      }
      builder.append("    ");
      builder.append(getStockSize());
      builder.append(": ");
      builder.append(getStock());
      builder.append("\nside 0: ");
      for (int i = 0; i < 4; i++) {
         builder.append(getSideStack(0, i));
         builder.append(" / ");
      }
      builder.append("\n");
      builder.append("hand 0: ");
      builder.append(getHand(0));
      builder.append(" -> ");
      builder.append(getPayOffSize(0));
      builder.append(":");
      builder.append(getPayOffTop(0));
      return builder.toString();
   }
}
