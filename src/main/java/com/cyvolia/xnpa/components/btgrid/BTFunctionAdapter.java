/*
 * Supplies cells that each show an icon and a tip string from a BTFunctionBean. getView reuses a
 * given view as it is or inflates bt_manager_activity_function_layout. It then looks up both child
 * views and binds them on every call, with no ViewHolder cache.
 */
package com.cyvolia.xnpa.components.btgrid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.components.percent.PercentRelativeLayout;

import java.util.List;

public class BTFunctionAdapter extends BaseAdapter {
    private List<BTFunctionBean> mBeansList;

    public BTFunctionAdapter(List<BTFunctionBean> beansList) {
        mBeansList = beansList;
    }

    @Override
    public int getCount() {
        return null == mBeansList ? 0 : mBeansList.size();
    }

    @Override
    public Object getItem(int position) {
        // Only a null list is handled; a position outside the list throws from List.get.
        return null == mBeansList ? null : mBeansList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BTFunctionBean bean;
        PercentRelativeLayout functionItem;

        if (null == mBeansList)
            return null;

        bean = mBeansList.get(position);

        // The cast requires the layout's root to be a PercentRelativeLayout, and any recycled view
        // passed in to be one too, or a ClassCastException follows.
        if (null == convertView)
            functionItem = (PercentRelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.bt_manager_activity_function_layout, null);
        else
            functionItem = (PercentRelativeLayout) convertView;

        if (null == functionItem)
            return null;

        ImageView icon = functionItem.findViewById(R.id.bt_function_icon);
        icon.setImageResource(bean.iconID);

        TextView tip = functionItem.findViewById(R.id.bt_function_tip);
        tip.setText(bean.tipString);

        return functionItem;
    }
}
