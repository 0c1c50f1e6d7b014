/*
 * Declares how a game's hidden model receives and exposes its random generator.
 */
package org.fenrenex.game.model;

import org.fenrenex.util.RandomGenerator;

public interface HiddenModel {

	void initRandomGenerator(RandomGenerator randomGenerator);

	RandomGenerator getRandomGenerator();
}
