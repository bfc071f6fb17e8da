/*
 * Stand-in for the chart library's 2.x API that ChartUtils and StationChartFragment call (a renderer
 * is not rebuilt here): it keeps the data it is given, so that what a screen shows can be read back,
 * and draws it plainly.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }
}
