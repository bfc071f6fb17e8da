/*
 * Robolectric tests of the date stepping in TimeUtils and of the chart builders in ChartUtils. The
 * chart tests build charts straight from arrays and read back their data, axis and colour
 * settings.
 */
package com.drarivel.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void timeStepsCrossMonthAndYearEnds() {
        // 2024 is a leap year, so the day after the 28th of February is the 29th.
        assertEquals("2024-02-29", TimeUtils.getNextDay("2024-02-28"));
        assertEquals("2025-02-28", TimeUtils.getPreviousDay("2025-03-01"));
        assertEquals("2026-01-01", TimeUtils.getNextDay("2025-12-31"));
        assertEquals("2024-12", TimeUtils.getPreviousMonth("2025-01"));
        assertEquals("2026-01", TimeUtils.getNextMonth("2025-12"));
        assertEquals("2024", TimeUtils.getPreviousYear("2025"));
        assertEquals("2026", TimeUtils.getNextYear("2025"));
        assertEquals(TimeUtils.getCurrentMonth(), TimeUtils.getCurrentDay().substring(0, 7));
        // Both sides go through parseInt, so the check holds whether or not the month is
        // zero-padded.
        assertEquals(Integer.parseInt(TimeUtils.getCurrentMonth().substring(5)), Integer.parseInt(TimeUtils.getCurrentMonthOnly()));
    }

    @Test
    public void lineChartScalesPowerToKilowattsAndLabelsHours() {
        Context context = RuntimeEnvironment.getApplication();
        // y values are divided by 1000 (2500 gives 2.5, 400 gives 0.4); each x is divided by 6 and
        // truncated into an hour label (5 gives 0, 6 gives 1, 143 gives 23).
        LineChart chart = ChartUtils.getLineChart(context, new float[]{0f, 5f, 6f, 143f}, new float[]{2500f, 0f, 1000f, 400f});
        assertEquals(2.5f, chart.getData().getDataSets().get(0).getYVals().get(0).getVal(), 0f);
        assertEquals(0.4f, chart.getData().getDataSets().get(0).getYVals().get(3).getVal(), 0.0001f);
        assertEquals(java.util.Arrays.asList("0", "0", "1", "23"), chart.getData().getXVals());
        assertEquals(5, chart.getXAxis().getLabelsToSkip());
        assertEquals(XAxis.XAxisPosition.BOTTOM, chart.getXAxis().getPosition());
        assertEquals(Color.RED, chart.getData().getDataSets().get(0).getColor());
    }

    @Test
    public void barChartDrawsEveryLabelUpToTwelveBars() {
        Context context = RuntimeEnvironment.getApplication();
        BarChart twelve = ChartUtils.getBarChart(context, new int[12], new float[12], "Monthly");
        BarChart thirteen = ChartUtils.getBarChart(context, new int[13], new float[13], "Daily");
        // Twelve bars set a skip of 0 so every label is drawn; thirteen leave -1, letting the
        // chart pick the spacing.
        assertEquals(0, twelve.getXAxis().getLabelsToSkip());
        assertEquals(-1, thirteen.getXAxis().getLabelsToSkip());
        assertEquals("Daily", thirteen.getData().getDataSets().get(0).getLabel());
        assertEquals(context.getResources().getColor(com.drarivel.R.color.colorPrimary),
                thirteen.getData().getDataSets().get(0).getColor());
    }
}
