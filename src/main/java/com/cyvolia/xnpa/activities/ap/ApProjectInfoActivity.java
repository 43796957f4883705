/*
 * Shows and edits the project name and address stored on the AP host. onCreate asks for the
 * current values, and each reply fills both text fields. The Set button sends the fields' text and
 * raises isSetAction, so the next reply also shows a success toast and clears the flag. A send
 * error shows a toast telling the user the link to the host is broken.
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

public class ApProjectInfoActivity extends RootActivity implements View.OnClickListener {
	private Button set_btn;
	private TextView project_name_text_view, project_address_test_view;
	/**
	 * Ties the success toast to a reply that follows a Set press and not to the first read.
	 */
	private boolean isSetAction = false;

	@Override
	public void handleReceiveMessage(Intent intent) {
		super.handleReceiveMessage(intent);
		if (intent.hasExtra("projectSettingResponse")) {
			String project_name = intent.getStringExtra("projectSettingName");
			String project_address = intent.getStringExtra("projectSettingAddress");
			// Each reply replaces both fields, including any edits made before it arrived.
			project_name_text_view.setText(project_name);
			project_address_test_view.setText(project_address);
			if (isSetAction) {
				Toast.makeText(ApProjectInfoActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
				isSetAction = false;
			}
		}else if (intent.hasExtra("apSendError")) {
			Toast.makeText(ApProjectInfoActivity.this,"与家用主机连接中断,请断开重连",Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ap_project_info_activity_layout);
		Button back_button = (Button) findViewById(R.id.default_title_bar_cancel);
		set_btn = (Button) findViewById(R.id.ap_project_set_btn);
		project_name_text_view = (TextView) findViewById(R.id.ap_project_name_input);
		project_address_test_view = (TextView) findViewById(R.id.ap_project_address_input);
		back_button.setOnClickListener(this);
		set_btn.setOnClickListener(this);
		getProjectInfor();
	}

	/**
	 * 获取参数设定
	 */
	private void getProjectInfor() {
		APSendControl.doProjectSettingCheckParams();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.default_title_bar_cancel:
				finish();
				break;
			case R.id.ap_project_set_btn:
				// Both values go out as typed, without length or empty-field checks.
				APSendControl.doProjectSetting(project_name_text_view.getText().toString(), project_address_test_view.getText().toString());
				isSetAction = true;
				break;
		}
	}
}
