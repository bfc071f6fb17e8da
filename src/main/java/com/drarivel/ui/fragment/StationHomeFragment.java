/*
 * Shows one station's summary figures. On view creation and on each swipe-to-refresh it requests
 * the station detail for Constants.stationId, copies twelve JSON strings into fields, then writes
 * them into twelve text views. The fields start as "NA" and keep their last value when a key is
 * missing or the request fails. initViews must run before getData, because the request starts the
 * refresh spinner and its callback writes to the views.
 */
package com.drarivel.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivel.R;
import com.drarivel.listener.DataReceiveListener;
import com.drarivel.utils.Constants;
import com.drarivel.utils.GoodweAPIs;
import com.drarivel.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StationHomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Set in initViews; getData and both callbacks drive its spinner, so it must exist before the
     * first request.
     */
    private SwipeRefreshLayout mSwipeLayout;

    private TextView powerTextView;
    private TextView statusTextView;
    private TextView capacityTextView;
    private TextView dateTextView;
    private TextView edayTextView;
    private TextView eTotalTextView;
    private TextView incomeTextView;
    private TextView totalIncomeTextView;
    private TextView co2TextView;
    private TextView totalCo2TextView;
    private TextView treeTextView;
    private TextView totalTreeTextView;

    /**
     * Display values. A later failed or partial load leaves the previous values in place rather
     * than resetting them.
     */
    private String power="NA";
    private String status="NA";
    private String capacity="NA";
    private String createDate="NA";
    private String eday="NA";
    private String etotal="NA";
    private String income="NA";
    private String totalincome="NA";
    private String co2reduce="NA";
    private String totalco2reduce="NA";
    private String treesaved="NA";
    private String totaltreesaved="NA";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    public StationHomeFragment() {
        // Required empty public constructor
    }


    /**
     * Packs both strings into the arguments bundle, which Android restores when it re-creates the
     * fragment, unlike constructor parameters.
     */
    public static StationHomeFragment newInstance(String param1, String param2) {
        StationHomeFragment fragment = new StationHomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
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
        View view=inflater.inflate(R.layout.fragment_station_home, container, false);
        initViews(view);
        // A load starts with every view creation, so a re-created view fetches again.
        getData();
        return view;
    }

    /**
     * Sends the request with Constants.stationId as it stands, even when it still holds the empty
     * default.
     */
    private void getData(){
        mSwipeLayout.setRefreshing(true);
        GoodweAPIs.getStationDetail(Constants.stationId, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo=new JSONObject(result);
                    // Keys are read in order, and getString throws on the first missing one.
                    // Fields above it take the new values and the rest keep their old ones. For
                    // example, without "eday" on a first load, power through createDate update
                    // while eday onward stay "NA".
                    power=jo.getString("curpower");
                    status=jo.getString("status");
                    capacity=jo.getString("capacity");
                    createDate=jo.getString("createdate");
                    eday=jo.getString("eday");
                    etotal=jo.getString("etotal");
                    income=jo.getString("income");
                    totalincome=jo.getString("totalincome");
                    co2reduce=jo.getString("co2reduce");
                    totalco2reduce=jo.getString("totalco2reduce");
                    treesaved=jo.getString("treesaved");
                    totaltreesaved=jo.getString("totaltreesaved");
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
                // Reached after both success and a parse failure, so the spinner stops and the
                // views show whatever the fields now hold.
                mSwipeLayout.setRefreshing(false);
                showData();
            }

            @Override
            public void onFailed(String error) {
                // Stopped before the attachment check, so the spinner is cleared even on a
                // detached tab.
                mSwipeLayout.setRefreshing(false);
                // A load cancelled as the station screen closes ends here, on a detached tab.
                if (!isAdded()) return;
                ToastUtils.showShort(R.string.toast_net_error);
                // Redraws the unchanged fields, so after a failure the previous figures or "NA"
                // stay visible.
                showData();
            }
        });
    }

    /**
     * Looks up the spinner and the twelve text views in the inflated layout and registers this
     * fragment as the refresh listener, so a pull calls onRefresh.
     */
    private void initViews(View view){
        mSwipeLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.colorPrimary);
        powerTextView=(TextView)view.findViewById(R.id.textView_mystation_power);
        statusTextView=(TextView)view.findViewById(R.id.textView_mystation_status);
        capacityTextView=(TextView)view.findViewById(R.id.textView_mystation_capacity);
        dateTextView=(TextView)view.findViewById(R.id.textView_mystation_createdate);
        edayTextView=(TextView)view.findViewById(R.id.textView_mystation_eday);
        eTotalTextView=(TextView)view.findViewById(R.id.textView_mystation_etotal);
        incomeTextView=(TextView)view.findViewById(R.id.textView_mystation_income);
        totalIncomeTextView=(TextView)view.findViewById(R.id.textView_mystation_totalincome);
        co2TextView=(TextView)view.findViewById(R.id.textView_mystation_co2);
        totalCo2TextView=(TextView)view.findViewById(R.id.textView_mystation_totalco2);
        treeTextView=(TextView)view.findViewById(R.id.textView_mystation_tree);
        totalTreeTextView=(TextView)view.findViewById(R.id.textView_mystation_totaltree);
    }

    private void showData(){
        // The first four lines carry a localized label prefix, and the energy and income figures
        // are raw. CO2 and tree figures take a unit suffix: co2reduce "1.2" becomes "1.2" followed
        // by the ton label.
        powerTextView.setText(getString(R.string.label_station_power)+": "+power);
        statusTextView.setText(getString(R.string.label_station_status)+": "+status);
        capacityTextView.setText(getString(R.string.label_station_capacity)+": "+capacity);
        dateTextView.setText(getString(R.string.label_station_created)+": "+createDate);
        edayTextView.setText(eday);
        eTotalTextView.setText(etotal);
        incomeTextView.setText(income);
        totalIncomeTextView.setText(totalincome);
        co2TextView.setText(co2reduce+getString(R.string.label_ton));
        totalCo2TextView.setText(totalco2reduce+getString(R.string.label_ton));
        treeTextView.setText(treesaved+getString(R.string.label_tree));
        totalTreeTextView.setText(totaltreesaved+getString(R.string.label_tree));
    }

    /**
     * Fired by the pull gesture on mSwipeLayout; repeats the full load and redraw.
     */
    @Override
    public void onRefresh() {
        // Refresh items
        getData();
    }

}
