/*
 * Serializable hidden model holding one random generator, which stays null until
 * initRandomGenerator sets it; toString shows that generator's own text.
 */
package org.fenrenex.game.model;

import java.io.Serializable;

import org.fenrenex.util.RandomGenerator;

public class HiddenModelImpl implements HiddenModel, Serializable {

	/** For Serializable. */
	private static final long serialVersionUID = 7445622290817747223L;

	private RandomGenerator randomGenerator;

	@Override
	public void initRandomGenerator(RandomGenerator randomGenerator) {
		this.randomGenerator = randomGenerator;
	}

	@Override
	public RandomGenerator getRandomGenerator() {
		return randomGenerator;
	}

	@Override
	public String toString() {
		return "HiddenModelImpl[randomGenerator=" + randomGenerator + "]";
	}

}
