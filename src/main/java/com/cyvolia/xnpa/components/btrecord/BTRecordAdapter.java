/*
 * Feeds ListView rows for BTRecordBean items. getCount and getItem read straight from the list
 * passed to the constructor. getView inflates a row only when no recycled view is given, caches
 * the row's six TextViews in a ViewHolder stored as the view tag, and fills them from the bean at
 * each position.
 */
package com.cyvolia.xnpa.components.btrecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyvolia.xnpa.R;

import java.util.List;

/**
 * Mirrors BTFireAlarmAdapter (same row layout and list handling): it keeps its own reference to the
 * list, so counts and items always come from the caller's list.
 */
public class BTRecordAdapter extends ArrayAdapter<BTRecordBean> {
    private List<BTRecordBean> mDataList;

    public BTRecordAdapter(Context context, List<BTRecordBean> dataList) {
        super(context, R.layout.bt_querying_activity_item_layout, dataList);
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of an exception.
        return null == mDataList ? 0 : mDataList.size();
    }

    @Override
    public BTRecordBean getItem(int position) {
        // A null or empty list gives null. Other positions are passed straight to the list, so
        // they rely on the ListView asking only below getCount.
        return null == mDataList || 0 == mDataList.size() ? null : mDataList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BTRecordBean recordInfo = getItem(position);

        if (null == recordInfo)
            return null;

        View itemView;
        ViewHolder viewHolder;
        if (null == convertView) {
            itemView = LayoutInflater.from(getContext()).inflate(R.layout.bt_querying_activity_item_layout, null);

            viewHolder = new ViewHolder();
            viewHolder.recordID = itemView.findViewById(R.id.bt_record_ID);
            viewHolder.componentType = itemView.findViewById(R.id.bt_record_component_type);
            viewHolder.recordDeviceType = itemView.findViewById(R.id.bt_record_machine_type);
            viewHolder.recordAddress = itemView.findViewById(R.id.bt_record_address);
            viewHolder.recordEventType = itemView.findViewById(R.id.bt_record_event_type);
            viewHolder.recordTime = itemView.findViewById(R.id.bt_record_time);

            itemView.setTag(viewHolder);
        } else {
            // A recycled row always carries the holder that was attached as its tag when it was
            // first inflated.
            viewHolder = (ViewHolder)convertView.getTag();
            itemView = convertView;
        }
        // As in BTFireAlarmAdapter, the machine-type view shows machineNumber and the component
        // view shows deviceType.
        viewHolder.recordID.setText(recordInfo.recordID);
        viewHolder.recordDeviceType.setText(recordInfo.machineNumber);
        viewHolder.componentType.setText(recordInfo.deviceType);
        viewHolder.recordAddress.setText(recordInfo.address);
        viewHolder.recordEventType.setText(recordInfo.eventType);
        viewHolder.recordTime.setText(recordInfo.time);

        return itemView;
    }

    /**
     * Keeps the row's views so that recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        TextView recordID;
        TextView recordDeviceType;
        TextView componentType;
        TextView recordAddress;
        TextView recordEventType;
        TextView recordTime;
    }
}
