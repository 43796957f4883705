/*
 * List adapter that turns CommonDeviceBean entries into rows of common_device_item_layout showing
 * an icon, place, status, signal and battery. getView picks an icon by row position and stores it
 * in the bean, reuses recycled rows through a ViewHolder kept as the row's tag, and colors the
 * status text by statusCode. It reads the same list object that was passed to the constructor.
 */
package com.cyvolia.xnpa.components.commondevice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolia.xnpa.R;

import java.util.List;

public class BTCommonDeviceAdapter extends ArrayAdapter<CommonDeviceBean> {
    //所有设备列表
    private List<CommonDeviceBean> mDataList;

    /**
     * Returns the list given at construction, not a copy.
     */
    public List<CommonDeviceBean> getDataList() {
        return mDataList;
    }

    public BTCommonDeviceAdapter(Context context, List<CommonDeviceBean> objects) {
        super(context, R.layout.common_device_item_layout, objects);
        this.mDataList = objects;
    }

    @Override
    public int getCount() {
        int count = 0;

        // A null list counts as empty.
        if (mDataList == null) {
            count = 0;
        } else {
            count = mDataList.size();
        }
        return count;
    }

    @Override
    public CommonDeviceBean getItem(int position) {
        // Null for a null or empty list; an index past the end still throws from get.
        if (mDataList == null || mDataList.size() == 0) {
            return null;
        } else {
            return mDataList.get(position);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonDeviceBean deviceBean = getItem(position);
        // A missing item yields no row view at all.
        if (deviceBean == null) {
            return null;
        }
        // The icon cycles with the row index: 0, 3, 6 get img_03, 1, 4 get img_01, and 2, 5 get
        // img_02; the choice is written into the bean itself, replacing any icon it carried.
        deviceBean.iconID = R.drawable.demo_icon_img_03;
        switch (position % 3) {
            case 1:
                deviceBean.iconID = R.drawable.demo_icon_img_01;
                break;
            case 2:
                deviceBean.iconID = R.drawable.demo_icon_img_02;
            default:
                break;
        }
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Views are looked up once per inflated row and kept in the holder tag for reuse.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.common_device_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.iconID = (ImageView) convertView.findViewById(R.id.common_device_iconID);
            viewHolder.devicePlace = (TextView) convertView.findViewById(R.id.common_device_place);
            viewHolder.deviceStatus = (TextView) convertView.findViewById(R.id.common_device_status);
            viewHolder.deviceSignal = (TextView) convertView.findViewById(R.id.common_device_signal);
            viewHolder.deviceBattery = (TextView) convertView.findViewById(R.id.common_device_battery);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        try {

            viewHolder.iconID.setImageResource(deviceBean.iconID);
            viewHolder.devicePlace.setText(deviceBean.place);
            viewHolder.deviceStatus.setText(deviceBean.status);
            // A missing signal or battery shows "-" instead of the label and value.
            if (deviceBean.signal != null) {
                viewHolder.deviceSignal.setText(getContext().getResources().getString(R.string.web_gate_device_item_signal_tip) + deviceBean.signal);
            } else {
                viewHolder.deviceSignal.setText("-");
            }
            if (deviceBean.battery != null) {
                viewHolder.deviceBattery.setText(getContext().getResources().getString(R.string.web_gate_device_item_battery_tip) + deviceBean.battery);
            } else {
                viewHolder.deviceBattery.setText("-");
            }
            // 4: 离线, 3: 故障, 2: 火警
            if (deviceBean.statusCode == 4) {
                viewHolder.deviceStatus.setTextColor(convertView.getResources().getColor(R.color.device_status_off_line_color));
            }
            else if (deviceBean.statusCode == 3) {
                viewHolder.deviceStatus.setTextColor(convertView.getResources().getColor(R.color.device_status_broken_color));
            }
            else if (deviceBean.statusCode == 2) {
                viewHolder.deviceStatus.setTextColor(convertView.getResources().getColor(R.color.device_status_fire_alarm_color));
            }
            else {
               // Every other code, including the default 0, gets the normal color.
               viewHolder.deviceStatus.setTextColor(convertView.getResources().getColor(R.color.device_status_normal_color));
            }

            // Stored under its own key, so it sits beside the ViewHolder tag instead of replacing
            // it.
            convertView.setTag(R.id.list_view_item_ID, deviceBean.getListViewItemID());
        } catch (Exception ex) {
            // A binding failure is only logged; the partly filled row is still returned.
            ex.printStackTrace();

        }

        return convertView;

    }

    static class ViewHolder {
        TextView deviceStatus;
        ImageView iconID;

        TextView devicePlace;
        TextView deviceSignal;
        TextView deviceBattery;
    }
}
