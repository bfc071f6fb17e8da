/*
 * Stand-in for the chart library's 2.x API that ChartUtils and StationChartFragment call (a renderer
 * is not rebuilt here): it keeps the data it is given, so that what a screen shows can be read back,
 * and draws it plainly.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

public class LineChart extends Chart<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    // This stand-in always shows the whole range: no zooming or scrolling.
    public void setScaleEnabled(boolean enabled) {
    }

    public void setVisibleXRange(float minXRange, float maxXRange) {
    }

    public void moveViewToX(float xIndex) {
    }

    @Override
    protected void drawSet(Canvas canvas, DataSet<? extends Entry> set, float step, float scale) {
        float bottom = getHeight() - 20;
        Entry previous = null;
        for (Entry e : set.getYVals()) {
            if (previous != null) {
                canvas.drawLine(previous.getXIndex() * step, bottom - previous.getVal() * scale,
                        e.getXIndex() * step, bottom - e.getVal() * scale, mPaint);
            }
            previous = e;
        }
    }
}
