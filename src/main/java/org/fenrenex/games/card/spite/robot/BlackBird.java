/*
 * Chooses a move for mySeat with one AlphaBeta search, with pruning off, over a BlackBirdState
 * taken from the model. Difficulty sets a depth or step limit. While DEBUG is true, each model and
 * chosen move are printed to standard error.
 */
package org.fenrenex.games.card.spite.robot;

import org.fenrenex.ai.AIMove;
import org.fenrenex.ai.AIState;
import org.fenrenex.ai.AlphaBeta;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.robot.Robot;
import org.fenrenex.games.card.spite.SpiteDifficulty;
import org.fenrenex.games.card.spite.model.SpiteModel;

public class BlackBird implements Robot {

	private static final boolean DEBUG = true;

	private final SpiteModel model;

	private final int mySeat;

	private final SpiteDifficulty difficulty;

	public BlackBird(SpiteModel model, int mySeat, SpiteDifficulty difficulty) {
		this.model = model;
		this.mySeat = mySeat;
		this.difficulty = difficulty;
	}

	@Override
	public Move getMove() {
		Move result = getMove(new BlackBirdState(model, mySeat));
		if (DEBUG) {
			System.err.println("model " + mySeat + ":\n" + model);
			System.err.println("move " + mySeat + ": " + result);
			System.err.println();
		}
		return result;
	}

	Move getMove(AIState state) {
		int maxDepth;
		int maxSteps;
		// EASY limits depth to 2 with no step cap. MEDIUM and HARD have no depth limit and stop at
		// 100 or 1000 steps. Any other value throws with its name.
		switch (difficulty) {
		case EASY:
			maxDepth = 2;
			maxSteps = Integer.MAX_VALUE;
			break;
		case MEDIUM:
			maxDepth = Integer.MAX_VALUE;
			maxSteps = 100;
			break;
		case HARD:
			maxDepth = Integer.MAX_VALUE;
			maxSteps = 1000;
			break;
		default:
			throw new RuntimeException(String.valueOf(difficulty));
		}
		AlphaBeta alphaBeta = new AlphaBeta();
		alphaBeta.setPrune(false);
		alphaBeta.setMaxSteps(maxSteps);
		AIMove bestMove = alphaBeta.findBest(state, maxDepth);
		return (Move) bestMove;
	}

	@Override
	public void dispose() {
	}

}
