/*
 * Shows a list of DeviceInforBean entries as rows with two text views: the device address text and
 * a labelled address code. getView inflates a row only when no recycled view is given and keeps
 * the two TextViews in a static ViewHolder tag. It then binds the bean at that position; the
 * bean's other fields are not shown here.
 */
package com.cyvolia.xnpa.components.apmain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvolia.xnpa.R;

import java.util.List;

public class ApMainAdapter extends BaseAdapter {
    private List<DeviceInforBean> mData;
    private Context mContext;
    public ApMainAdapter(List<DeviceInforBean>data,Context context){
        mData = data;
        mContext = context;
    }
    @Override
    public int getCount() {
        // A null list yields zero rows instead of a NullPointerException in getCount.
        return mData == null ?0 : mData.size();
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
        ViewHolder holder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ap_main_list_item_layout,parent,false);
            holder = new ViewHolder();
            holder.device_address_str = (TextView) convertView.findViewById(R.id.device_address_text_view);
            holder.device_address_code = (TextView) convertView.findViewById(R.id.device_address_num_code);
            convertView.setTag(holder);
        }else{
            // A recycled row already carries the ViewHolder set when it was first inflated, so the
            // view lookups are skipped.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.device_address_str.setText(mData.get(position).getmDevice_address_str());
        holder.device_address_code.setText("地址编号:"+mData.get(position).getmDevice_address_code());
        return convertView;
    }
    static class ViewHolder{
        TextView device_address_str;
        TextView device_address_code;
    }
}
