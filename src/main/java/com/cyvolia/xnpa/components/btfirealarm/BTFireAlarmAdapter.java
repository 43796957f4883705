/*
 * Lists BTFireAlarmBean records in rows built from bt_querying_activity_item_layout. It passes the
 * list to ArrayAdapter but also keeps its own reference, and its getCount and getItem read that
 * reference directly. getDataList hands the same list back to callers. getView binds six text
 * fields from the bean and tags the row with the bean's list item ID under R.id.list_view_item_ID.
 */
package com.cyvolia.xnpa.components.btfirealarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyvolia.xnpa.R;

import java.util.List;

public class BTFireAlarmAdapter extends ArrayAdapter<BTFireAlarmBean> {
    private List<BTFireAlarmBean> mDataList;

    public List<BTFireAlarmBean> getDataList() {
        return mDataList;
    }

    public BTFireAlarmAdapter(Context context, List<BTFireAlarmBean> dataList) {
        super(context, R.layout.bt_querying_activity_item_layout, dataList);
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        return null == mDataList ? 0 : mDataList.size();
    }

    @Override
    public BTFireAlarmBean getItem(int position) {
        // Returns null for a null or empty list; for a non-empty list, a position out of range
        // throws from List.get.
        return null == mDataList || 0 == mDataList.size() ? null : mDataList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BTFireAlarmBean fireAlarmInfo = getItem(position);

        // Without a bean there is nothing to bind, so null is returned instead of a row.
        if (null == fireAlarmInfo)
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
            viewHolder = (ViewHolder)convertView.getTag();
            itemView = convertView;
        }
        // The text view named recordDeviceType shows machineNumber, and componentType shows
        // deviceType. The bean's alarmType is not displayed.
        viewHolder.recordID.setText(fireAlarmInfo.recordID);
        viewHolder.recordDeviceType.setText(fireAlarmInfo.machineNumber);
        viewHolder.componentType.setText(fireAlarmInfo.deviceType);
        viewHolder.recordAddress.setText(fireAlarmInfo.address);
        viewHolder.recordEventType.setText(fireAlarmInfo.eventType);
        viewHolder.recordTime.setText(fireAlarmInfo.time);

        // This keyed tag sits beside the unkeyed ViewHolder tag, so both are kept. It is rewritten
        // on every bind because a recycled row may have held another record.
        itemView.setTag(R.id.list_view_item_ID, fireAlarmInfo.getListViewItemID());

        return itemView;
    }

    static class ViewHolder {
        TextView recordID;
        TextView recordDeviceType;
        TextView componentType;
        TextView recordAddress;
        TextView recordEventType;
        TextView recordTime;
    }



}
