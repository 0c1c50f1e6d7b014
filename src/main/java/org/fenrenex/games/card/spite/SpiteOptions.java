package org.fenrenex.games.card.spite;

import org.fenrenex.game.option.VariantOptions;

/**
 * Stores the chosen SpiteVariant and exposes its card count and difficulty as separate settings.
 * Each setter swaps one half by looking up the variant that combines the new value with the
 * current other half.
 */
public class SpiteOptions extends VariantOptions<SpiteVariant> {

    private static final long serialVersionUID = 6250069631093327199L;

    /**
     * A variant must already be set, because getVariant().getDifficulty() throws
     * NullPointerException when it is null.
     */
    public void setCardCount(int cardCount) {
        SpiteVariant variant = SpiteVariant.getVariant(cardCount, getVariant().getDifficulty());
        setVariant(variant);
    }

    public void setDifficulty(SpiteDifficulty difficulty) {
        SpiteVariant variant = SpiteVariant.getVariant(getVariant().getCardCount(), difficulty);
        setVariant(variant);
    }

    public int getCardCount() {
        return getVariant().getCardCount();
    }

    public SpiteDifficulty getDifficulty() {
        return getVariant().getDifficulty();
    }

}
