/*
 * Draws stacked bar graphs straight onto the canvas, as horizontal rows or as vertical columns
 * with title and value labels. The model supplies the bar count, the segment values and the
 * labels, and the visuals supply the gradient colours and text paints. onDraw splits the view into
 * one slot per bar and hands each slot to drawHorizontalBar or drawVerticalBar. Each of those
 * paints a background track, then the segments stacked by running total and scaled against the
 * model's maximum, then an end cap. setModel and setVisuals must both be called before anything is
 * drawn.
 */
package org.fenrenex.android.graph;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.LinearLayout;

public class BarGraph extends LinearLayout {

    private BarGraphModel model;

    private boolean horizontal;

    /**
     * Used only by the vertical layout; when false, segments after the first whose value is zero
     * get no body or cap.
     */
    private boolean showEmptySegments;

    private BarGraphVisuals visuals;

    public BarGraph(Context context) {
        super(context);
        // LinearLayout is a ViewGroup, and a ViewGroup skips onDraw by default, so without this
        // call no bars would appear.
        setWillNotDraw(false);
    }

    public void setShowEmptySegments(boolean showEmptySegments) {
        this.showEmptySegments = showEmptySegments;
    }

    /**
     * Builds a new paint per call with a two-colour gradient running from (x0,y0) to (x1,y1),
     * clamped beyond those points. The visuals must return an array of at least two colours.
     */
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
        return paint;
    }

    /**
     * Same as getPaint, but takes the colours of the unfilled track instead of a segment's
     * colours.
     */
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
        return paint;
    }

    /**
     * The setters only store the value and do not request a redraw, so a change shows at the next
     * draw pass.
     */
    public void setModel(BarGraphModel model) {
        this.model = model;
    }

    public void setVisuals(BarGraphVisuals visuals) {
        this.visuals = visuals;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // nothing to lay out, the bars are drawn in onDraw()
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn until both the model and the visuals are set.
        if (model == null || visuals == null) {
            return;
        }

        // The model must report at least one bar, since the slot size is divided by the bar count.
        int barCount = model.getBarCount();
        if (horizontal) {
            int height = getHeight();
            int barHeight = height / barCount;

            for (int bar = 0; bar < barCount; bar++) {
                // Bar centres are spaced evenly, with a gap above the first bar and below the
                // last; for a height of 300 and 2 bars, barHeight is 150 and the centres are at
                // 100 and 200.
                int centerY = (bar + 1) * height / (barCount + 1);
                drawHorizontalBar(canvas, bar, centerY, barHeight);
            }
        } else {
            int slotWidth = getWidth() / barCount;

            for (int bar = 0; bar < barCount; bar++) {
                // Each bar sits a third of the way into its slot; for a width of 300 and 3 bars
                // the slots are 100 wide and the centres are at 33, 133 and 233.
                int centerX = slotWidth * bar + slotWidth / 3;
                drawVerticalBar(canvas, bar, centerX, slotWidth);
            }
        }
    }

    private void drawHorizontalBar(Canvas canvas, int bar, int centerY, int slotHeight) {
        // The bar is two thirds of the slot height, so a slot of 150 gives a bar 100 high, a
        // radius of 50 and a cap of 25.
        int barHeight = slotHeight * 2 / 3;
        int radius = barHeight / 2;
        int y0 = centerY - radius;
        int barSizes = model.getBarSegmentCount(bar);

        int width = getWidth();
        int x1 = width - 10;
        int capSize = barHeight / 4;

        // the long bar in the background
        int y1 = y0 + barHeight;
        RectF rect = new RectF(10, y0, x1, y1);
        // The track takes its colours from the segment lookup at index barSizes, one past the last
        // segment, so the visuals must answer for that index.
        Paint paint = getPaint(bar, barSizes, true, 0f, y0, 0f, y1);
        canvas.drawRoundRect(rect, capSize, radius, paint);

        // size of drawable area
        int bodyWidth = width - 20 - (capSize * 2);

        // get the maximum value to draw
        float maxValue = model.getMaxValue();

        float value = 0;
        int leftX = 10 + capSize;
        // draw the segments of the given bar
        for (int size = 0; size < barSizes; size++) {
            value += model.getBarSegmentValue(bar, size);
            // value is the running total, so each segment ends where the sum so far ends; with
            // width 320, cap 25, max 100 and a total of 40, bodyWidth is 250 and sx1 is 10 + 25 +
            // 100 = 135.
            int sx1 = 10 + capSize + (int) (bodyWidth * value / maxValue);

            // first the body
            Paint jungle = getPaint(bar, size, true, 0f, y0, 0f, y1);
            // The body extends one cap past both ends, so it overlaps the previous segment; each
            // later segment and cap is painted over what came before.
            rect = new RectF(leftX - capSize, y0, sx1 + capSize, y1);
            canvas.drawRoundRect(rect, capSize, radius, jungle);

            // the cap at the right end
            jungle = getPaint(bar, size, false, 0f, y0, 0f, y1);
            rect = new RectF(sx1 - capSize, y0, sx1 + capSize, y1);
            canvas.drawRoundRect(rect, capSize, radius, jungle);

            leftX = sx1;
        }

        // finally the cap at the end of the bar
        Paint jungle = getPaint(bar, barSizes, false, 0f, y0, 0f, y1);
        // The end cap spans two cap widths, ending at the same right edge as the track.
        rect = new RectF(x1 - capSize * 2, y0, x1, y1);
        canvas.drawRoundRect(rect, capSize, radius, jungle);
    }

    private void drawVerticalBar(Canvas canvas, int bar, int centerX, int slotWidth) {
        // The bar fills 55% of the slot; a slot of 100 gives a bar 55 wide, a radius of 27 and a
        // cap of 13.
        int barWidth = slotWidth * 55 / 100;
        int radius = barWidth / 2;
        int x0 = centerX - radius;
        int barSizes = model.getBarSegmentCount(bar);

        int height = getHeight();

        // compute the height for the text labels
        Paint text = visuals.getLabelPaint(bar);
        Paint.FontMetrics metrics = text.getFontMetrics();
        // FontMetrics ascent is negative, so this is the view height minus the title's text height
        // and 2 pixels; a height of 400 with an ascent of -13 and a descent of 3 gives 382.
        int labelHeight = (int) metrics.ascent + height - (int) metrics.descent - 2;
        // The top eighth of the bar area is left empty; 382 gives a topY of 47, so bodyHeight is
        // 382 - 47 - 26 = 309.
        int topY = labelHeight / 8;
        int capSize = barWidth / 4;

        // the long grey bar in the background
        int y1 = labelHeight;
        int x1 = x0 + barWidth;
        RectF rect = new RectF(x0, topY, x1, y1);
        Paint paint = getEmptyPaint(true, x0, topY, x1, topY);
        canvas.drawRoundRect(rect, radius, capSize, paint);

        // size of drawable area
        int bodyHeight = labelHeight - topY - (capSize * 2);

        // get the maximum value to draw
        float maxValue = model.getMaxValue();

        float value = 0;
        int leftY = y1 - capSize;
        // draw the segments of the given bar
        for (int size = 0; size < barSizes; size++) {
            float segmentValue = model.getBarSegmentValue(bar, size);
            value += segmentValue;
            // y grows downward, so the segment's top is drawn above the previous one; with a total
            // of 50 out of 100 in the example, sy1 is 382 - 13 - 154 = 215.
            int sy1 = y1 - capSize - (int) (bodyHeight * value / maxValue);

            // first the body
            Paint jungle = getPaint(bar, size, true, x0, topY, x1, topY);
            rect = new RectF(x0, sy1 - capSize, x1, leftY + capSize);
            // The first segment is always drawn, so a bar whose values are all zero still shows a
            // cap at the bottom.
            if(size==0 || segmentValue!=0 || showEmptySegments)
                canvas.drawRoundRect(rect, radius, capSize, jungle);

            // the cap at the top end
            jungle = getPaint(bar, size, false, x0, topY, x1, topY);
            rect = new RectF(x0, sy1 - capSize, x1, sy1 + capSize);
            if(size==0 || segmentValue!=0 || showEmptySegments)
                canvas.drawRoundRect(rect, radius, capSize, jungle);

            // paint the segment value label
            String value2 = model.getBarSegmentValueLabel(bar, size);
            // The label is drawn even when its segment was skipped, and a null label draws
            // nothing.
            paintValueLabel(canvas, value2, centerX, slotWidth, barWidth, sy1, leftY, visuals.getSegmentValuePaint(bar,size));

            // paint the whole bar value label
            if(size == barSizes-1) {
                // The whole-bar label is placed using the last segment's top and bottom.
                value2 = model.getBarValueLabel(bar);
                paintValueLabel(canvas, value2, centerX, slotWidth, barWidth, sy1, leftY, visuals.getValuePaint(bar));
            }

            leftY = sy1;
        }

        // finally the cap at the end of the bar
        Paint jungle = getEmptyPaint(false, x0, topY, x1, topY);
        rect = new RectF(x0, topY, x1, topY + capSize * 2);
        canvas.drawRoundRect(rect, radius, capSize, jungle);

        // and the text
        String title = model.getBarTitle(bar);
        // This sets the alignment on the paint object that the visuals return, so it stays set on
        // that object after this call.
        text.setTextAlign(Paint.Align.CENTER);
        // The title's baseline sits just above the bottom edge, below the area that labelHeight
        // reserves.
        canvas.drawText(title, centerX, height - metrics.descent - 2, text);
    }

    /**
     * Places text vertically halfway between sy1 and leftY, an integer midpoint, pushed down by
     * the font descent, and horizontally by the paint's alignment.
     */
    public void paintValueLabel(Canvas canvas, String value, int centerX, int slotWidth, int barWidth, int sy1, int leftY, Paint text) {
        if(value != null) {
            Resources res = getResources();
            final float scale = res.getDisplayMetrics().density;

            int x = centerX;
            Paint.FontMetrics metrics = text.getFontMetrics();
            float y = Math.max( ((sy1+leftY)/2 + metrics.descent), metrics.ascent + 2);
            float width = text.measureText(value);
            switch(text.getTextAlign()) {
                case RIGHT:
                    // With right-aligned text ending at this x, the text's left edge sits 4
                    // density-scaled pixels to the right of the bar's right edge.
                    x += barWidth/2 + width + scale*4;
                    break;
                case LEFT:
                    x += -slotWidth/2;
                    break;
                case CENTER:
                    break;
                default:
                    // Any alignment other than the three handled above throws, with the
                    // alignment's name as the message.
                    throw new RuntimeException(String.valueOf(text.getTextAlign()));
            }
            canvas.drawText(value, x, y, text);
        }
    }
}
