package org.fenrenex.android.graph;

import android.graphics.Paint;

/**
 * Colors and paints for a bar graph. Every gradient array must hold at least a start and end
 * color.
 */
public interface BarGraphVisuals {

    /**
     * Get the start and end colors of the gradient used for the body of a
     * segment of a {@link BarGraph}.
     */
    int[] getSegmentBodyGradient(int bar, int segment);

    int[] getSegmentCapGradient(int bar, int segment);

    Paint getSegmentValuePaint(int bar, int segment);

    int[] getEmptyBodyGradient();

    int[] getEmptyCapGradient();

    Paint getLabelPaint(int bar);

    Paint getValuePaint(int bar);
}
