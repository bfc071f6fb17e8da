/*
 * Builds chart views with the MPAndroidChart library: a filled red line chart and a bar chart in
 * the primary color, each sized to fill its parent. Entry i takes its value from y[i] and its axis
 * label from x[i]. So y must be at least as long as x, or indexing throws.
 */
package com.drarivel.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.widget.LinearLayout;

import com.drarivel.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

public class ChartUtils {

    public static LineChart getLineChart(Context context,float[] x,float[] y) {
        LineChart mLineChart=new LineChart(context);
        mLineChart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

        // Hardware acceleration is switched off on API levels under 18; newer devices keep the
        // default.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            mLineChart.setHardwareAccelerationEnabled(false);

        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        List<Entry> le=new ArrayList<>();
        ArrayList<String> xVals=new ArrayList<>();
        for(int i=0;i<x.length;i++){
            // Values are divided by 1000, and labels are x divided by 6 and truncated: x=45 and
            // y=2500 give label "7" at height 2.5.
            Entry e=new Entry(y[i]/1000,i);
            xVals.add(String.valueOf((int)( x[i]/6.0f)));
            le.add(e);
        }

        LineDataSet lds=new LineDataSet(le,context.getString(R.string.label_chart_power_curve));
        lds.setDrawValues(false);
        lds.setDrawFilled(true);
        lds.setDrawCircles(false);
        lds.setColor(Color.RED);
        lds.setFillColor(Color.RED);
        dataSets.add(lds);

        LineData data=new LineData(xVals,dataSets);
        mLineChart.setData(data);



        mLineChart.setNoDataTextDescription("You need to provide data for the chart.");
        mLineChart.setScaleEnabled(true);
        mLineChart.setDescription("");

        mLineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // Draws one label, then skips five, so every sixth entry is labelled.
        mLineChart.getXAxis().setLabelsToSkip(5);
        // Limits zooming so the visible span stays between 36 and 108 entries, then scrolls so
        // that entry 18 sits at the left edge.
        mLineChart.setVisibleXRange(36f,108f);
        mLineChart.moveViewToX(18f);
        mLineChart.animateX(2000);
        mLineChart.invalidate();
        return mLineChart;
    }

    public static BarChart getBarChart(Context context,int[] x,float[] y,String label){
        BarChart mBarChart=new BarChart(context);
        mBarChart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        ArrayList<BarDataSet> dataSets = new ArrayList<>();
        List<BarEntry> le=new ArrayList<>();
        ArrayList<String> xVals=new ArrayList<>();
        for(int i=0;i<x.length;i++){
            // Values are used unscaled, and labels are the x values printed as integers.
            BarEntry e=new BarEntry(y[i],i);
            xVals.add(String.valueOf(x[i]));
            le.add(e);
        }
        BarDataSet lds=new BarDataSet(le,label);
        lds.setDrawValues(false);
        lds.setColor(context.getResources().getColor(R.color.colorPrimary));

        dataSets.add(lds);

        BarData data=new BarData(xVals,dataSets);
        mBarChart.setData(data);

        mBarChart.setNoDataTextDescription("You need to provide data for the chart.");
        mBarChart.setDescription("");

        mBarChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // With twelve or fewer bars every label is drawn; longer series keep the library's
        // automatic label skipping.
        if(x.length<=12){
            mBarChart.getXAxis().setLabelsToSkip(0);
        }
        mBarChart.animateX(2000);
        mBarChart.animateY(2000);
        mBarChart.invalidate();
        return mBarChart;
    }
}
