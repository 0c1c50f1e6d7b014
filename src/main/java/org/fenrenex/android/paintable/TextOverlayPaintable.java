/*
 * Wraps another paintable, forwarding each size and angle call to it, and draws an optional white,
 * centered label on top after painting it. The label's size follows the wrapped item's height, and
 * subclasses can change it by overriding getTextSize.
 */
package org.fenrenex.android.paintable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;

public class TextOverlayPaintable implements Paintable {

    /**
     * While null, paint draws only the wrapped item.
     */
    private String text;
    
    private final Paintable paintable;
    
    private final Paint paint;

    public TextOverlayPaintable(Paintable paintable) {
        this.paintable = paintable;
        
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
    }

    public void setText(String text) {
        this.text = text;
    }
    
    public String getText() {
        return text;
    }
    
    @Override
    public int getHeight() {
        return paintable.getHeight();
    }

    @Override
    public int getIntrinsicHeight() {
        return paintable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return paintable.getIntrinsicWidth();
    }

    @Override
    public int getWidth() {
        return paintable.getWidth();
    }

    @Override
    public float getXAxisAngle() {
        return paintable.getXAxisAngle();
    }

    @Override
    public float getYAxisAngle() {
        return paintable.getYAxisAngle();
    }

    @Override
    public void resetSize() {
        paintable.resetSize();
    }

    @Override
    public void setSize(int width, int height) {
        paintable.setSize(width, height);
    }

    @Override
    public void setXAxisAngle(float angle) {
        paintable.setXAxisAngle(angle);
    }

    @Override
    public void setYAxisAngle(float angle) {
        paintable.setYAxisAngle(angle);
    }

    @Override
    public void paint(Canvas canvas, int left, int top, int alpha) {
        
        paintable.paint(canvas, left, top, alpha);
        
        // The same alpha the wrapped item was painted with is applied to the label.
        paint.setAlpha(alpha);

        String text = getText();
        if (text != null) {
            int size = getTextSize();
            paint.setTextSize(size);
            paint.setTextAlign(Align.CENTER);
            // The x is the horizontal center because of Align.CENTER; the baseline is placed so
            // the text sits vertically centered: height 80, size 60 and a descent of about 12 give
            // top + (80 + 60 - 12) / 2 = top + 64.
            canvas.drawText(text, left + getWidth()/2,
                    top + (getHeight() + size - (int) paint.descent()) / 2, paint);
        }
    }

    protected int getTextSize() {
        // Three quarters of the current height, in integer arithmetic: height 80 gives 60, height
        // 10 gives 7.
        return getHeight() * 3 / 4;
    }
}
