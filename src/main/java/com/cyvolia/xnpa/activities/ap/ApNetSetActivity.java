/*
 * Shows and edits the server domain and port kept by the AP host. onCreate asks for the current
 * values, and each reply writes both into the text fields. The Set button sends the fields' text
 * and raises a flag, so the next reply also shows a success toast.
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

public class ApNetSetActivity extends RootActivity implements View.OnClickListener {

	private Button set_btn;
	private TextView domain_text_view, port_text_view;
	/**
	 * Set only by the Set button and cleared by the next settings reply, so plain reads show no
	 * toast.
	 */
	private boolean isSetAction = false;

	@Override
	public void handleReceiveMessage(Intent intent) {
		super.handleReceiveMessage(intent);
		if (intent.hasExtra("netSettingResponse")) {
			String domain = intent.getStringExtra("netSettingDomain");
			String port = intent.getStringExtra("netSettingPort");
			// Every reply overwrites both fields, so anything typed before it arrives is replaced.
			domain_text_view.setText(domain);
			port_text_view.setText(port);
			if (isSetAction) {
				Toast.makeText(ApNetSetActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
				isSetAction = false;
			}
		}else if (intent.hasExtra("apSendError")) {
			Toast.makeText(ApNetSetActivity.this,"与家用主机连接中断,请断开重连",Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ap_net_set_activity_layout);
		Button back_button = (Button) findViewById(R.id.default_title_bar_cancel);
		set_btn = (Button) findViewById(R.id.ap_net_set_btn);
		domain_text_view = (TextView) findViewById(R.id.ap_net_domain_input);
		port_text_view = (TextView) findViewById(R.id.ap_net_port_input);
		back_button.setOnClickListener(this);
		set_btn.setOnClickListener(this);
		getNetSet();
	}

	/**
	 * 获取网络地址
	 */
	private void getNetSet() {
		APSendControl.doNetSettingCheckParams();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.default_title_bar_cancel:
				finish();
				break;
			case R.id.ap_net_set_btn:
				// The text is sent as typed, with no check on the port format or on empty fields.
				APSendControl.doNetSetting(domain_text_view.getText().toString(), port_text_view.getText().toString());
				isSetAction=true;
				break;
		}
	}
}
