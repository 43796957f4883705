/*
 * Shows and edits the SSID and password of the host's access-point Wi-Fi. On creation it sends an
 * inquiry through APSendControl. Each reply intent with the "apWifi" extra fills both fields from
 * its "apSsidStr" and "apPasswordStr" strings. Pressing the set button sends the edited pair and
 * raises isSetAction, so the next such reply both refreshes the fields and shows the success
 * toast.
 */
package com.cyvolia.xnpa.activities.ap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.services.interaction.ap.send.APSendControl;

import java.io.UnsupportedEncodingException;

public class ApAPSetActivity extends RootActivity implements View.OnClickListener {
    private TextView ssid_text_view;
    private TextView password_text_view;
    private Button set_btn;
    /**
     * Raised only after doApSetting returns without throwing, and cleared by the next apWifi
     * reply; it is what tells a reply to a setting apart from the reply to the opening inquiry.
     */
    private boolean isSetAction = false;

    @Override
    public void handleReceiveMessage(Intent intent) {
        super.handleReceiveMessage(intent);
        if (intent.hasExtra("apWifi")) {
            String apSsidString = intent.getStringExtra("apSsidStr");
            String apPasswordString = intent.getStringExtra("apPasswordStr");
            ssid_text_view.setText(apSsidString);
            password_text_view.setText(apPasswordString);
            if (isSetAction) {
                Toast.makeText(ApAPSetActivity.this,"设置成功",Toast.LENGTH_SHORT).show();
                isSetAction = false;
            }
        }else if(intent.hasExtra("apSendError")){
            // A send error only shows the connection toast; isSetAction is left raised, so a later
            // apWifi reply still shows the success toast.
            Toast.makeText(ApAPSetActivity.this, "与家用主机连接中断,请断开重连", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_ap_set_activity_layout);
        Button default_title_bar_cancel = (Button) this.findViewById(R.id.default_title_bar_cancel);
        set_btn = (Button) this.findViewById(R.id.ap_wifi_set_btn);
        ssid_text_view = (TextView) this.findViewById(R.id.ap_wifi_ssid_input);
        password_text_view = (TextView) this.findViewById(R.id.ap_wifi_pass_word_input);
        set_btn.setOnClickListener(this);
        default_title_bar_cancel.setOnClickListener(this);
        // The inquiry is sent after the views are bound, because the reply handler writes into
        // ssid_text_view and password_text_view.
        getApInfor();
    }

    private void getApInfor() {
        APSendControl.doApInquire();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.default_title_bar_cancel:
                this.finish();
                break;
            case R.id.ap_wifi_set_btn:
                String apSsidStr = ssid_text_view.getText().toString();
                String apPasswordStr = password_text_view.getText().toString();
                // If encoding throws UnsupportedEncodingException, the flag is not raised and only
                // the stack trace is printed, so no success toast follows.
                try {
                    APSendControl.doApSetting(apSsidStr, apPasswordStr);
                    isSetAction = true;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
