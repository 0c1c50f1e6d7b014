/*
 * Draws a single stacked vertical bar, with its labels and title, into a rectangle the caller
 * chooses, so a bar can be placed anywhere on a canvas. It follows the same steps as BarGraph's
 * vertical layout: an empty track, segments stacked by running total and scaled against the
 * model's maximum, value labels, a top cap and the title. Every gradient paint also gets the alpha
 * set through setAlpha, so the whole bar can be faded. The model, visuals and bar index are fixed
 * at construction, and each draw call reads the current model values.
 */
package org.fenrenex.android.graph;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class VerticalBar {

    private final BarGraphModel model;

    private final BarGraphVisuals visuals;

    private final Resources res;

    private final int bar;

    /**
     * No method here sets this, so it stays false and only the first segment and nonzero segments
     * get a body and cap.
     */
    private boolean showEmptySegments;

    private int alpha;

    public VerticalBar(Resources res, BarGraphModel model, BarGraphVisuals visuals, int bar) {
        this.res = res;
        this.model = model;
        this.visuals = visuals;
        this.bar = bar;
        // Starts fully opaque; setAlpha takes values from 0 (invisible) to 255.
        this.alpha = 255;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void draw(Canvas canvas, int x0, int y0, int x1, int y1) {
        // The bar is centred in the box and is 55% of its width; a box from x0 100 to x1 200 gives
        // centerX 150, barWidth 55, radius 27 and leftX 123.
        int centerX = (x1 + x0) / 2;
        int slotWidth = x1 - x0;
        int barWidth = slotWidth * 55 / 100;
        int radius = barWidth / 2;
        int leftX = centerX - radius;
        int barSizes = model.getBarSegmentCount(bar);

        // compute the height for the text labels
        Paint text = visuals.getLabelPaint(bar);
        Paint.FontMetrics metrics = text.getFontMetrics();
        // Measured from y1, so this is the absolute bottom of the bar area above the title; bottomY
        // is the same coordinate.
        int labelHeight = (int) metrics.ascent + y1 - (int) metrics.descent - 2;
        // The top eighth of the space between y0 and the label line stays empty; with y0 0 and
        // labelHeight 382, topY is 47.
        int topY = y0 + (labelHeight - y0) / 8;
        int capSize = barWidth / 4;

        // the long grey bar in the background
        int bottomY = labelHeight;
        int rightX = leftX + barWidth;
        RectF rect = new RectF(leftX, topY, rightX, bottomY);
        Paint paint = getEmptyPaint(true, leftX, topY, rightX, topY);
        canvas.drawRoundRect(rect, radius, capSize, paint);

        // size of drawable area
        int bodyHeight = labelHeight - topY - (capSize * 2);

        // get the maximum value to draw
        float maxValue = model.getMaxValue();

        float value = 0;
        int prevY = bottomY - capSize;
        // draw the segments of the given bar
        for (int segment = 0; segment < barSizes; segment++) {
            float segmentValue = model.getBarSegmentValue(bar, segment);
            value += segmentValue;
            // A running total of 50 out of 100, with capSize 13 and bodyHeight 309, puts y at 382
            // - 13 - 154 = 215, above prevY because y grows downward.
            int y = bottomY - capSize - (int) (bodyHeight * value / maxValue);

            // first the body
            Paint jungle = getPaint(bar, segment, true, leftX, topY, rightX, topY);
            // The body reaches one cap past both its ends, overlapping the previous segment, which
            // is painted over.
            rect = new RectF(leftX, y - capSize, rightX, prevY + capSize);
            if(segment==0 || segmentValue!=0 || showEmptySegments)
                canvas.drawRoundRect(rect, radius, capSize, jungle);

            // the cap at the top end
            jungle = getPaint(bar, segment, false, leftX, topY, rightX, topY);
            rect = new RectF(leftX, y - capSize, rightX, y + capSize);
            if(segment==0 || segmentValue!=0 || showEmptySegments)
                canvas.drawRoundRect(rect, radius, capSize, jungle);

            // paint the segment value label
            String value2 = model.getBarSegmentValueLabel(bar, segment);
            paintValueLabel(canvas, value2, centerX, slotWidth, barWidth, y, prevY, visuals.getSegmentValuePaint(bar,segment));

            // paint the whole bar value label
            if(segment == barSizes-1) {
                value2 = model.getBarValueLabel(bar);
                // The whole-bar label is placed using the last segment's top and bottom.
                paintValueLabel(canvas, value2, centerX, slotWidth, barWidth, y, prevY, visuals.getValuePaint(bar));
            }

            prevY = y;
        }

        // finally the cap at the end of the bar
        Paint jungle = getEmptyPaint(false, leftX, topY, rightX, topY);
        // The track's top cap spans two cap heights from topY.
        rect = new RectF(leftX, topY, rightX, topY + capSize * 2);
        canvas.drawRoundRect(rect, radius, capSize, jungle);

        // and the text
        String title = model.getBarTitle(bar);
        // This sets the alignment on the paint object that the visuals return, so it stays set on
        // that object after this call.
        text.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(title, centerX, y1 - metrics.descent - 2, text);
    }

    private Paint getPaint(int barIndex, int segment, boolean body, float x0, float y0, float x1, float y1) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        int[] gradient;
        if (body) {
            gradient = visuals.getSegmentBodyGradient(barIndex, segment);
        } else {
            gradient = visuals.getSegmentCapGradient(barIndex, segment);
        }
        paint.setShader(new LinearGradient(x0, y0, x1, y1, gradient[0], gradient[1], Shader.TileMode.CLAMP));
        // The alpha is set after the shader, so it fades the whole gradient.
        paint.setAlpha(alpha);
        return paint;
    }

    private Paint getEmptyPaint(boolean body, float x0, float y0, float x1, float y1) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        int[] gradient;
        if (body) {
            gradient = visuals.getEmptyBodyGradient();
        } else {
            gradient = visuals.getEmptyCapGradient();
        }
        paint.setShader(new LinearGradient(x0, y0, x1, y1, gradient[0], gradient[1], Shader.TileMode.CLAMP));
        paint.setAlpha(alpha);
        return paint;
    }

    /**
     * Text goes halfway between sy1 and leftY, pushed down by the descent; right-aligned text
     * starts 4 density-scaled pixels right of the bar, left-aligned text moves half a slot left,
     * and any other alignment throws.
     */
    public void paintValueLabel(Canvas canvas, String value, int centerX, int slotWidth, int barWidth, int sy1, int leftY, Paint text) {
        if(value != null) {
            final float scale = res.getDisplayMetrics().density;

            int x = centerX;
            Paint.FontMetrics metrics = text.getFontMetrics();
            float y = Math.max( ((sy1+leftY)/2 + metrics.descent), metrics.ascent + 2);
            float width = text.measureText(value);
            switch(text.getTextAlign()) {
                case RIGHT:
                    x += barWidth/2 + width + scale*4;
                    break;
                case LEFT:
                    x += -slotWidth/2;
                    break;
                case CENTER:
                    break;
                default:
                    throw new RuntimeException(String.valueOf(text.getTextAlign()));
            }
            canvas.drawText(value, x, y, text);
        }
    }
}
