/*
 * Serializable holder of one int counter per stage from SESSION to MOVE. The Stage-keyed
 * getStageCount and setStageCount and the named StageCounter accessors read and write the same
 * fields. The session counter has no named accessor, so it is reached only through the Stage-keyed
 * methods and toString.
 */
package org.fenrenex.game.lifecycle;

import java.io.Serializable;

public class StageCounterImpl implements StageCounter, Serializable {

	/**
	 * Keeping this value fixed lets serialized counters still be read after compatible changes to
	 * the fields.
	 */
	private static final long serialVersionUID = 8032155019612096230L;

	/**
	 * All counters start at zero because they are plain int fields with no initializer.
	 */
	private int gameCount;

	private int matchCount;

	private int moveCount;

	private int roundCount;

	private int sessionCount;

	private int turnCount;

	/**
	 * Only SESSION through MOVE have counters; NONE and DONE throw a RuntimeException.
	 */
	public int getStageCount(Stage stage) {

		switch (stage) {
		case SESSION:
			return sessionCount;
		case MATCH:
			return matchCount;
		case GAME:
			return gameCount;
		case ROUND:
			return roundCount;
		case TURN:
			return turnCount;
		case MOVE:
			return moveCount;
		default:
			throw new RuntimeException("No count for " + stage);
		}
	}

	/**
	 * Same stage mapping as getStageCount; for example, setStageCount(Stage.TURN, 3) has the same
	 * effect as setTurn(3).
	 */
	public void setStageCount(Stage stage, int count) {
		switch (stage) {
		case SESSION:
			sessionCount = count;
			break;
		case MATCH:
			matchCount = count;
			break;
		case GAME:
			gameCount = count;
			break;
		case ROUND:
			roundCount = count;
			break;
		case TURN:
			turnCount = count;
			break;
		case MOVE:
			 moveCount = count;
			 break;
		default:
			throw new RuntimeException("Can't set count for " + stage);
		}
	}

	@Override
	public int getMatch() {

		return matchCount;
	}

	@Override
	public int getGame() {

		return gameCount;
	}

	@Override
	public int getRound() {

		return roundCount;
	}

	@Override
	public int getTurn() {

		return turnCount;
	}

	@Override
	public int getMove() {

		return moveCount;
	}

	@Override
	public void setMatch(int matchCount) {

		this.matchCount = matchCount;
	}

	@Override
	public void setGame(int gameCount) {

		this.gameCount = gameCount;
	}

	@Override
	public void setRound(int roundCount) {

		this.roundCount = roundCount;
	}

	@Override
	public void setTurn(int turnCount) {

		this.turnCount = turnCount;
	}

	@Override
	public void setMove(int moveCount) {

		this.moveCount = moveCount;
	}

	/**
	 * Lists the counters from outer to inner, e.g.
	 * StageCounter[session=1,match=1,game=2,round=0,turn=0,move=0].
	 */
	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("StageCounter[");
		sb.append("session=").append(sessionCount);
		sb.append(",match=").append(matchCount);
		sb.append(",game=").append(gameCount);
		sb.append(",round=").append(roundCount);
		sb.append(",turn=").append(turnCount);
		sb.append(",move=").append(moveCount);
		sb.append("]");
		return sb.toString();
	}
}
