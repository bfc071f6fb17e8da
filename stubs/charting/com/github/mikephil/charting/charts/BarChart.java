/*
 * Stand-in for the chart library's 2.x API that ChartUtils and StationChartFragment call (a renderer
 * is not rebuilt here): it keeps the data it is given, so that what a screen shows can be read back,
 * and draws it plainly.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

public class BarChart extends Chart<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    @Override
    protected void drawSet(Canvas canvas, DataSet<? extends Entry> set, float step, float scale) {
        float bottom = getHeight() - 20;
        for (Entry e : set.getYVals()) {
            float left = e.getXIndex() * step;
            canvas.drawRect(left + step * 0.1f, bottom - e.getVal() * scale, left + step * 0.9f, bottom, mPaint);
        }
    }
}
