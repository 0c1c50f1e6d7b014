/*
 * Callbacks through which the sprite manager asks for redraws and reports drags, clicks and
 * tooltip requests.
 */
package org.fenrenex.android.sprite;

import org.fenrenex.android.util.Tooltip;

public interface SpriteListener {
    public void renderRequested();

    public void dragAborted(Sprite sprite);

    public void dragStarted(Sprite sprite);

    public void dragged(Sprite sprite, int x, int y);

    public void dragDone(Sprite sprite);

    public void spriteClicked(Sprite sprite);

    public void showTooltip(Tooltip tooltip);
}
