package com.cyvolia.xnpa.components.bttemplet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolia.xnpa.R;

import java.util.List;

/**
 * Rows of saved templates. The list is held by reference, so the caller refreshes it in place. In
 * mark mode each row shows a check mark for the bean's extraMark; the caller toggles the mark from
 * the list's item click.
 */
public class BTTempletNodeAdapter extends ArrayAdapter<BTTempletNodeBean> {

    private List<BTTempletNodeBean> mDataList;
    /**
     * This starts false, so no marks show until markModeEnable(true) is called and the list is
     * refreshed.
     */
    private boolean mMarkMode = false;

    public BTTempletNodeAdapter(Context context, List<BTTempletNodeBean> dataList) {
        super(context, R.layout.bt_templet_node_item_layout, dataList);
        mDataList = dataList;
    }

    public boolean isMarkMode() {
        return mMarkMode;
    }

    /**
     * Takes effect only on rows drawn afterwards; callers must refresh the list to apply it.
     * Leaving mark mode keeps the marks on the beans.
     */
    public void markModeEnable(boolean enable) {
        mMarkMode = enable;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public BTTempletNodeBean getItem(int position) {
        // Only a null or empty list is guarded. A position outside the list still throws.
        return mDataList != null && mDataList.size() != 0 ? mDataList.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BTTempletNodeBean nodeBean = getItem(position);
        // A null item yields a null row view.
        if (nodeBean == null) {return null;}

        ViewHolder holder;
        if (convertView == null) {
            // The parameter is reused as the row view. The new view is returned below.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.bt_templet_node_item_layout, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.bt_templet_node_name);
            holder.markView = (ImageView) convertView.findViewById(R.id.bt_templet_node_mark);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(nodeBean.templetName);

        // Visibility is set on every bind, because a recycled row may come from the other mode.
        holder.markView.setVisibility(mMarkMode ? View.VISIBLE : View.GONE);
        // The image follows extraMark even while hidden, so turning mark mode on shows the current
        // marks.
        holder.markView.setImageResource(nodeBean.extraMark
                ? R.drawable.default_checkbox_btn_checked_bg : R.drawable.default_checkbox_btn_unchecked_bg);

        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
        ImageView markView;
    }
}
