/*
 * Binds CommonDeviceBean entries to rows of web_gataway_device_item_layout, with the icon fetched
 * over the network. getView reuses rows through a ViewHolder tag, loads the image with Glide from
 * a fixed base address joined with the bean's icon_uri, fills the text fields and picks a status
 * background from statusCode. Its status codes are 255, 2 and 1, unlike the 4, 3 and 2 read by
 * BTCommonDeviceAdapter.
 */
package com.cyvolia.xnpa.components.commondevice;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvolia.xnpa.R;

import java.util.List;

public class CommonDeviceAdapter extends ArrayAdapter<CommonDeviceBean> {
    //所有设备列表
    private List<CommonDeviceBean> mDataList;

    /**
     * Returns the list object passed at construction.
     */
    public List<CommonDeviceBean> getDataList() {
        return mDataList;
    }

    public CommonDeviceAdapter(Context context, List<CommonDeviceBean> objects) {
        super(context, R.layout.web_gataway_device_item_layout, objects);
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
        if (deviceBean == null) {
            return null;
        }
        // The position-based icon is still written to the bean, but this row displays the Glide
        // image instead.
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
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.web_gataway_device_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.iconID = (ImageView) convertView.findViewById(R.id.device_icon_simple_drawee_view);
            viewHolder.devicePlace = (TextView) convertView.findViewById(R.id.device_address_str_text_view);
            viewHolder.deviceStatus = (TextView) convertView.findViewById(R.id.device_state_text_view);
            viewHolder.deviceSignal = (TextView) convertView.findViewById(R.id.device_sigon_text_view);
            viewHolder.deviceBattery = (TextView) convertView.findViewById(R.id.device_power_text_view);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        try {

            String MEDIA_TEST = "http://images.example:5007"; //图片获取的远程图片地址

            // The base is joined to icon_uri by plain concatenation, so icon_uri must carry its
            // own leading separator; a null icon_uri makes concat throw, and the catch below then
            // leaves the rest of this row unbound.
            Uri flickr = Uri.parse(MEDIA_TEST.concat(deviceBean.icon_uri)); //远程路径
            // 在下载图片的过程中填充占位图片,
            //加载完成以后将图片填充到imgview。url是网络地址
            Glide.with(getContext()).
                    load(flickr).
                    placeholder(R.drawable.demo_icon_home_03). //图片加载出来前，显示的图片
                    into(viewHolder.iconID);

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

            // 255: 离线, 2: 故障, 1: 火警
            if (deviceBean.statusCode == 255) {
                viewHolder.deviceStatus.setBackgroundResource(R.drawable.offline_state_bg);
            } else if (deviceBean.statusCode == 2) {
                viewHolder.deviceStatus.setBackgroundResource(R.drawable.fault_state_bg);
            } else if (deviceBean.statusCode == 1) {
                viewHolder.deviceStatus.setBackgroundResource(R.drawable.fire_state_bg);
            } else {
                // Any other code, such as the default 0, gets the normal background.
                viewHolder.deviceStatus.setBackgroundResource(R.drawable.normal_state_bg);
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
