/*
 * Settings menu for AP mode: each entry opens its own sub-screen, and the last entry logs out.
 * Logout asks for confirmation, then sends the exit command and schedules two timer tasks: one
 * returns to the welcome screen and the other closes the host connection. An apLogout reply also
 * disconnects and returns, while a send error returns without disconnecting. Before returning,
 * each of these paths sets RESULT_OK.
 */
package com.cyvolia.xnpa.activities.ap;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.activities.web.WebWelcomeActivity;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.percent.PercentRelativeLayout;
import com.cyvolia.xnpa.services.connection.ap.APConnectHelper;
import com.cyvolia.xnpa.services.interaction.ap.send.APSendControl;

import java.util.Timer;
import java.util.TimerTask;

public class ApSetActivity extends RootActivity implements View.OnClickListener {
	private Button back_button;
	/**
	 * Clickable menu rows, one per sub-screen plus the logout row, all handled in onClick.
	 */
	private PercentRelativeLayout mDevice_manager_zone, mProjec_info_zone, mNet_set_zone, mApSet_zone, mHistory_rec_zone, mFire_rec_zone, mLogot_zone;
	//关闭定时器
	private Timer logoutTimer;
	/**
	 * Held in a field so that the null check in logoutAP schedules the logout tasks only once per
	 * instance.
	 */
	private TimerTask logoutTimerTask;
	private MyDialog myDialog;

	@Override
	public void handleReceiveMessage(Intent intent) {
		super.handleReceiveMessage(intent);
		if (intent.hasExtra("apLogout")) {
			// The disconnect comes before the welcome-screen step, so the link is closed on a
			// logout reply even when the timer has not run yet.
			APConnectHelper.getInstance().disConnect();
			setResult(RESULT_OK);
			clearActivitiesUtil(WebWelcomeActivity.class);
		} else if (intent.hasExtra("apSendError")) {
			// On a send error the result is set and the stack is cleared, but disConnect is not
			// called here.
			setResult(RESULT_OK);
			clearActivitiesUtil(WebWelcomeActivity.class);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ap_set_activity_layout);
		back_button = (Button) findViewById(R.id.default_title_bar_cancel);
		back_button.setOnClickListener(this);
		mDevice_manager_zone = (PercentRelativeLayout) findViewById(R.id.ap_set_device_manager);
		mProjec_info_zone = (PercentRelativeLayout) findViewById(R.id.ap_set_project_infor);
		mNet_set_zone = (PercentRelativeLayout) findViewById(R.id.ap_set_net_set);
		mApSet_zone = (PercentRelativeLayout) findViewById(R.id.ap_set_ap_set);
		mHistory_rec_zone = (PercentRelativeLayout) findViewById(R.id.ap_set_history_reco);
		mFire_rec_zone = (PercentRelativeLayout) findViewById(R.id.ap_set_fire_history_reco);
		mLogot_zone = (PercentRelativeLayout) findViewById(R.id.ap_set_logout);
		mDevice_manager_zone.setOnClickListener(this);
		mProjec_info_zone.setOnClickListener(this);
		mNet_set_zone.setOnClickListener(this);
		mApSet_zone.setOnClickListener(this);
		mHistory_rec_zone.setOnClickListener(this);
		mFire_rec_zone.setOnClickListener(this);
		mLogot_zone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The intent stays null for the back and logout cases, so only menu entries reach
		// startActivity below.
		Intent intent = null;
		switch (v.getId()) {
			case R.id.default_title_bar_cancel:
				finish();
				break;
			case R.id.ap_set_device_manager:
				intent = new Intent(this, ApDeviceManagerMainActivity.class);
				break;
			case R.id.ap_set_project_infor:
				intent = new Intent(this, ApProjectInfoActivity.class);
				break;
			case R.id.ap_set_net_set:
				intent = new Intent(this, ApNetSetActivity.class);
				break;
			case R.id.ap_set_ap_set:
				intent = new Intent(this, ApAPSetActivity.class);
				break;
			case R.id.ap_set_history_reco:
				intent = new Intent(this, ApHistoryRecActivity.class);
				break;
			case R.id.ap_set_fire_history_reco:
				intent = new Intent(this, ApFireRecActivity.class);
				break;
			case R.id.ap_set_logout:
				MyDialog.Builder builder = new MyDialog.Builder(this);
				builder.setTitle(R.string.common_tip).setMessage(R.string.ap_logout_warning_tip)
						.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								logoutAP();
								dialog.dismiss();
							}
						})
						.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				// The dialog is kept in a field, but both buttons dismiss it through their own
				// callbacks.
				myDialog = builder.create();
				myDialog.show();
				break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * 退出AP模式
	 */
	private void logoutAP() {
		// The exit command is sent on every confirm, even when the timer tasks were already
		// scheduled.
		APSendControl.exitAP();
		if (logoutTimer == null) {
			logoutTimer = new Timer();
		}
		if (logoutTimerTask == null) {
			logoutTimerTask = new TimerTask() {
				@Override
				public void run() {
					setResult(RESULT_OK);
					clearActivitiesUtil(WebWelcomeActivity.class);
				}
			};
			// The 2 ms delay runs the return on the timer thread almost at once, instead of inside
			// the dialog callback.
			logoutTimer.schedule(logoutTimerTask, 2);
			// The screen has gone before the logout reply, so the link is closed here, once the
			// exit command has had time to go out on its own send thread.
			logoutTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					APConnectHelper.getInstance().disConnect();
				}
			}, 1000);
		}
	}
}
