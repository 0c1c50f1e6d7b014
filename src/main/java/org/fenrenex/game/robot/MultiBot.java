/*
 * Delegates each move to one of several robots chosen at random, with chances proportional to the
 * parallel weights array; disposing it disposes every robot.
 */
package org.fenrenex.game.robot;

import java.util.Random;

import org.fenrenex.game.move.Move;

public class MultiBot implements Robot {

	private final Robot[] robots;
	
	private final int[] weights;
	
	private int totalWeight;
	
	private final Random rand;
			
	public MultiBot(Robot[] robots, int[] weights, long seed) {
		this.robots = robots;
		this.weights = weights;
		
		for (int i=0; i < weights.length; i++) {
			totalWeight += weights[i];
		}
		
		this.rand = new Random(seed);
	}

	@Override
	public Move getMove() {
		// Example: weights {1,3} give totalWeight 4; a draw of 2 minus 1 leaves 1, then minus 3
		// leaves -2, so robots[1] moves.
		int w = rand.nextInt(totalWeight);
		
		for (int i=0; i < weights.length; i++) {
			w -= weights[i];
			if (w < 0) {
				Robot robot = robots[i];
				Move ret = robot.getMove();
				return ret;
			}
		}
		
		throw new RuntimeException(String.valueOf(w));
	}
	
	@Override
	public void dispose() {
		for (Robot robot: robots) {
			robot.dispose();
		}
	}
	
}
