/*
 * Interface for a pile of cards on screen. It exposes the pile's bounds, its collection id, an
 * enable switch, and each card, sprite and depth by index.
 */
package org.fenrenex.android.card;

import android.graphics.Rect;

import org.fenrenex.card.Card;
import org.fenrenex.card.CardCollectionId;

public interface CardContainer {

    void setEnabled(boolean enable);
    
    Rect getBounds();

    CardCollectionId getCollectionId();

    Card getCard(int index);

    CardSprite getTopSprite();

    CardSprite getSprite(int index);

    int getDepth(int index);

}
