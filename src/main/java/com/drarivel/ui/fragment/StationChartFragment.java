/*
 * Shows a station's energy as a chart for one day, a month, a year or all years, with a matching
 * total in powerTextView. The radio group sets queryType and the date text, and the arrow buttons
 * and date picker move that date. Each path calls one of the get...ChartData methods. That method
 * fetches through GoodweAPIs for Constants.stationId, parses the JSON array into x and y arrays,
 * swaps a fresh chart into mChartLayout, and then sums or fetches the total. The swipe layout's
 * spinner marks a request in flight and is cleared in every callback. Today's day chart loads
 * whenever the fragment becomes visible, until one day request has succeeded.
 */
package com.drarivel.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.drarivel.R;
import com.drarivel.listener.DataReceiveListener;
import com.drarivel.utils.ChartUtils;
import com.drarivel.utils.Constants;
import com.drarivel.utils.GoodweAPIs;
import com.drarivel.utils.NumberUtils;
import com.drarivel.utils.TimeUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationChartFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener {
    private TextView dateTextview;
    private TextView powerTextView;
    private ImageView dateImageview;
    private ImageView nextDayImageView;
    private ImageView prvDayImageView;
    private RadioGroup mRadioGroup;

    /**
     * Starts at QUERY_TYPE_DAY to match the day chart that loads first. The month, year and
     * summary loaders pass this field, not a parameter, to GoodweAPIs.getBarChart, so it must be
     * set before they run.
     */
    private int queryType = QUERY_TYPE_DAY;
    private static final int QUERY_TYPE_SUMMARY = 0;
    private static final int QUERY_TYPE_YEAR = 1;
    private static final int QUERY_TYPE_MONTH = 2;
    private static final int QUERY_TYPE_DAY = 3;

    private LineChart mLineChart;
    private BarChart mBarChart;
    private LinearLayout mChartLayout;
    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Totals from the latest replies. eMonth, eYear and eTotal are reset to 0 at the start of each
     * parse, so sums never carry over between requests; eDay is parsed, not summed.
     */
    private float eDay = 0f;
    private float eMonth = 0f;
    private float eYear = 0f;
    private float eTotal = 0f;

    /**
     * Becomes true after the first day-chart request succeeds, even if parsing threw.
     * setUserVisibleHint checks it so the chart is not reloaded each time the fragment is shown.
     */
    private boolean isInit = false;
    /** Set when the fragment became visible before its view was built; onCreateView then loads. */
    private boolean isVisibleBeforeView = false;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Packs both strings into the argument bundle, which the framework keeps when it re-creates
     * the fragment. onCreate reads them back from there.
     */
    public static StationChartFragment newInstance(String param1, String param2) {
        StationChartFragment fragment = new StationChartFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public StationChartFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_station_chart, container, false);
        dateTextview = (TextView) view.findViewById(R.id.textView_chart_date);
        dateImageview = (ImageView) view.findViewById(R.id.imageView_chart_date);
        prvDayImageView = (ImageView) view.findViewById(R.id.imageView_chart_prv);
        nextDayImageView = (ImageView) view.findViewById(R.id.imageView_chart_next);
        mRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup_chart);
        powerTextView = (TextView) view.findViewById(R.id.textView_power_value);
        mRadioGroup.setOnCheckedChangeListener(this);
        prvDayImageView.setOnClickListener(this);
        nextDayImageView.setOnClickListener(this);
        dateImageview.setOnClickListener(this);
        dateTextview.setOnClickListener(this);
        // The date text starts at today, the same day setUserVisibleHint loads. Every later prev
        // or next step reads its starting point from this text.
        dateTextview.setText(TimeUtils.getCurrentDay());
        mChartLayout = (LinearLayout) view.findViewById(R.id.chart_layout_view);
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.colorPrimary);
        if (isVisibleBeforeView && !isInit) {
            getDayChartData(TimeUtils.getCurrentDay());
        }
        return view;
    }

    /**
     * Fetches the day total separately, after the line chart is drawn. The value is shown as
     * parsed with no unit scaling: an EDay of "12.5" shows as 12.5kWh. A failed request leaves the
     * previous text in place.
     */
    private void getEday(String date) {
        GoodweAPIs.getEday(Constants.stationId, date, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    eDay = Float.parseFloat(jo.getString("EDay"));
                    powerTextView.setText(eDay + "kWh");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {

            }
        });
    }

    /**
     * The spinner is turned on before the request, and both callbacks turn it off.
     */
    private void getDayChartData(final String date) {
        mSwipeLayout.setRefreshing(true);
        GoodweAPIs.getLineChart(Constants.stationId, date, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray ja = new JSONArray(result);
                    float[] x = new float[ja.length()];
                    float[] y = new float[ja.length()];
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.optJSONObject(i);
                        String timeValue = jo.getString("HourNum");
                        String yValue = jo.getString("HourPower");
                        // HourNum is split on ':' into hours and minutes and turned into one x
                        // unit per ten minutes since midnight. For example, "08:30" gives
                        // (8*60+30)*0.1 = 51.0, and "23:50" gives 143.0.
                        String tempX[] = timeValue.split(":");
                        float xValue = (float) ((Float.parseFloat(tempX[0]) * 60
                                + Float.parseFloat(tempX[1])) * 0.1);
                        x[i] = xValue;
                        y[i] = Float.parseFloat(yValue);
                    }
                    // The chart is drawn before the total is requested, so getEday runs only when
                    // the whole array parsed.
                    showDayChart(x, y);
                    getEday(date);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This is set even when parsing threw, because only the request itself has to
                // succeed.
                isInit = true;
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onFailed(String error) {
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    private void getMonthChartData(String date) {
        mSwipeLayout.setRefreshing(true);
        // The month text from dateTextview is passed unchanged, together with queryType, which is
        // QUERY_TYPE_MONTH here.
        GoodweAPIs.getBarChart(Constants.stationId, date, queryType, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray ja = new JSONArray(result);
                    int[] x = new int[ja.length()];
                    float[] y = new float[ja.length()];
                    eMonth = 0;
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.optJSONObject(i);
                        String xValue = jo.getString("DayNum");
                        String yValue = jo.getString("DayEnergy");
                        x[i] = Integer.parseInt(xValue);
                        y[i] = Float.parseFloat(yValue);
                        // The month total is the sum of every DayEnergy value in the reply.
                        eMonth += y[i];
                    }
                    showMonthChart(x, y);
                    // Totals above 1000 are shown in MWh. For example, a sum of 1500 becomes
                    // 1500/1000 = 1.5 before NumberUtils.converterFloat formats it. A total of
                    // exactly 1000 stays in kWh.
                    if (eMonth > 1000) {
                        powerTextView.setText(NumberUtils.converterFloat(eMonth / 1000) + "MWh");
                    } else {
                        powerTextView.setText(NumberUtils.converterFloat(eMonth) + "kWh");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onFailed(String error) {
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    private void getYearChartData(String date) {
        mSwipeLayout.setRefreshing(true);
        // "-01" is appended to the year text from dateTextview before the request.
        GoodweAPIs.getBarChart(Constants.stationId, date + "-01", queryType, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray ja = new JSONArray(result);
                    int[] x = new int[ja.length()];
                    float[] y = new float[ja.length()];
                    eYear = 0;
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.optJSONObject(i);
                        // Each element gives a month number and that month's energy. eYear sums
                        // them the same way eMonth sums days.
                        String xValue = jo.getString("MonthNum");
                        String yValue = jo.getString("MonthEnergy");
                        x[i] = Integer.parseInt(xValue);
                        y[i] = Float.parseFloat(yValue);
                        eYear += y[i];
                    }
                    showYearChart(x, y);
                    if (eYear > 1000) {
                        powerTextView.setText(NumberUtils.converterFloat(eYear / 1000) + "MWh");
                    } else {
                        powerTextView.setText(NumberUtils.converterFloat(eYear) + "kWh");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onFailed(String error) {
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    private void getSummaryChartData(String date) {
        mSwipeLayout.setRefreshing(true);
        // Here "-01" is appended to today's date text, which onCheckedChanged passes in. The
        // YearNum and YearEnergy rows become one bar per year, and eTotal is their sum.
        GoodweAPIs.getBarChart(Constants.stationId, date + "-01", queryType, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray ja = new JSONArray(result);
                    int[] x = new int[ja.length()];
                    float[] y = new float[ja.length()];
                    eTotal = 0;
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.optJSONObject(i);
                        String xValue = jo.getString("YearNum");
                        String yValue = jo.getString("YearEnergy");
                        x[i] = Integer.parseInt(xValue);
                        y[i] = Float.parseFloat(yValue);
                        eTotal += y[i];
                    }
                    showSummaryChart(x, y);
                    if (eTotal > 1000) {
                        powerTextView.setText(NumberUtils.converterFloat(eTotal / 1000) + "MWh");
                    } else {
                        powerTextView.setText(NumberUtils.converterFloat(eTotal) + "kWh");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onFailed(String error) {
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Each show method empties mChartLayout first so exactly one chart is on screen. It builds a
     * new chart from ChartUtils rather than updating the old one.
     */
    private void showDayChart(float[] x, float[] y) {
        mChartLayout.removeAllViews();
        mLineChart = ChartUtils.getLineChart(getActivity(), x, y);
        mChartLayout.addView(mLineChart);
    }

    private void showMonthChart(int[] x, float[] y) {
        mChartLayout.removeAllViews();
        mBarChart = ChartUtils.getBarChart(getActivity(), x, y, getString(R.string.label_chart_daily_energy));
        mChartLayout.addView(mBarChart);
    }

    private void showYearChart(int[] x, float[] y) {
        mChartLayout.removeAllViews();
        mBarChart = ChartUtils.getBarChart(getActivity(), x, y, getString(R.string.label_chart_monthly_energy));
        mChartLayout.addView(mBarChart);
    }

    private void showSummaryChart(int[] x, float[] y) {
        mChartLayout.removeAllViews();
        mBarChart = ChartUtils.getBarChart(getActivity(), x, y, getString(R.string.label_chart_yearly_energy));
        mChartLayout.addView(mBarChart);
    }

    /**
     * The picker opens only in day mode; in other modes, tapping the date does nothing. It starts
     * at the current year and month, not at the shown date. A pick sets the date text, closes the
     * dialog and loads that day.
     */
    private void showDatePickerDialog() {
        if (queryType == QUERY_TYPE_DAY) {
            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.show();
            DatePicker picker = new DatePicker(getActivity());
            picker.setDate(Integer.parseInt(TimeUtils.getCurrentYear()), Integer.parseInt(TimeUtils.getCurrentMonthOnly()));
            picker.setMode(DPMode.SINGLE);
            picker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
                @Override
                public void onDatePicked(String date) {
                    dateTextview.setText(date);
                    dialog.dismiss();
                    getDayChartData(date);
                }
            });
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The dialog is shown before this call, so the picker replaces the layout the dialog
            // builds when it is first shown.
            dialog.getWindow().setContentView(picker, params);
            dialog.getWindow().setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void onClick(View v) {
        // Prev and next move the shown date by one unit of the current mode and reload from the
        // new text. Summary mode has no case, and its arrows are hidden anyway.
        switch (v.getId()) {
            case R.id.textView_chart_date:
            case R.id.imageView_chart_date:
                showDatePickerDialog();
                break;
            case R.id.imageView_chart_prv:
                switch (queryType) {
                    case QUERY_TYPE_DAY:
                        // The new date is written to dateTextview and then read back, so the view
                        // stays the single record of the current position.
                        String date = dateTextview.getText().toString();
                        dateTextview.setText(TimeUtils.getPreviousDay(date));
                        getDayChartData(dateTextview.getText().toString());
                        break;
                    case QUERY_TYPE_MONTH:
                        String month = dateTextview.getText().toString();
                        dateTextview.setText(TimeUtils.getPreviousMonth(month));
                        getMonthChartData(dateTextview.getText().toString());
                        break;
                    case QUERY_TYPE_YEAR:
                        String year = dateTextview.getText().toString();
                        dateTextview.setText(TimeUtils.getPreviousYear(year));
                        getYearChartData(dateTextview.getText().toString());
                        break;
                }
                break;
            case R.id.imageView_chart_next:
                switch (queryType) {
                    case QUERY_TYPE_DAY:
                        String date = dateTextview.getText().toString();
                        dateTextview.setText(TimeUtils.getNextDay(date));
                        getDayChartData(dateTextview.getText().toString());
                        break;
                    case QUERY_TYPE_MONTH:
                        String month = dateTextview.getText().toString();
                        dateTextview.setText(TimeUtils.getNextMonth(month));
                        getMonthChartData(dateTextview.getText().toString());
                        break;
                    case QUERY_TYPE_YEAR:
                        String year = dateTextview.getText().toString();
                        dateTextview.setText(TimeUtils.getNextYear(year));
                        getYearChartData(dateTextview.getText().toString());
                        break;
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each choice sets queryType before loading, because the month, year and summary loaders
        // read that field. Day, month and year reset the date to the current period and show the
        // arrows.
        switch (checkedId) {
            case R.id.radioButton_day:
                queryType = QUERY_TYPE_DAY;
                dateTextview.setText(TimeUtils.getCurrentDay());
                prvDayImageView.setVisibility(View.VISIBLE);
                nextDayImageView.setVisibility(View.VISIBLE);
                getDayChartData(dateTextview.getText().toString());
                break;
            case R.id.radioButton_month:
                queryType = QUERY_TYPE_MONTH;
                dateTextview.setText(TimeUtils.getCurrentMonth());
                prvDayImageView.setVisibility(View.VISIBLE);
                nextDayImageView.setVisibility(View.VISIBLE);
                getMonthChartData(dateTextview.getText().toString());
                break;
            case R.id.radioButton_year:
                queryType = QUERY_TYPE_YEAR;
                dateTextview.setText(TimeUtils.getCurrentYear());
                prvDayImageView.setVisibility(View.VISIBLE);
                nextDayImageView.setVisibility(View.VISIBLE);
                getYearChartData(dateTextview.getText().toString());
                break;
            case R.id.radioButton_summary:
                queryType = QUERY_TYPE_SUMMARY;
                // Summary shows a fixed label instead of a date, so its request takes today's date
                // directly rather than reading dateTextview.
                dateTextview.setText(getString(R.string.checkbox_chart_overall));
                prvDayImageView.setVisibility(View.INVISIBLE);
                nextDayImageView.setVisibility(View.INVISIBLE);
                getSummaryChartData(TimeUtils.getCurrentDay());
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisibleBeforeView = isVisibleToUser && mSwipeLayout == null;
        if (isVisibleToUser && !isInit && mSwipeLayout != null) {
            getDayChartData(TimeUtils.getCurrentDay());
        }
    }

    @Override
    public void onRefresh() {
        // A pull only clears the spinner and requests no data. Changing the mode or the date is
        // what reloads the chart.
        mSwipeLayout.setRefreshing(false);
    }
}
