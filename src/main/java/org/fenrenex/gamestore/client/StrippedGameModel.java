package org.fenrenex.gamestore.client;

import org.fenrenex.game.model.GameModelImpl;
import org.fenrenex.game.model.HiddenModel;
import org.fenrenex.game.model.PrivateModel;
import org.fenrenex.game.model.PublicModel;

/**
 * A stripped game model. No player can make a move based on this model.
 */
public class StrippedGameModel extends
        GameModelImpl<HiddenModel, PublicModel, PrivateModel>
{

    private static final long serialVersionUID = 3667294844461955154L;

    /**
     * Constructs an empty model.
     */
    public StrippedGameModel()
    {
    }

    public StrippedGameModel(HiddenModel hiddenModel, PublicModel publicModel,
            PrivateModel[] privateModels)
    {
        super(hiddenModel, publicModel, privateModels);
    }

    /**
     * Always false, so no player can move on this model whatever the contained models hold.
     */
    @Override
    public boolean canMove(int playerId)
    {
        return false;
    }

}
