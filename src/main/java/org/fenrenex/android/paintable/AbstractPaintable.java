/*
 * Base paintable that stores an explicit size and two axis angles; while width or height is -1 it
 * reports the subclass's intrinsic value instead.
 */
package org.fenrenex.android.paintable;

public abstract class AbstractPaintable implements Paintable {

    private int width, height;

    private float xAxisAngle, yAxisAngle;

    public AbstractPaintable() {
        resetSize();
    }
    
    public int getHeight() {
        return height == -1 ? getIntrinsicHeight() : height;
    }

    public int getWidth() {
        return width == -1 ? getIntrinsicWidth() : width;
    }

    /**
     * -1 marks each dimension as unset, so both getters fall back to getIntrinsicWidth and
     * getIntrinsicHeight.
     */
    public void resetSize() {
        this.width = this.height = -1;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setXAxisAngle(float angle) {
        this.xAxisAngle = angle;
    }

    public float getXAxisAngle() {
        return xAxisAngle;
    }

    public void setYAxisAngle(float angle) {
        this.yAxisAngle = angle;
    }

    public float getYAxisAngle() {
        return yAxisAngle;
    }
    
}
