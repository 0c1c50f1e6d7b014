/*
 * Supplies a SpiteMatchResult built from the match scores of a Spite model.
 */
package org.fenrenex.games.card.spite.rating;

import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.rating.ResultCalculator;
import org.fenrenex.games.card.spite.model.SpiteModel;

/**
 * Calculates {@link SpiteMatchResult}.
 */
public class SpiteMatchCalculator implements ResultCalculator<SpiteModel> {

	@Override
	public ContestResult calculateResult(SpiteModel model) {
		return new SpiteMatchResult(model);
	}

}
