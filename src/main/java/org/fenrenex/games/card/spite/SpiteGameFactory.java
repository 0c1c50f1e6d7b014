/*
 * Builds the pieces of a spite game: the game object around a model, and the model from the chosen
 * options. The model is made of a hidden part, a public part and one private part per seat, all
 * built for the same variant. Result calculators are supplied for the game and match stages.
 */
package org.fenrenex.games.card.spite;

import org.fenrenex.game.GameFactory;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.rating.ResultCalculator;
import org.fenrenex.games.card.spite.model.SpiteHiddenModel;
import org.fenrenex.games.card.spite.model.SpiteModel;
import org.fenrenex.games.card.spite.model.SpitePrivateModel;
import org.fenrenex.games.card.spite.model.SpitePublicModel;
import org.fenrenex.games.card.spite.rating.SpiteGameCalculator;
import org.fenrenex.games.card.spite.rating.SpiteMatchCalculator;

public class SpiteGameFactory implements GameFactory<SpiteGame, SpiteModel> {

    @Override
    public SpiteGame createGame(SpiteModel model) {
        return new SpiteGame(model);
    }

    @Override
    public SpiteModel createModel(GameOptions gameOptions) {

        // The options must be SpiteOptions, or the cast throws ClassCastException.
        SpiteOptions spiteOptions = (SpiteOptions) gameOptions;
        SpiteVariant variant = spiteOptions.getVariant();

        int seatCount = variant.getSeatCount();

        SpiteHiddenModel hiddenModel = new SpiteHiddenModel(variant);

        SpitePublicModel publicModel = new SpitePublicModel(variant);

        // One private model per seat; the seat count comes from the variant.
        SpitePrivateModel[] privateModels = new SpitePrivateModel[seatCount];
        for (int i = 0; i < seatCount; i++)
            privateModels[i] = new SpitePrivateModel(variant);

        SpiteModel model = new SpiteModel(hiddenModel, publicModel, privateModels);
        return model;
    }

    @Override
    public ResultCalculator<SpiteModel> createResultCalculator(Stage stage) {
        // Stages other than GAME and MATCH get null, so callers must handle a missing calculator.
        switch (stage) {
        case GAME:
            return new SpiteGameCalculator();
        case MATCH:
            return new SpiteMatchCalculator();
        default:
            return null;
        }
    }

}
