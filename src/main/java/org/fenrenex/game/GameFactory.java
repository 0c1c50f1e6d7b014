/*
 * Creates a model from options, a game around that model, and a result calculator for a given
 * lifecycle stage.
 */
package org.fenrenex.game;

import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.rating.ResultCalculator;

/**
 * Factory for a Game and GameModel.
 */
public interface GameFactory<G extends Game<M>, M extends GameModel<?, ?, ?>> {

	G createGame(M model);

	M createModel(GameOptions options);
	
	ResultCalculator<M> createResultCalculator(Stage stage);

}
