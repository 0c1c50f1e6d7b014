/*
 * Supplies fixed colours and text paints for the bar graphs, with sizes scaled by screen density.
 * Colours come from a table indexed by bar and then by segment, each entry holding a body gradient
 * pair and a cap gradient pair. Text sizes start from getFontBase, which subclasses can override.
 */
package org.fenrenex.android.graph;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class FenreNexBarGraphVisuals implements BarGraphVisuals {

    /**
     * Each palette holds two gradient pairs: index 0 is the segment body and index 1 is its cap.
     */
    private static final int[][] GREEN_BRIGHT = new int[][] { new int[] { 0xff7fff00, 0xff008000, },
            new int[] { 0xff7fff00, 0xff66cd00 } };

    private static final int[][] GREEN_DIM = new int[][] { new int[] { 0xffcaff70, 0xff556b2f, },
            new int[] { 0xffcaff70, 0xffbcee68 } };

    private static final int[][] YELLOW_BRIGHT = new int[][] { new int[] { 0xffFFFF00, 0xff8b8b00 },
            new int[] { 0xffFFFF00, 0xffcdcd00 } };

    private static final int[][] ORANGE_DIM = new int[][] { new int[] { 0xffFFA500, 0xff8b5a00, },
            new int[] { 0xffFFA500, 0xffcd8500 } };

    private static final int[][] BLUE_BRIGHT = new int[][] { new int[] { 0xff87cefF, 0xff4a708b },
            new int[] { 0xff87cefF, 0xff6ca6cd } };

    private static final int[][] BLUE_DIM = new int[][] { new int[] { 0xff66cdaa, 0xff2f4f4f, },
            new int[] { 0xff7fffd4, 0xff66cdaa } };

    private static final int[][] RED_DIM = new int[][] { new int[] { 0xffee6363, 0xffa52a2a, },
            new int[] { 0xffff6a6a, 0xffcd5555 } };

    private static final int[][] RED_BRIGHT = new int[][] { new int[] { 0xffffaeb9, 0xff8b5f65, },
            new int[] { 0xffffaeb9, 0xffcd8c95 } };

    /**
     * Used for the unfilled track, with the body at index 0 and the end cap at index 1.
     */
    private static final int[][] EMPTY = new int[][] { new int[] { 0x7fffffff, 0x7f8b8989 },
            new int[] { 0x7fffffff, 0x7fffffff } };

    /**
     * Indexed as [bar][segment][body or cap][colour], so bars 0 to 3 with segments 0 and 1 are the
     * only valid lookups; any other index throws ArrayIndexOutOfBoundsException.
     */
    protected static final int[][][][] BAR_COLORS = new int[][][][] { new int[][][] { GREEN_DIM, GREEN_BRIGHT, },
            new int[][][] { ORANGE_DIM, YELLOW_BRIGHT }, new int[][][] { BLUE_DIM, BLUE_BRIGHT },
            new int[][][] { RED_DIM, RED_BRIGHT } };

    private final float scale;

    protected final Paint labelPaint;

    protected final Paint segmentValuePaint;

    public FenreNexBarGraphVisuals(Context context) {
        Resources res = context.getResources();
        // Font sizes are multiplied by this density, so a base of 14 at a density of 2 gives
        // 28-pixel text.
        this.scale = res.getDisplayMetrics().density;

        // the font size that is used for the titles and labels
        int fontSize = getFontBase();

        segmentValuePaint = new Paint();
        segmentValuePaint.setColor(0xffffffff);
        segmentValuePaint.setAntiAlias(true);
        segmentValuePaint.setTextSize(fontSize * scale);
        segmentValuePaint.setTextAlign(Paint.Align.RIGHT);

        labelPaint = new Paint();
        labelPaint.setColor(0xffffffff);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(fontSize * scale);
    }

    @Override
    public int[] getSegmentBodyGradient(int bar, int segment) {
        // Returns the shared array itself, not a copy.
        return BAR_COLORS[bar][segment][0];
    }

    @Override
    public int[] getSegmentCapGradient(int bar, int segment) {
        return BAR_COLORS[bar][segment][1];
    }

    @Override
    public Paint getSegmentValuePaint(int bar, int segment) {
        Paint value = new Paint();
        // The text takes the end colour of that segment's cap gradient.
        value.setColor(BAR_COLORS[bar][segment][1][1]);
        value.setAntiAlias(true);
        value.setTextSize(getFontBase() * scale);
        value.setTextAlign(Paint.Align.RIGHT);
        return value;
    }

    @Override
    public int[] getEmptyBodyGradient() {
        return EMPTY[0];
    }

    @Override
    public int[] getEmptyCapGradient() {
        return EMPTY[1];
    }

    @Override
    public Paint getLabelPaint(int bar) {
        // Every bar gets the same paint object, so a change made to it for one bar, such as
        // BarGraph's text alignment, carries over to the rest.
        return labelPaint;
    }

    @Override
    public Paint getValuePaint(int bar) {
        // Builds a new bold, dark grey, centred paint at a fixed 14 scaled by density, so an
        // override of getFontBase does not change it.
        Paint label = new Paint();
        label.setColor(Color.DKGRAY);
        label.setAntiAlias(true);
        label.setTextSize(14 * scale);
        label.setTextAlign(Paint.Align.CENTER);
        label.setTypeface(Typeface.DEFAULT_BOLD);
        return label;
    }

    /**
     * Also called from the constructor, so an override takes effect for the paints built there.
     */
    protected int getFontBase() {
        return 14;
    }
}
