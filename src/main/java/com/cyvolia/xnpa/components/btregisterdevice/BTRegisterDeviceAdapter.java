/*
 * Backs a ListView of registered devices. getCount and getItem read the caller's list directly.
 * getView reuses convertView when one is given, keeps the two TextViews in a ViewHolder tag, and
 * writes deviceID and deviceType from the bean at each position.
 */
package com.cyvolia.xnpa.components.btregisterdevice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyvolia.xnpa.R;

import java.util.List;

/**
 * Rows of registered devices (ID and type). The list is held by reference, so clears and adds made
 * by the caller show after notifyDataSetChanged.
 */
public class BTRegisterDeviceAdapter extends ArrayAdapter<BTRegisterDeviceBean> {
    private List<BTRegisterDeviceBean> mDataList;

    public BTRegisterDeviceAdapter(Context context, List<BTRegisterDeviceBean> dataList) {
        super(context, R.layout.bt_bus_register_item_layout, dataList);
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        return null == mDataList ? 0 : mDataList.size();
    }

    @Override
    public BTRegisterDeviceBean getItem(int position) {
        // A null or empty list yields null, and getView then returns null for that row.
        return null == mDataList || 0 == mDataList.size() ? null : mDataList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BTRegisterDeviceBean deviceBean = getItem(position);

        if (null == deviceBean)
            return null;

        View itemView;
        ViewHolder viewHolder;
        if (null == convertView) {
            itemView = LayoutInflater.from(getContext()).inflate(R.layout.bt_bus_register_item_layout, null);

            viewHolder = new ViewHolder();
            viewHolder.deviceID = itemView.findViewById(R.id.bt_bus_register_item_id);
            viewHolder.deviceType = itemView.findViewById(R.id.bt_bus_register_item_type);

            itemView.setTag(viewHolder);
        } else {
            // Reading the tag set at inflation spares two findViewById calls for every recycled
            // row.
            viewHolder = (ViewHolder)convertView.getTag();
            itemView = convertView;
        }
        viewHolder.deviceID.setText(deviceBean.deviceID);
        viewHolder.deviceType.setText(deviceBean.deviceType);

        return itemView;
    }

    static class ViewHolder {
        TextView deviceID;
        TextView deviceType;
    }
}
