/*
 * Draws one line of text filled in one color with a stroked outline in another, scaled by a factor
 * around a full-size layout. Bounds at full size give the width, height and hit area, while bounds
 * at the current scale place the baseline so scaled text stays vertically centred in the full-size
 * box. Each measuring method sets the text size of the shared paint before it uses it.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

import org.fenrenex.android.util.ResourceLoader;

public class TextSprite extends AbstractSprite {
    private final Paint paint;

    private final Paint outline;

    private final Align align;

    private String text;

    private int textColor;

    private int outlineColor;

    private float textSize;

    private int alpha;

    /**
     * Measured at textSize only, so layout and hit testing ignore scale.
     */
    private final Rect textBoundsFull;

    /**
     * Measured at textSize × scale and used only for vertical placement in draw.
     */
    private final Rect textBoundsScaled;

    private float scale;

    public TextSprite(int density, Align align) {
        this.align = align;

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.DEFAULT_BOLD);

        outline = new Paint();
        outline.setStyle(Paint.Style.STROKE);
        outline.setColor(Color.BLACK);
        outline.setAntiAlias(true);
        float width = ResourceLoader.getPixels(2.0f, density);
        outline.setStrokeWidth(width);

        textColor = Color.WHITE;
        outlineColor = Color.BLACK;

        textBoundsFull = new Rect();
        textBoundsScaled = new Rect();
        scale = 1;

        this.text = "";
        this.alpha = 255;
        updateTextBounds();
    }

    private void updateTextBounds() {
        paint.setTextSize(textSize);
        paint.getTextBounds(text, 0, text.length(), textBoundsFull);

        // At scale 1 the full-size bounds are copied rather than measured again.
        if (scale == 1) {
            textBoundsScaled.set(textBoundsFull);
        } else {
            paint.setTextSize(textSize * scale);
            paint.getTextBounds(text, 0, text.length(), textBoundsScaled);
        }

    }

    public void setText(String text) {
        this.text = text;
        updateTextBounds();
    }

    public void setTextSize(float size) {
        this.textSize = size;
        updateTextBounds();
    }

    public void setScale(float scale) {
        this.scale = scale;
        updateTextBounds();
    }

    public float getScale() {
        return scale;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setOutlineColor(int color) {
        this.outlineColor = color;
    }

    /**
     * Advance width at the current scale; getMaxTextWidth measures the same text at full size.
     */
    public int getTextWidth() {
        paint.setTextSize(textSize * scale);
        return (int) paint.measureText(text);
    }

    public int getMaxTextWidth() {
        paint.setTextSize(textSize);
        return (int) paint.measureText(text);
    }

    public int getTextHeight() {
        paint.setTextSize(textSize * scale);
        // getFontMetricsInt(null) returns the font's recommended line spacing at the size just
        // set.
        int height = paint.getFontMetricsInt(null);
        return height;
    }

    public int getMaxTextHeight() {
        paint.setTextSize(textSize);
        int height = paint.getFontMetricsInt(null);
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        // Scale 0 draws nothing and skips all measuring.
        if (scale == 0.0) {
            return;
        }

        paint.setTextSize(textSize * scale);

        Point pos = getPosition();
        int textWidth = (int) paint.measureText(text);
        int x;
        if (align == Align.CENTER) {
            // CENTER shifts left by half the scaled width, and any other alignment draws from
            // pos.x; the paint itself always aligns left.
            x = pos.x - textWidth / 2;
        } else {
            x = pos.x;
        }
        // E.g. with full height 40 and scaled height 20, the baseline sits 30 below pos.y, so the
        // scaled text spans 10 to 30 inside the 40-pixel box.
        int y = pos.y + (getHeight() + textBoundsScaled.height()) / 2;
        Path path = new Path();
        paint.getTextPath(text, 0, text.length(), x, y, path);
        path.close();

        // The sprite alpha replaces the alpha byte of both colors, so a color's own alpha is
        // ignored; alpha 128 puts 0x80 in the top byte.
        int color = textColor & 0x00ffffff;
        int alphaTimesColor = alpha << 24;
        int colorTimesAlpha = alphaTimesColor | color;
        paint.setColor(colorTimesAlpha);

        int outlineColor2 = (outlineColor & 0x00ffffff) | alphaTimesColor;
        outline.setColor(outlineColor2);

        // The stroke goes first and the fill over it, so the fill covers the inner half of the
        // outline and only the outer half shows.
        canvas.drawPath(path, outline);
        canvas.drawPath(path, paint);
    }

    public int getWidth() {
        return textBoundsFull.width();
    }

    public int getHeight() {
        return textBoundsFull.height();
    }

    public boolean contains(int x, int y) {
        Point pos = getPosition();
        int dx = x - pos.x;
        int dy = y - pos.y;

        // The hit area is the full-size box extending right and down from the position, whatever
        // the scale or alignment.
        return dx >= 0 && dy >= 0 && dx < getWidth() && dy < getHeight();
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public String getText() {
        return this.text;
    }

    public String toString() {
        return "TextSprite[text=" + text + ",pos=" + this.getPosition() + ",orig=" + this.getOrigin() + "]";
    }
}
