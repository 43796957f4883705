/*
 * Takes a device code typed by the user and forwards it to WebNBAliasActivity, together with the
 * user bean and device type this screen received. The next button shows a toast and stays on the
 * screen when the field is empty; the back button closes the screen.
 */
package com.cyvolia.xnpa.activities.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.commonuser.CommonUserBean;

/**
 * NB设备码输入
 */
public class WebCodeInputActivity extends RootActivity implements View.OnClickListener{
    private Button back_btn;
    private TextView right_btn;
    private EditText nb_alias_edit_text;
    private CommonUserBean mUserBean;
    /**
     * Copied from the "devicetype" extra and passed on unchanged; it stays null if the caller left
     * it out.
     */
    private String mDeviceType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_nb_code_input_activity_layout);

        Intent intent = getIntent();
        if(intent.hasExtra("webIntentUserBean")){
            mUserBean = (CommonUserBean)intent.getSerializableExtra("webIntentUserBean");
        }
        if(intent.hasExtra("devicetype")){
            mDeviceType = intent.getStringExtra("devicetype");
        }
        initView();
    }

    private void initView(){
        back_btn = (Button)findViewById(R.id.default_title_bar_cancel);
        right_btn = (TextView)findViewById(R.id.default_title_bar_next);
        nb_alias_edit_text = (EditText)findViewById(R.id.nb_alias_edit_text);

        back_btn.setOnClickListener(this);
        right_btn.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.default_title_bar_cancel:
                finish();
                break;
            case R.id.default_title_bar_next:
                String nb_device_id =nb_alias_edit_text.getText().toString();
                // Only emptiness is checked, so text made of spaces alone is forwarded as it is.
                if(!(nb_device_id.isEmpty()||nb_device_id==null)) {
                    Intent intent = new Intent(this, WebNBAliasActivity.class);
                    intent.putExtra("deviceID", nb_device_id);
                    intent.putExtra("webIntentUserBean",mUserBean);
                    // The extras reuse the keys this activity read itself, so the next screen can
                    // read them the same way.
                    intent.putExtra("devicetype",mDeviceType);
                    startActivity(intent);
                }else{
                    Toast.makeText(this,"请先输入设备编码",Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }
}
