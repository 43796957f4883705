/*
 * Binds a list of WebWiFiBean to list rows that show each network's icon and SSID, with a check
 * mark on the row whose position equals the stored checked index. getView reuses recycled rows
 * through a cached holder and tags each row with its bean's row id and scan result so they can be
 * read back later.
 */
package com.cyvolia.xnpa.components.webwifi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolia.xnpa.R;

import java.util.List;

public class WebWifiDeviceAdapter extends ArrayAdapter<WebWiFiBean> {
    /**
     * -1 matches no position, so no row shows the mark until an index is set.
     */
    private int mCheckedItemIndex = -1;
    private List<WebWiFiBean> mDataList;

    static class ViewHolder {
        ImageView checkedIconView;
        ImageView iconView;
        TextView wifiDeviceNameView;

        ViewHolder() {
        }
    }

    public WebWifiDeviceAdapter(Context context, List<WebWiFiBean> dataList) {
        super(context, R.layout.web_wifi_list_activity_item_layout, dataList);
        this.mDataList = dataList;
    }

    /**
     * Only stores the index; rows already on screen keep their old mark until the list is redrawn.
     */
    public void setCheckedItemIndex(int index) {
        this.mCheckedItemIndex = index;
    }

    public int getCount() {
        return this.mDataList == null ? 0 : this.mDataList.size();
    }

    /**
     * Returns null for a null or empty list, but a position past the end of a non-empty list still
     * throws IndexOutOfBoundsException.
     */
    public WebWiFiBean getItem(int position) {
        if (this.mDataList == null || this.mDataList.size() == 0) {
            return null;
        }
        return this.mDataList.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        WebWiFiBean item = getItem(position);
        if (item == null) {
            return null;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.web_wifi_list_activity_item_layout, null);
            vh = new ViewHolder();
            vh.iconView = (ImageView) convertView.findViewById(R.id.web_wifi_icon);
            vh.wifiDeviceNameView = (TextView) convertView.findViewById(R.id.web_wifi_name);
            vh.checkedIconView = (ImageView) convertView.findViewById(R.id.web_wifi_checked_icon);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.iconView.setImageResource(item.iconID);
        vh.wifiDeviceNameView.setText(item.scanResult.SSID);
        if (this.mCheckedItemIndex == position) {
            vh.checkedIconView.setImageResource(R.drawable.default_marked_icon);
        } else {
            // Clearing is needed because a recycled row may still show the mark it had at another
            // position.
            vh.checkedIconView.setImageDrawable(null);
        }
        // Keyed tags sit beside the untagged holder, so they do not overwrite it.
        convertView.setTag(R.id.list_view_item_ID, Integer.valueOf(item.getListViewItemID()));
        convertView.setTag(R.id.web_wifi_device_scan_result, item.scanResult);
        return convertView;
    }
}
