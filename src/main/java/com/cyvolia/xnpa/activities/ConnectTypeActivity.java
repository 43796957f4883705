/*
 * Turns a tap on one of two option rows into an activity result for the caller. onCreate wires the
 * back button and both rows to onClick, which either finishes with no result or hands the matching
 * constant to returnConnectionType.
 */
package com.cyvolia.xnpa.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvolia.xnpa.R;

/**
 * NB设备连接平台选择
 * 选择后以String类型的"connectionType"返回："2"为移动平台，"6"为电信平台。
 * 返回键不设置结果，调用者保留原来的选择。
 */
public class ConnectTypeActivity extends RootActivity implements View.OnClickListener {

    private final String CONNECTION_TYPE_MOBILE = "2";
    private final String CONNECTION_TYPE_TELECOM = "6";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connect_type_activity_layout);

        setStatusBarColorID(R.color.web_model_theme_color); // 状态栏颜色调整

        Button backBtn = (Button) findViewById(R.id.default_title_bar_cancel);
        TextView mobileTextView = (TextView) findViewById(R.id.connect_type_mobile);
        TextView telecomTextView = (TextView) findViewById(R.id.connect_type_telecom);

        backBtn.setOnClickListener(this);
        mobileTextView.setOnClickListener(this);
        telecomTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.default_title_bar_cancel:
                // Finishing without setResult leaves the result at the default RESULT_CANCELED, so
                // the caller can tell that nothing was picked.
                finish();
                break;
            case R.id.connect_type_mobile:
                returnConnectionType(CONNECTION_TYPE_MOBILE);
                break;
            case R.id.connect_type_telecom:
                returnConnectionType(CONNECTION_TYPE_TELECOM);
                break;
            default:
                break;
        }
    }

    /**
     * The result is set before finish(), because finish() is what hands the current result code
     * and data back to the caller.
     */
    private void returnConnectionType(String connectionType) {
        Intent data = new Intent();
        data.putExtra("connectionType", connectionType);
        setResult(RESULT_OK, data);
        finish();
    }
}
