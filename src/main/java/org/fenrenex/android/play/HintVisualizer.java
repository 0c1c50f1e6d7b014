package org.fenrenex.android.play;

import android.graphics.Canvas;

public interface HintVisualizer
{
    /**
     * The local player's seat, matching the human seat 0 used by GamePlayFSM.
     */
    public final static int MY_SEAT = 0;

    /**
     * Called from inside an Android onDraw method to draw the hint.
     * 
     * @param canvas the canvas to paint on
     */
    public void onDraw(Canvas canvas);
}
