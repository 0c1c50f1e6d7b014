/*
 * Carries what loading a game returns: the game id, variant id, seed, the recorded moves as a list
 * of lists and the game model, all set once in the constructor and read through getters.
 */
package org.fenrenex.gamestore.client;

import java.util.List;

import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.PlayerMove;

/**
 * Result of a load operation, with a set of immutable fields.
 * 
 *
 */
public class LoadResult
{
    private final int gameId;

    private final long variantId;

    private final GameSeed seed;

    private final List<List<PlayerMove>> moves;

    private final GameModel<?, ?, ?> model;

    /**
     * References are stored as passed, so the lists and the model are shared with the caller
     * rather than copied.
     */
    public LoadResult(int gameId, long variantId, GameSeed seed, List<List<PlayerMove>> moves, GameModel<?, ?, ?> model)
    {
        this.gameId = gameId;
        this.variantId = variantId;
        this.seed = seed;
        this.moves = moves;
        this.model = model;
    }

    public int getGameId()
    {
        return gameId;
    }

    public long getVariantId()
    {
        return variantId;
    }

    public GameSeed getSeed()
    {
        return seed;
    }

    public List<List<PlayerMove>> getMoves()
    {
        return moves;
    }

    public GameModel<?, ?, ?> getModel()
    {
        return model;
    }

}
