/*
 * Stand-in for the chart library's 2.x API that ChartUtils and StationChartFragment call (a renderer
 * is not rebuilt here): it keeps the data it is given, so that what a screen shows can be read back,
 * and draws it plainly.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public abstract class DataSet<T extends Entry> {

    private final List<T> mYVals;
    private final String mLabel;
    private int mColor = Color.BLUE;

    public DataSet(List<T> yVals, String label) {
        mYVals = yVals;
        mLabel = label;
    }

    public List<T> getYVals() {
        return mYVals;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    /** This stand-in never writes the values beside the points or bars. */
    public void setDrawValues(boolean enabled) {
    }
}
