package com.cyvolia.xnpa.components.common;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 有色文字提示: a clickable stretch of text that hands the click to an ordinary
 * View.OnClickListener. It is drawn the ClickableSpan way, in the link colour and underlined. The
 * TextView needs LinkMovementMethod for the click to arrive.
 */
public class CustomClickableSpan extends ClickableSpan {
    private View.OnClickListener mListener;

    public CustomClickableSpan(View.OnClickListener listener) {
        // The listener is not checked here; a null listener throws on the first click.
        mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        // widget is the TextView holding the span.
        mListener.onClick(widget);
    }
}
