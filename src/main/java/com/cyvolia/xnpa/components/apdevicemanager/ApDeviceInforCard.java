/*
 * A ViewGroup that measures each child against its own incoming constraints, then places every
 * child at its top-left corner at the child's measured size. The children therefore overlap rather
 * than being arranged side by side or in rows.
 */
package com.cyvolia.xnpa.components.apdevicemanager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ApDeviceInforCard extends ViewGroup {
    private TextView mAp_device_command_num_text_view;
    private TextView mAp_device_lin_text_view;
    private TextView mAp_device_address_text_view;
    private TextView mAp_device_add_time_text_view;
    private TextView mAp_device_type_text_view;
    private TextView mAp_device_address_num_text_view;
    private TextView mAp_device_feature_text_view;

    public ApDeviceInforCard(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return super.generateLayoutParams(p);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets this view's own size first, using the default measurement, which ignores the
        // children's sizes. Each child is then measured against the same width and height specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = this.getChildAt(i);
            this.measureChild(childView, widthMeasureSpec, heightMeasureSpec);
        }
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = this.getChildAt(i);
            // Positions are relative to this view, so every child starts at 0,0 whatever l and t
            // are. Later children draw over earlier ones.
            childView.layout(0, 0, childView.getMeasuredWidth(), childView.getMeasuredHeight());
        }
    }

}
