/*
 * Pairing of a card container with an index in it, fixed at construction and read back through
 * getters. Nothing here checks the index range.
 */
package org.fenrenex.android.card;

public class CardSpriteTag {

    private final CardContainer container;

    private final int index;

    public CardSpriteTag(CardContainer container, int index) {
        super();
        this.container = container;
        this.index = index;
    }

    public CardContainer getContainer() {
        return container;
    }

    public int getIndex() {
        return index;
    }

}
