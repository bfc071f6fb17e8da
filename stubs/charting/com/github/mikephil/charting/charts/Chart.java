/*
 * Stand-in for the chart library's 2.x API that ChartUtils and StationChartFragment call (a renderer
 * is not rebuilt here): it keeps the data it is given, so that what a screen shows can be read back,
 * and draws it plainly.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    protected T mData;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final XAxis mXAxis = new XAxis();
    private String mDescription = "";
    private String mNoDataTextDescription = "";

    public Chart(Context context) {
        super(context);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setNoDataTextDescription(String text) {
        mNoDataTextDescription = text;
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }

    public void animateX(int durationMillis) {
        invalidate();
    }

    public void animateY(int durationMillis) {
        invalidate();
    }

    /** The largest y value of all sets, at least 1, so that a chart of zeros still draws. */
    protected float maxValue() {
        float max = 1f;
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            for (Entry e : set.getYVals()) {
                max = Math.max(max, e.getVal());
            }
        }
        return max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getXVals().isEmpty()) {
            canvas.drawText(mNoDataTextDescription, 10, getHeight() / 2f, mPaint);
            return;
        }
        float step = getWidth() / (float) mData.getXVals().size();
        float scale = (getHeight() - 20) / maxValue();
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            mPaint.setColor(set.getColor());
            drawSet(canvas, set, step, scale);
        }
        // Unless told otherwise, draw about twelve labels at most.
        int skip = mXAxis.getLabelsToSkip() >= 0 ? mXAxis.getLabelsToSkip() : mData.getXVals().size() / 12;
        for (int i = 0; i < mData.getXVals().size(); i += skip + 1) {
            canvas.drawText(mData.getXVals().get(i), i * step, getHeight() - 2, mPaint);
        }
        canvas.drawText(mDescription, 10, 12, mPaint);
    }

    protected abstract void drawSet(Canvas canvas, DataSet<? extends Entry> set, float step, float scale);
}
