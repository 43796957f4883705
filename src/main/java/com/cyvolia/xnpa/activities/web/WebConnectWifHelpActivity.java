/*
 * Walks the user through joining the gateway's Wi-Fi hotspot, then connects to the gateway over it
 * and sets the gateway clock before moving on to the next screen. Both buttons compare the phone's
 * current SSID with the "ssid" extra. On a match they call APConnectHelper.connect and show a
 * loading dialog; otherwise a dialog still lets the user connect or open Wi-Fi settings. Results
 * come back through handleReceiveMessage. A failed connect retries on timer/task, a success starts
 * clock resends on setTimeTimer, and the clock reply opens ApMainActivity or WebWifiListActivity.
 * Both retry loops share reConnectCount, and onPause and onDestroy cancel both timers.
 */
package com.cyvolia.xnpa.activities.web;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.activities.ap.ApMainActivity;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.common.MyLoading;
import com.cyvolia.xnpa.components.commonuser.CommonUserBean;
import com.cyvolia.xnpa.services.connection.ap.APConnectHelper;
import com.cyvolia.xnpa.services.interaction.ap.send.APSendControl;
import com.cyvolia.xnpa.supports.ThreadUtil;

import java.util.Timer;
import java.util.TimerTask;

public class WebConnectWifHelpActivity extends RootActivity implements
		View.OnClickListener {

	private Button back_button;
	private Button mAP_test_button;
	private Button mConfiger_net_button;
	private TextView mWeb_wifi_connect_ssid;
	private String ssid_str;
	private Timer timer;
	private TimerTask task;
	/**
	 * Set true on a connect success and false once connect retries are exhausted.
	 */
	private boolean isConnect = false;
	private String device_type;
	/**
	 * Starts at 1 and is shared by the connect-retry loop and the clock-resend loop; a connect
	 * success, an exhausted retry loop and a clock reply all reset it to 1.
	 */
	private int reConnectCount = 1;
	/**
	 * Chooses the screen opened when the clock reply arrives: ApMainActivity when true, the Wi-Fi
	 * list when false.
	 */
	private boolean isApTest;

	private CommonUserBean mUserBean;
	/**
	 * Replaced by each loadingShow call; hidden on a clock reply or when retries give up.
	 */
	private MyLoading myLoading;

	private Timer setTimeTimer;
	private TimerTask setTimeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_connect_wifi_help_activity);
		back_button = (Button) findViewById(R.id.default_title_bar_cancel);
		mAP_test_button = (Button) findViewById(R.id.ap_test_button);
		mConfiger_net_button = (Button) findViewById(R.id.configer_net_button);
		mWeb_wifi_connect_ssid = (TextView) findViewById(R.id.web_wifi_connect_ssid);
		back_button.setOnClickListener(this);
		mAP_test_button.setOnClickListener(this);
		mConfiger_net_button.setOnClickListener(this);

		Intent intent = getIntent();
		// The clickable SSID label is only built when the "devicetype" extra is present.
		if (intent.hasExtra("devicetype")) {

			ssid_str = intent.getStringExtra("ssid");
			SpannableString s = null;

			try {
				s = new SpannableString("打开手机WiFi，并连接至" + ssid_str);
				int l = s.length();// 为SpannableString添加点击事件

				// Offset 13 is the length of the fixed prefix, so all three spans cover just the
				// SSID; for SSID "GW01", l is 17 and the spans run 13 to 17.
				s.setSpan(new Clickable(), 13, l,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				s.setSpan(new ForegroundColorSpan(Color.RED), 13, l,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);

				s.setSpan(new NoUnderlineSpan(), 13, l,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				// LinkMovementMethod is what delivers taps to the ClickableSpan; without it the
				// SSID would not open settings.
				mWeb_wifi_connect_ssid.setMovementMethod(LinkMovementMethod
						.getInstance());
				mWeb_wifi_connect_ssid.setHighlightColor(Color.TRANSPARENT);
				// 设置高亮样式为透明
			} catch (Exception e) {
				Log.e("异常", e.toString());
			}
			// If building the spans threw, s is still null and the label is set to null.
			mWeb_wifi_connect_ssid.setText(s);

		}

		if (intent.hasExtra("devicetype")) {
			device_type = intent.getStringExtra("devicetype");
		}
		if (intent.hasExtra("webIntentUserBean")) {
			mUserBean = (CommonUserBean) intent
					.getSerializableExtra("webIntentUserBean");
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.default_title_bar_cancel:
			try {
				// exitAP is sent only while the static connect flag is set; finish sits in finally
				// so the screen closes even if exitAP throws.
				if (APConnectHelper.isConnect) {
					APSendControl.exitAP();
				}
			} catch (Exception e) {
				Log.e("异常", e.toString());
			} finally {
				finish();
			}
			break;
		case R.id.ap_test_button:
			isApTest = true;
			// The test button matches with checkConnectWifi, while the config button uses getSSID,
			// which also checks for the surrounding quotes.
			if (checkConnectWifi()) {

				// 连接网关主机的热点
				APConnectHelper.getInstance().connect(this);
				loadingShow();
			} else {
				warnAleart();
			}

			break;

		case R.id.configer_net_button:
			isApTest = false;
			if (getSSID()) {
				// 连接网关主机的热点
				APConnectHelper.getInstance().connect(this);
				loadingShow();
			} else {
				warnAleart();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 显示提示框
	 */
	private void warnAleart() {
		// The confirm button connects anyway without an SSID match; the other button opens system
		// Wi-Fi settings.
		final MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle(R.string.common_tip)
				.setMessage(R.string.web_ap_wifi_warning_tip)
				.setPositiveButton(R.string.common_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								APConnectHelper.getInstance().connect(
										WebConnectWifHelpActivity.this);
								loadingShow();

							}
						})
				.setNegativeButton(R.string.common_togo,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startActivity(new Intent(
										Settings.ACTION_WIFI_SETTINGS));
							}
						});
		// 显示
		builder.create().show();
	}

	@Override
	public void handleReceiveMessage(Intent intent) {
		super.handleReceiveMessage(intent);

		// A result code of 0 means success, and a missing code also defaults to 0.
		if (intent.hasExtra("apConnectResult")) {
			intent.getStringExtra("apConnectResult");
			int result = intent.getIntExtra("apConnectResultCode", 0);
			if (result == 0) {
				// Sends the first clock-set command; resendTime then repeats it until a
				// clockSettingResponse arrives.
				APSendControl.setTime();
				resendTime();
				reConnectCount = 1;
				isConnect = true;
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				if (task != null) {
					task.cancel();
					task = null;
				}
			} else {
				// The retry task increments the count after each attempt, so this branch is
				// reached once five retries have raised it from 1 to 6 and another failure comes
				// in.
				if (reConnectCount > 5) {

					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (task != null) {
						task.cancel();
						task = null;
					}

					isConnect = false;
					reConnectCount = 1;
					Toast.makeText(this, "与网关连接失败，请查看是否已经连接网关WiFi",
							Toast.LENGTH_LONG).show();
					if (myLoading != null) {
						myLoading.hide();
					}

				} else {// 處理嘗試發送
					// The timer and task are created only once, so further failures while retries
					// run do not add a second schedule.
					if (timer == null) {
						timer = new Timer();
					}
					if (task == null) {
						task = new TimerTask() {
							public void run() {
								APConnectHelper.getInstance().connect(
										WebConnectWifHelpActivity.this);
								reConnectCount++;
							}
						};
						// First retry after 1 s, then every 3 s, on the Timer's own thread.
						timer.schedule(task, 1000, 3000);
					}
				}

			}

		} else if (intent.hasExtra("apSendError")) {
			Toast.makeText(this,
					intent.getStringExtra("apSendError"),
					Toast.LENGTH_SHORT).show();
		} else if (intent.hasExtra("clockSettingResponse")) {

			// A clock reply ends the resend loop before the next screen opens.
			if (setTimeTimer != null) {
				setTimeTimer.cancel();
				setTimeTimer = null;
			}
			if (setTimeTask != null) {
				setTimeTask.cancel();
				setTimeTask = null;
			}

			reConnectCount = 1;

			final Intent intent1 = new Intent(this, ApMainActivity.class);
			final Intent wifi_select_intent = new Intent(this,
					WebWifiListActivity.class);

			// Posted to the UI thread because it hides the dialog and starts activities.
			ThreadUtil.postOnUI(new Runnable() {
				public void run() {

					myLoading.hide();

					if (isApTest) {
						startActivity(intent1);
					} else {
						wifi_select_intent.putExtra("webIntentUserBean",
								mUserBean);
						wifi_select_intent.putExtra("devicetype", device_type);
						wifi_select_intent.putExtra("devicegid", ssid_str);
						startActivity(wifi_select_intent);
					}

				}
			});
		} else if (intent.hasExtra("apLogout")) {
			// On a gateway logout the connection is dropped and the static flag is cleared, so the
			// back button no longer sends exitAP.
			APConnectHelper.getInstance().disConnect();
			APConnectHelper.isConnect = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops both loops while the screen is in the background; they restart only through a new
		// button press or result.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
        if (setTimeTimer != null) {
            setTimeTimer.cancel();
            setTimeTimer = null;
        }
        if (setTimeTask != null) {
            setTimeTask.cancel();
            setTimeTask = null;
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}

        if (setTimeTimer != null) {
            setTimeTimer.cancel();
            setTimeTimer = null;
        }
        if (setTimeTask != null) {
            setTimeTask.cancel();
            setTimeTask = null;
        }
	}

	/**
	 * getSSID returns the name wrapped in quotes, so the first and last characters are cut before
	 * comparing with ssid_str.
	 */
	private boolean checkConnectWifi() {
		// 获取当前连接入的wifi
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifi.getConnectionInfo();
		// 获取当前连接接入的wifi,获取到的包含了前后多余的引号
		String ssid = wifiInfo.getSSID().toString();

		String correctSsid = ssid.substring(1, ssid.length() - 1);
		if (correctSsid.equals(ssid_str)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns false if the manager or connection info is missing, or if the SSID is not a quoted
	 * name longer than two characters.
	 */
	public boolean getSSID() {
		WifiManager wm = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		if (wm != null) {
			WifiInfo winfo = wm.getConnectionInfo();
			if (winfo != null) {
				String s = winfo.getSSID();
				if (s.length() > 2 && s.charAt(0) == '"'
						&& s.charAt(s.length() - 1) == '"') {
					s = s.substring(1, s.length() - 1);
					if (ssid_str.equals(s)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Tapping the highlighted SSID opens the system Wi-Fi settings.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {

		public void onClick(View v) {
			startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		}
	}

	/**
	 * Keeps the SSID red and turns off the underline the link styling would otherwise draw.
	 */
	public class NoUnderlineSpan extends UnderlineSpan {

		@Override
		public void updateDrawState(TextPaint tp) {

			tp.setColor(Color.RED);

			tp.setUnderlineText(false);

		}

	}

	/**
	 * 显示进度条对话框
	 */
	private void loadingShow() {
		myLoading = MyLoading.show(this, false, -1);
	}

	// 重发设置时间
	private void resendTime() {

		// Called once on connect success and then from its own task every 2 s. The task sends
		// setTime, calls back here, then increments the count. After five runs the count is 6, so
		// the sixth run's call here cancels the loop and shows the toast.
		if (reConnectCount > 5) {// 提示重新发送机制
			reConnectCount = 1;

			if (setTimeTimer != null) {
				setTimeTimer.cancel();
				setTimeTimer = null;
			}
			if (setTimeTask != null) {
				setTimeTask.cancel();
				setTimeTask = null;
			}

			// Posted to the UI thread because this branch can run on the timer thread.
			ThreadUtil.postOnUI(new Runnable() {
				public void run() {
					if (myLoading != null) {
						myLoading.hide();
					}
					Toast.makeText(WebConnectWifHelpActivity.this,
							"发送数据未获主机相应，请给主机从新上电再试!",
							Toast.LENGTH_SHORT).show();
				}
			});

		} else {// 處理嘗試發送
			if (setTimeTimer == null) {
				setTimeTimer = new Timer();
			}
			if (setTimeTask == null) {
				setTimeTask = new TimerTask() {
					public void run() {
						APSendControl.setTime();
						resendTime();
						reConnectCount++;
					}
				};
				// First resend after 1 s, then every 2 s, until a clock reply, the give-up branch,
				// or onPause or onDestroy cancels it.
				setTimeTimer.schedule(setTimeTask, 1000, 2000);
			}
		}

	}

}
