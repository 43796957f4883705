package com.cyvolia.xnpa.components.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener when the bottom is reached. The bottom is reported
 * once per arrival: again after scrolling away and back, or when a new drag pushes against the
 * bottom, so a page whose content does not fill the view still gets a report for each pull.
 */
public class CustomScrollView extends ScrollView {

    public enum Edge_type {
        /**
         * Only the bottom edge is reported.
         */
        BOTTOM_EDGE
    }

    public interface CustomScrollChangedListener {
        void onScrolledToEdge(Edge_type edgeType);
    }

    private CustomScrollChangedListener mListener;
    // Set once the bottom has been reported, cleared on leaving the bottom or on a new touch.
    private boolean mBottomReported = false;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCustomScrollChangedListener(CustomScrollChangedListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new touch re-arms the report, so pulling again at the bottom reports again.
            mBottomReported = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        checkBottom(t);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // A drag or fling held at an edge; this is the only report a short content gets.
        if (clampedY) {
            // scrollY here is the clamped value, so a short content checks at 0.
            checkBottom(scrollY);
        }
    }

    private void checkBottom(int scrollY) {
        // Example: scrollY 600 plus height 800 reaches a 1400 child and reports. Content of 500
        // reports at scrollY 0. This needs one child and a listener set; without either it throws.
        if (scrollY + getHeight() >= getChildAt(0).getMeasuredHeight()) {
            if (!mBottomReported) {
                mBottomReported = true;
                mListener.onScrolledToEdge(Edge_type.BOTTOM_EDGE);
            }
        } else {
            // Leaving the bottom re-arms the report for the next arrival.
            mBottomReported = false;
        }
    }
}
