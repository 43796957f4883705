/*
 * Supplies an adapter-backed list with one row per ApFireRecBean, showing the address, the time of
 * occurrence, the device number and a relative-age label computed from the time string. Rows are
 * recycled through a ViewHolder kept in the view tag. The label's color shows whether the record
 * is at least a day old.
 */
package com.cyvolia.xnpa.components.apfirelist;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvolia.xnpa.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ApFireRecAdapter extends BaseAdapter {

    private List<ApFireRecBean> mData;
    private Context mContext;

    public ApFireRecAdapter(Context context, List<ApFireRecBean> data) {
        mData = data;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty instead of failing.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;


        if (convertView == null) {
            // Only new rows pay for inflation and findViewById; recycled rows reuse the holder
            // stored in their tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ap_fire_history_rec_list_item_layout, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.address_text_view = convertView.findViewById(R.id.address_info_text_view);
            viewHolder.append_time_text_view = convertView.findViewById(R.id.append_time_text_view);
            viewHolder.device_num_text_view = convertView.findViewById(R.id.device_num_text_view);
            viewHolder.status_text_view = convertView.findViewById(R.id.status_text_view);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The label is recomputed from the append time on every bind and is not read from the
        // bean's status field.
        String status = this.dateDiff(mData.get(position).getmAppend_time());

        viewHolder.address_text_view.setText(mData.get(position).getmAddress_info());
        viewHolder.append_time_text_view.setText("发生时间：" + mData.get(position).getmAppend_time());
        viewHolder.device_num_text_view.setText("器件编号：" + mData.get(position).getmDevice_num());
        viewHolder.status_text_view.setText(status);

        // Labels of a day or more contain 天, 月 or 年 and turn green. Labels for 刚刚, minutes and
        // hours turn red, as does the empty string returned for unparsable or future times.
        if (status.contains("年") || status.contains("月") || status.contains("天")) {
            viewHolder.status_text_view.setTextColor(Color.parseColor("#3CA273"));
        } else {
            viewHolder.status_text_view.setTextColor(Color.parseColor("#FF3956"));
        }

        return convertView;
    }

    static class ViewHolder {
        TextView address_text_view;
        TextView append_time_text_view;
        TextView device_num_text_view;
        TextView status_text_view;
    }

    private String dateDiff(String startTime) {
        // Both times pass through this pattern, so the append time must use exactly this format;
        // otherwise parsing fails and the label is empty.
        SimpleDateFormat sdf = new SimpleDateFormat("yy年MM月dd日 HH:mm:ss");
        try {
            // Formatting the current time and parsing it back truncates it to whole seconds, so
            // both operands share the pattern's precision.
            long diff = sdf.parse(sdf.format(new Date(System.currentTimeMillis()))).getTime() - sdf.parse(startTime).getTime();
            if (diff < 0) {
                System.out.println("传入时间大于当前时间");
                return "";
            }

            long minute = diff / (1000 * 60);

            if (minute < 1L) {
                return new String("刚刚");
            }

            if (minute < 60) {
                return String.valueOf(minute) + "分钟前";
            }

            // Integer division rounds down, so 90 minutes yields 1小时前 and 47 hours yields 1天前.
            long hour = minute / 60;

            if (hour < 24) {
                return String.valueOf(hour) + "小时前";
            }

            long day = hour / 24;

            if (day < 30) {
                return String.valueOf(day) + "天前";
            }

            // A month counts as 30 days and a year as 12 such months. So 45 days gives 1月前, and
            // 400 days gives month 13, shown as 1年前.
            long month = day / 30;

            if (month < 12) {
                return String.valueOf(month) + "月前";
            } else {
                return String.valueOf(month / 12) + "年前";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
