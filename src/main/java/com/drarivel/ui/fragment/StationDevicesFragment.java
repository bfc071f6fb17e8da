package com.drarivel.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.drarivel.R;
import com.drarivel.adapter.InverterListAdapter;
import com.drarivel.bean.InverterItem;
import com.drarivel.listener.DataReceiveListener;
import com.drarivel.utils.Constants;
import com.drarivel.utils.GoodweAPIs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link StationDevicesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StationDevicesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private SwipeRefreshLayout mSwipeLayout;
    private ListView mListview;
    private List<InverterItem> mLists=new ArrayList<>();
    private InverterListAdapter mAdapter;
    private boolean isInit=false;
    private boolean isVisibleBeforeView=false;



    public StationDevicesFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment StationDevicesFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static StationDevicesFragment newInstance(String param1, String param2) {
        StationDevicesFragment fragment = new StationDevicesFragment();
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
        View view=inflater.inflate(R.layout.fragment_station_devices, container, false);
        mSwipeLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.colorPrimary);

        mListview=(ListView)view.findViewById(R.id.listview);
        mAdapter=new InverterListAdapter(getActivity(),mLists);
        mListview.setAdapter(mAdapter);
        // The tab became visible before its view was built: it loads now.
        if (isVisibleBeforeView && !isInit) {
            initData();
        }
        return view;
    }


    private void initData(){
        // An empty station id means no station is selected yet, so nothing is fetched and isInit
        // stays false; the next time the tab becomes visible it tries again.
        if(Constants.stationId.equals("")){
            return;
        }
        // The list is cleared before the request starts, so the adapter shows no rows until the
        // response arrives. Without this, every refresh would append a second copy of each device.
        mLists.clear();
        mAdapter.notifyDataSetChanged();
        mSwipeLayout.setRefreshing(true);
        GoodweAPIs.getDeviceList(Constants.stationId, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONArray ja=new JSONArray(result);
                    // An empty array is still a successful load: it shows the toast and then falls
                    // through to set isInit.
                    if(ja.length()<=0){
                        Toast.makeText(getActivity(),"No Devices",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = ja.optJSONObject(i);
                            InverterItem item = new InverterItem();
                            // Every key is required. getString throws on the first missing one,
                            // which skips the rest of the loop; items added before the failure
                            // stay in mLists and are announced to the adapter in the catch.
                            item.setSn(jo.getString("inventersn"));
                            item.setName(jo.getString("desc"));
                            item.setPower(jo.getString("power"));
                            item.setStatus(jo.getString("status"));
                            item.setEday(jo.getString("eday"));
                            item.seteTotal(jo.getString("etotal"));
                            item.setErrorMsg(jo.getString("errormsg"));
                            mLists.add(item);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
                catch (JSONException e){
                    e.printStackTrace();
                    mAdapter.notifyDataSetChanged();
                }
                mSwipeLayout.setRefreshing(false);
                // isInit is only set on success, so after a failure the tab refetches the next
                // time it becomes visible. A pull-to-refresh always refetches regardless.
                isInit=true;
            }

            @Override
            public void onFailed(String error) {
                mSwipeLayout.setRefreshing(false);
                // A load cancelled as the station screen closes ends here, on a detached tab.
                if (!isAdded()) return;
                Toast.makeText(getActivity(),"error",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The load is driven by tab visibility, so a page that is never shown costs no request.
        // This hint can arrive before onCreateView, which then loads instead.
        isVisibleBeforeView = isVisibleToUser && mSwipeLayout == null;
        if (isVisibleToUser && !isInit && mSwipeLayout != null) {
            initData();
        }
    }


}
