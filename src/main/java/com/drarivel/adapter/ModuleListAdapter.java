package com.drarivel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarivel.R;
import com.drarivel.bean.WiFiModuleItem;

import java.util.List;

/**
 * Binds each WiFiModuleItem to a row of item_module_list: its id and its info.
 */
public class ModuleListAdapter extends BaseAdapter {

    private Context mContext;
    private List<WiFiModuleItem> mLists;

    public ModuleListAdapter(Context context, List<WiFiModuleItem> lists) {
        mContext = context;
        mLists = lists;
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_module_list, null);
            viewHolder.id = (TextView) convertView.findViewById(R.id.textView_module_id);
            viewHolder.info = (TextView) convertView.findViewById(R.id.textView_module_info);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.id.setText(mLists.get(position).getId());
        viewHolder.info.setText(mLists.get(position).getInfo());
        return convertView;
    }

    private class ViewHolder {
        TextView id;
        TextView info;
    }
}
