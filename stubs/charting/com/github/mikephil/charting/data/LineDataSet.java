/*
 * Stand-in for the chart library's 2.x API that ChartUtils and StationChartFragment call (a renderer
 * is not rebuilt here): it keeps the data it is given, so that what a screen shows can be read back,
 * and draws it plainly.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    // This stand-in draws the line alone: no fill and no circles.
    public void setDrawFilled(boolean filled) {
    }

    public void setDrawCircles(boolean enabled) {
    }

    public void setFillColor(int color) {
    }
}
