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

    private boolean mScaleEnabled;
    private float mVisibleXMin;
    private float mVisibleXMax;
    private float mViewX;

    public LineChart(Context context) {
        super(context);
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setVisibleXRange(float minXRange, float maxXRange) {
        mVisibleXMin = minXRange;
        mVisibleXMax = maxXRange;
    }

    public void moveViewToX(float xIndex) {
        mViewX = xIndex;
        invalidate();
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
