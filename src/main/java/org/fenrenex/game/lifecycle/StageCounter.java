package org.fenrenex.game.lifecycle;

/**
 * Get and set access to the counters for match, game, round, turn and move.
 */
public interface StageCounter {

	int getGame();

	int getMatch();

	int getMove();

	int getRound();

	int getTurn();

	void setGame(int gameNo);

	void setMatch(int match);

	void setMove(int moveNo);

	void setRound(int roundNo);

	void setTurn(int turnNo);
}
