package org.fenrenex.game.rating;

import org.fenrenex.game.model.GameModel;

/**
 * Interface calculating the result of a game. Is not responsible for ratings,
 * this is done by {@link RatingCalculator}.
 */
public interface ResultCalculator<Model extends GameModel<?, ?, ?>>
{
	/**
	 * Produces the game outcome that rating calculators consume.
	 */
	public ContestResult calculateResult(Model model);

}
