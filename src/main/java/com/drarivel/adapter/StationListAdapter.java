/*
 * Feeds a list view with one row per StationItem, pairing a picture loaded by Picasso with text
 * fields such as name, capacity, income and power. getView inflates the row layout only when no
 * recycled view is offered, keeps the child views in a ViewHolder stored as the view's tag, and
 * rebinds every field from the item at the position on each call. The adapter reads the caller's
 * list directly, so the list must hold at least getCount() entries whenever rows are drawn.
 */
package com.drarivel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivel.R;
import com.drarivel.bean.StationItem;
import com.drarivel.utils.GoodweAPIs;
import com.squareup.picasso.Picasso;

import java.util.List;

public class StationListAdapter extends BaseAdapter {

    private Context mContext;
    private List<StationItem> mLists;
    private int layoutResId;

    /**
     * Stores a reference to the caller's list, not a copy, so edits to that list change getCount
     * and the rows produced.
     */
    public StationListAdapter(Context context, List<StationItem> lists){
        mContext = context;
        mLists = lists;
        layoutResId = R.layout.item_station_list;
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public Object getItem(int position) {

        return mLists.get(position);
    }

    /**
     * Ids are positions, so an item's id changes when entries before it are added or removed.
     */
    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Lookups run only for a freshly inflated row; a recycled row returns its ViewHolder from
        // the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            convertView = mInflater.inflate(layoutResId, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.imageview_station_pic);
            viewHolder.name = (TextView) convertView.findViewById(R.id.textView_station_name);
            viewHolder.eday = (TextView) convertView.findViewById(R.id.textView_station_eday);
            viewHolder.dayincome = (TextView) convertView.findViewById(R.id.textView_station_dayincome);
            viewHolder.capacity = (TextView) convertView.findViewById(R.id.textView_station_capacity);
            viewHolder.eTotal = (TextView) convertView.findViewById(R.id.textView_station_etotal);
            viewHolder.power = (TextView) convertView.findViewById(R.id.textView_station_power);
            viewHolder.totalIncome = (TextView) convertView.findViewById(R.id.textView_station_totalincome);
            convertView.setTag(viewHolder);
        } else {
            // The cast holds because every view this adapter returns was given a ViewHolder tag
            // when it was inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The station picture path is appended directly to the host, so it must begin with
        // "/" to form a valid URL. Every bind starts a new load into the reused ImageView,
        // replacing the image from the row's previous station.
        Picasso.with(mContext)
                .load(GoodweAPIs.HOST+mLists.get(position).getStationPic())
                .into(viewHolder.icon);
        // Every text field is set on each bind, so a recycled row shows none of the previous
        // station's values.
        viewHolder.name.setText(mLists.get(position).getStationName());
        viewHolder.eday.setText(mLists.get(position).getStationEDay());
        viewHolder.dayincome.setText(mLists.get(position).getStationDayIncome());
        viewHolder.capacity.setText(mLists.get(position).getStationCapacity());
        viewHolder.eTotal.setText(mLists.get(position).getStationETotal());
        viewHolder.power.setText(mLists.get(position).getStationCurrentPower());
        viewHolder.totalIncome.setText(mLists.get(position).getStationTotalIncome());


        return convertView;



    }

    /**
     * Holds the row's child views found once at inflation, letting later binds skip findViewById.
     */
    private class ViewHolder {
        ImageView icon;
        TextView name;
        TextView capacity;
        TextView eday;
        TextView eTotal;
        TextView dayincome;
        TextView power;
        TextView totalIncome;
    }
}
