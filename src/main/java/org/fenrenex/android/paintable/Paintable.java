/*
 * Contract for drawable items with an intrinsic size, an overridable size, two stored axis angles,
 * and a paint call that places the item at a top-left point with an alpha.
 */
package org.fenrenex.android.paintable;

import android.graphics.Canvas;

public interface Paintable {

    public int getIntrinsicHeight();

    public int getIntrinsicWidth();

    public int getHeight();

    public int getWidth();

    public void resetSize();

    public void setSize(int width, int height);

    public void setXAxisAngle(float angle);

    public float getXAxisAngle();

    public void setYAxisAngle(float angle);

    public float getYAxisAngle();

    public void paint(Canvas canvas, int left, int top, int alpha);
}
