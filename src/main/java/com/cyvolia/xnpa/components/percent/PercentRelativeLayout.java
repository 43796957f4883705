package com.cyvolia.xnpa.components.percent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout under the name the pages use; layouts give it plain RelativeLayout attributes and
 * children may be added with RelativeLayout.LayoutParams.
 */
public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    /**
     * The layout inflater calls this two-argument constructor for XML tags. This class only
     * forwards to RelativeLayout.
     */
    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
