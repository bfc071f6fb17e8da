package com.drarivel.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivel.R;
import com.drarivel.listener.DataReceiveListener;
import com.drarivel.utils.Constants;
import com.drarivel.utils.GoodweAPIs;
import com.drarivel.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows where the selected station is; a tap opens that position in the phone's map app.
 */
public class StationMapFragment extends Fragment implements View.OnClickListener {

    private TextView nameTextView;
    private TextView positionTextView;
    private String geoUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_station_map, container, false);
        nameTextView = (TextView) view.findViewById(R.id.textView_map_name);
        positionTextView = (TextView) view.findViewById(R.id.textView_map_position);
        view.setOnClickListener(this);
        getData();
        return view;
    }

    private void getData() {
        GoodweAPIs.getMapDataById(Constants.stationId, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo = new JSONArray(result).getJSONObject(0);
                    String name = jo.getString("stationName");
                    String latitude = jo.getString("latitude");
                    String longitude = jo.getString("longitude");
                    nameTextView.setText(name);
                    positionTextView.setText(latitude + ", " + longitude);
                    geoUri = "geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude
                            + "(" + Uri.encode(name) + ")";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {
                ToastUtils.showShort(R.string.toast_net_error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (geoUri != null) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri)));
            } catch (ActivityNotFoundException e) {
                // No map app on the phone.
            }
        }
    }
}
