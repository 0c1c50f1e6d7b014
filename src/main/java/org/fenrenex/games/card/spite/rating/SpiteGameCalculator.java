/*
 * Supplies a SpiteGameResult for a finished Spite model whenever the rating code asks for a
 * per-game result.
 */
package org.fenrenex.games.card.spite.rating;

import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.rating.ResultCalculator;
import org.fenrenex.games.card.spite.model.SpiteModel;

/**
 * Calculates {@link SpiteGameResult}.
 */
public class SpiteGameCalculator implements ResultCalculator<SpiteModel> {

	@Override
	public ContestResult calculateResult(SpiteModel model) {
		return new SpiteGameResult(model);
	}

}
