/*
 * Picks a move for mySeat by iterative deepening over a SparrowState from the model. It raises the
 * search depth from 1 until a search reaches the step cap or maxDepth is reached. Difficulty sets
 * both limits.
 */
package org.fenrenex.games.card.spite.robot;

import org.fenrenex.ai.AIMove;
import org.fenrenex.ai.AIState;
import org.fenrenex.ai.AlphaBeta;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.robot.Robot;
import org.fenrenex.games.card.spite.SpiteDifficulty;
import org.fenrenex.games.card.spite.model.SpiteModel;

public class Sparrow implements Robot {

	private static final boolean DEBUG = false;

	private final SpiteModel model;

	private final int mySeat;

	private final SpiteDifficulty difficulty;

	public Sparrow(SpiteModel model, int mySeat, SpiteDifficulty difficulty) {
		this.model = model;
		this.mySeat = mySeat;
		this.difficulty = difficulty;
	}

	@Override
	public Move getMove() {
		Move result = getMove(new SparrowState(model, mySeat));
		return result;
	}

	Move getMove(AIState state) {
		int maxDepth;
		int maxSteps;
		switch (difficulty) {
		case EASY:
			maxDepth = 2;
			maxSteps = Integer.MAX_VALUE;
			break;
		case MEDIUM:
			maxDepth = Integer.MAX_VALUE;
			maxSteps = 1000;
			break;
		case HARD:
			maxDepth = Integer.MAX_VALUE;
			maxSteps = 1500;
			break;
		default:
			throw new RuntimeException(String.valueOf(difficulty));
		}
		AlphaBeta alphaBeta = new AlphaBeta();
		alphaBeta.setPrune(false);
		alphaBeta.setMaxSteps(maxSteps);
		// The count is reset once here, before every depth is searched.
		alphaBeta.resetSteps();

		AIMove bestMove = null;
		// iterative deepening
		int depth = 1;
		while (depth < maxDepth) {
			AIMove move = alphaBeta.findBest(state, depth);
			long steps = alphaBeta.getSteps();
			// A depth that reports steps at or above maxSteps is dropped, and the move from the
			// last depth that finished under the cap is kept. bestMove stays null until some depth
			// finishes. With EASY's maxDepth of 2, only depth 1 is searched.
			if (steps >= maxSteps) {
				// search was cut off by the step limit, discard this result
				break;
			} else {
				depth++;
				bestMove = move;
			}
		}

		return (Move) bestMove;
	}

	@Override
	public void dispose() {
	}

}
