/*
 * Supplies bars, stacked segment values, the shared scaling maximum, and the title and value label
 * texts.
 */
package org.fenrenex.android.graph;

public interface BarGraphModel {

    int getBarCount();

    float getMaxValue();

    int getBarSegmentCount(int bar);

    float getBarSegmentValue(int bar, int segment);

    String getBarTitle(int bar);

    String getBarValueLabel(int bar);

    String getBarSegmentValueLabel(int bar, int segment);
}
