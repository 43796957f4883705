/*
 * Builds a title-less dialog from the dialog_private layout and fixes its heading text. It hands
 * out the message view and lets the caller set each button's text and click listener before
 * showing it.
 */
package com.cyvolia.xnpa.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cyvolia.xnpa.R;

/**
 * Privacy notice shown on first start. The view is built in the constructor, so the caller can
 * fill the message and the two buttons before show().
 */
public class AppPrivacyAlertView extends Dialog {

    private TextView tv_title;
    private TextView tv_message;
    private Button btn_ok;
    private Button btn_cancel;

    public AppPrivacyAlertView(Context context) {
        super(context);
        // Must come before setContentView, because Android refuses window features once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_private, null);
        setContentView(view);

        tv_title = view.findViewById(R.id.title);
        tv_message = view.findViewById(R.id.message);
        btn_ok = view.findViewById(R.id.confirm);
        btn_cancel = view.findViewById(R.id.cancel);

        tv_title.setText("服务协议和隐私政策");
    }

    public TextView getTv_message() {
        return tv_message;
    }

    /**
     * Replaces any earlier listener. The dialog adds no dismiss of its own here, so the listener
     * closes it if that is wanted.
     */
    public void setBtn_ok(View.OnClickListener listener, String text) {
        btn_ok.setText(text);
        btn_ok.setOnClickListener(listener);
    }

    public void setBtn_cancel(View.OnClickListener listener, String text) {
        btn_cancel.setText(text);
        btn_cancel.setOnClickListener(listener);
    }
}
