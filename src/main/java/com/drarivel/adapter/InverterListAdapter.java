/*
 * Feeds a list view with one row per InverterItem from a caller-supplied list. getView inflates
 * the row layout only when no recycled view is offered and keeps the child views in a ViewHolder
 * stored as the view's tag. On every call it refills those views from the item at the position: a
 * status icon, text fields and a one-based index.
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
import com.drarivel.bean.InverterItem;

import java.util.List;

public class InverterListAdapter extends BaseAdapter {

    private Context mContext;
    private List<InverterItem> mLists;
    private int layoutResId;

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to it change what getCount
     * and getView report.
     */
    public InverterListAdapter(Context context, List<InverterItem> lists){
        mContext = context;
        mLists = lists;
        layoutResId = R.layout.item_inverter_list;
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
     * The position doubles as the id, so an item's id shifts when items are inserted or removed
     * before it.
     */
    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled view already carries its ViewHolder as the tag, so inflation and the
        // findViewById lookups happen once per row view.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            convertView = mInflater.inflate(layoutResId, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.imageView_inverter_status);
            viewHolder.name = (TextView) convertView.findViewById(R.id.textView_inverter_name);
            viewHolder.eday = (TextView) convertView.findViewById(R.id.textView_inverter_eday);
            viewHolder.sn = (TextView) convertView.findViewById(R.id.textView_inverter_sn);
            viewHolder.errorMsg = (TextView) convertView.findViewById(R.id.textView_inverter_error_msg);
            viewHolder.eTotal = (TextView) convertView.findViewById(R.id.textView_inverter_etotal);
            viewHolder.power = (TextView) convertView.findViewById(R.id.textView_inverter_power);
            viewHolder.status = (TextView) convertView.findViewById(R.id.textView_inverter_status);
            viewHolder.index = (TextView) convertView.findViewById(R.id.textView_inverter_index);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only an exact, case-sensitive "Normal" gives the online icon, and any other status, such
        // as "normal", gives the offline one. Both branches set an icon, so a recycled row never
        // keeps the previous item's icon.
        if (mLists.get(position).getStatus().equals("Normal")){
            viewHolder.icon.setImageResource(R.drawable.ic_online);
        }else{
            viewHolder.icon.setImageResource(R.drawable.ic_offline);
        }
        viewHolder.name.setText(mLists.get(position).getName());
        viewHolder.sn.setText(mLists.get(position).getSn());
        viewHolder.power.setText(mLists.get(position).getPower());
        viewHolder.status.setText(mLists.get(position).getStatus());
        viewHolder.eday.setText(mLists.get(position).getEday());
        viewHolder.eTotal.setText(mLists.get(position).geteTotal());
        viewHolder.errorMsg.setText(mLists.get(position).getErrorMsg());
        // One-based row number, so position 0 is shown as "1".
        viewHolder.index.setText(String.valueOf(position+1));

        return convertView;



    }

    /**
     * Caches the child views found at inflation so rebinding a recycled row needs no lookups.
     */
    private class ViewHolder {
        ImageView icon;
        TextView name;
        TextView sn;
        TextView eday;
        TextView eTotal;
        TextView errorMsg;
        TextView status;
        TextView power;
        TextView index;
    }
}
