/*
 * Defines what the Spite controller drives on screen: setters for hands, stacks, stock and payoff
 * state, signals for moves and game end, and a Delegate through which the viewer sends user
 * actions back. Because it extends SpiteMoveHandler, a completed move can be replayed on the
 * viewer the same way the rules check it.
 */
package org.fenrenex.games.card.spite.human;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.viewer.CurrentPlayerAware;
import org.fenrenex.game.viewer.Viewer;
import org.fenrenex.games.card.spite.CardPos;
import org.fenrenex.games.card.spite.move.SpiteMoveHandler;

public interface SpiteViewer extends Viewer, CurrentPlayerAware, SpiteMoveHandler
{
	void setDelegate(Delegate controller);
	
	void startMove();
	
	void setHand(int seat, Cards hand);
	void setPlayerInfo(int seat, PlayerInfo info);
	void setCenterTop(int index, Card card);
	void setPayOffTop(int seat, Card card);
	void setPayOffSize(int seat, int size);
	void setStockSize(int stockSize);
	void setSideStack(int seat, int index, Cards cards);
	/**
	 * SpiteHumanController passes animate as false only for the first fill of a game.
	 */
	void animateHandFill(int seat, Cards cards, int stockSize, boolean animate);
	void showWinner(int seat);
	void gameEnded(boolean setup);
	void suspended();

	/**
	 * Implemented by the controller: playCard returns the rules' verdict, so the viewer can react
	 * to a rejected move.
	 */
	public interface Delegate
	{
		MoveResult playCard(CardPos from, CardPos to);
		void resumePlay();
		void continueGame();
	}
}
