/*
 * Robolectric tests of the station screen's chart tab in its day, month, year and overall modes.
 * setUp calls Servers.portal, picks station "11", opens StationActivity and taps the chart tab,
 * then keeps the date label and the total label. Loads finish asynchronously, so each test waits
 * on Servers.waitFor until the total or the chart shows up before asserting. The chart is read
 * back as the first child of chart_layout_view.
 */
package com.drarivel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aigestudio.datepicker.views.DatePicker;

import com.drarivel.R;
import com.drarivel.Servers;
import com.drarivel.ui.activity.StationActivity;
import com.drarivel.utils.Constants;
import com.drarivel.utils.TimeUtils;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StationChartTest {

    private StationActivity activity;
    private TextView date;
    private TextView total;

    @Before
    public void setUp() throws Exception {
        Servers.portal();
        // Constants.stationId is a static field, so it is set again before every test and before
        // the activity is built, which decides which station's readings load.
        Constants.stationId = "11";
        activity = Robolectric.setupActivity(StationActivity.class);
        activity.findViewById(R.id.layout_tabchart).performClick();
        date = activity.findViewById(R.id.textView_chart_date);
        total = activity.findViewById(R.id.textView_power_value);
    }

    /**
     * Gives null while the layout has no child yet, so waitFor(() -> chart() != null) polls until
     * a chart has been added.
     */
    private Chart<?> chart() {
        LinearLayout layout = activity.findViewById(R.id.chart_layout_view);
        return layout.getChildCount() == 0 ? null : (Chart<?>) layout.getChildAt(0);
    }

    /**
     * Reads the first data set's values; call it only after a chart with data exists, since
     * chart() may be null before that.
     */
    private List<? extends Entry> entries() {
        return chart().getData().getDataSets().get(0).getYVals();
    }

    /** Taps the previous arrow until the date reads the target, then waits for the target's total. */
    private void stepBackTo(String target, String expectedTotal) throws Exception {
        // Each tap on the previous arrow steps the label one period back, so the target must lie
        // before the current label.
        while (!date.getText().toString().equals(target)) {
            activity.findViewById(R.id.imageView_chart_prv).performClick();
        }
        // The total changes only after the new period's asynchronous load, so reading it straight
        // after the taps could see the old value.
        Servers.waitFor(() -> total.getText().toString().equals(expectedTotal));
    }

    @Test
    public void chartTabTappedBeforeThePagerIsLaidOutLoadsTodaysCurve() throws Exception {
        // create() runs onCreate alone, so the tab is tapped before start, resume and layout; the
        // test checks a chart still appears once the lifecycle completes.
        ActivityController<StationActivity> early = Robolectric.buildActivity(StationActivity.class).create();
        early.get().findViewById(R.id.layout_tabchart).performClick();
        activity = early.start().postCreate(null).resume().visible().get();
        Servers.waitFor(() -> chart() != null);
    }

    @Test
    public void pickedDayShowsItsCurveAndArrowsStepDays() throws Exception {
        assertEquals(TimeUtils.getCurrentDay(), date.getText().toString());
        Servers.waitFor(() -> chart() != null);
        date.performClick();
        // Tapping the date opens a dialog; findPicker searches its decor view for the DatePicker.
        ViewGroup picker = findPicker(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The picker's first child is its header: previous-month button at 0, the yyyy-MM title at
        // 1, next-month button at 2.
        ViewGroup header = (ViewGroup) picker.getChildAt(0);
        while (!((TextView) header.getChildAt(1)).getText().toString().equals("2025-06")) {
            header.getChildAt(0).performClick();
        }
        // Day buttons carry their yyyy-MM-dd date as a tag.
        picker.findViewWithTag("2025-06-15").performClick();
        assertEquals("2025-06-15", date.getText().toString());
        // 4000 W peak: nine hourly readings, 18.4 kWh in all.
        Servers.waitFor(() -> total.getText().toString().equals("18.4kWh"));
        // Nine hourly points; the first is 0.4 and its x label is hour "8".
        assertEquals(9, entries().size());
        assertEquals(0.4f, entries().get(0).getVal(), 0.001f);
        assertEquals("8", chart().getData().getXVals().get(0));

        // The next arrow steps one day; 2025-06-16 has no readings, so the total is 0.0kWh and the
        // data set is empty.
        activity.findViewById(R.id.imageView_chart_next).performClick();
        assertEquals("2025-06-16", date.getText().toString());
        Servers.waitFor(() -> total.getText().toString().equals("0.0kWh"));
        assertTrue(entries().isEmpty());
        // Two taps back from the 16th land on the 14th, which holds the same 18.4kWh as the 15th.
        activity.findViewById(R.id.imageView_chart_prv).performClick();
        activity.findViewById(R.id.imageView_chart_prv).performClick();
        assertEquals("2025-06-14", date.getText().toString());
        Servers.waitFor(() -> total.getText().toString().equals("18.4kWh"));
    }

    @Test
    public void monthYearAndSummaryShowBarsAndTheirTotals() throws Exception {
        activity.findViewById(R.id.radioButton_month).performClick();
        assertEquals(TimeUtils.getCurrentMonth(), date.getText().toString());
        stepBackTo("2025-06", "36.80kWh");
        // One bar per day of June; index 13 is the 14th, and 36.80 is the 14th's 18.4 plus the
        // 15th's 18.4.
        assertEquals(30, entries().size());
        assertEquals(18.4f, entries().get(13).getVal(), 0.001f);

        activity.findViewById(R.id.radioButton_year).performClick();
        stepBackTo("2025", "55.20kWh");
        // Twelve monthly bars; the year total 55.20 is June's 36.80 plus the 18.4 at index 6.
        assertEquals(12, entries().size());
        assertEquals(18.4f, entries().get(6).getVal(), 0.001f);

        activity.findViewById(R.id.radioButton_summary).performClick();
        // Overall mode hides the previous arrow, the total 73.60 adds another 18.4 to the year's
        // 55.20, and the first bar is labelled "2015".
        assertEquals("Overall", date.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageView_chart_prv).getVisibility());
        Servers.waitFor(() -> total.getText().toString().equals("73.60kWh"));
        assertEquals("2015", chart().getData().getXVals().get(0));
    }

    /**
     * Depth-first search that gives the first DatePicker found under view, or null if there is
     * none.
     */
    private static ViewGroup findPicker(View view) {
        if (view instanceof DatePicker) {
            return (ViewGroup) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewGroup found = findPicker(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
