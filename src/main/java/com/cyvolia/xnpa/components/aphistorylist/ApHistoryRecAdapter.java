/*
 * Renders a list of ApHistoryRecBean records as rows in an AdapterView. getCount sets how many
 * rows are requested. For each row, getView inflates a new view or reuses a recycled one, and
 * caches the child views in a ViewHolder stored as the row's tag. It then fills in the address,
 * time and device number text and picks a status icon from the record's status code. The adapter
 * keeps the caller's list reference, so changes to that list appear once the caller calls
 * notifyDataSetChanged.
 */
package com.cyvolia.xnpa.components.aphistorylist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolia.xnpa.R;

import java.util.List;

public class ApHistoryRecAdapter extends BaseAdapter {

    private Context mContext;
    private List<ApHistoryRecBean> mData;

    public ApHistoryRecAdapter(Context context, List<ApHistoryRecBean> data){
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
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
        ViewHolder holder = null;
        // A recycled row already carries its ViewHolder in the tag, so findViewById runs only when
        // a new row is inflated.
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ap_history_recod_list_item_layout,parent,false);
            holder = new ViewHolder();
            holder.address_text_view = convertView.findViewById(R.id.address_info_text_view);
            holder.append_time_text_view = convertView.findViewById(R.id.append_time_text_view);
            holder.device_num_text_view = convertView.findViewById(R.id.device_num_text_view);
            holder.status_image_view = convertView.findViewById(R.id.status_image_view);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.address_text_view.setText(mData.get(position).getmAddress_info());
        holder.append_time_text_view.setText("发生时间："+mData.get(position).getmAppend_time());
        holder.device_num_text_view.setText("器件编号："+mData.get(position).getmDevice_num());

        // The image is cleared first because a recycled row would otherwise keep the previous
        // record's icon when the status code matches none of the cases below.
        holder.status_image_view.setImageResource(0);

        // Each listed code selects its own drawable; for example a code of 0x53 shows
        // ap_history_low_power. Any unlisted code leaves the icon cleared.
        switch (mData.get(position).getmStatus_code()){
            case 0x02:{
                holder.status_image_view.setImageResource(R.drawable.ap_history_fire);
            }break;
            case 0x50:{
                holder.status_image_view.setImageResource(R.drawable.ap_history_flaut);
            }break;
            case 0x64:{
                holder.status_image_view.setImageResource(R.drawable.ap_history_flut_reset);
            }break;
            case 0x7a:{
                holder.status_image_view.setImageResource(R.drawable.ap_history_resert);
            }break;
            case 0xCB:{
                holder.status_image_view.setImageResource(R.drawable.ap_history_wu);
            }break;
            case 0xCF:{
                holder.status_image_view.setImageResource(R.drawable.ap_history_inspect);
            }break;
            case 0x53:{
                holder.status_image_view.setImageResource(R.drawable.ap_history_low_power);
            }break;
        }
        return convertView;
    }

    public class ViewHolder{
        TextView address_text_view;
        TextView append_time_text_view;
        TextView device_num_text_view;
        ImageView status_image_view;
    }
}
