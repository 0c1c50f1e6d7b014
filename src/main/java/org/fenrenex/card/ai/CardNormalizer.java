package org.fenrenex.card.ai;

import org.fenrenex.card.Card;

/**
 * Maps cards to single-bit masks and back.
 */
public interface CardNormalizer {

    /**
     * Returns the mask with the bit of the given card set.
     * @param card The card to convert.
     */
    public abstract long getCardMask(Card card);

    /**
     * Expects a mask from getCardMask; the lowest set bit picks the card.
     */
    public abstract Card getCardFromMask(long mask);

}
