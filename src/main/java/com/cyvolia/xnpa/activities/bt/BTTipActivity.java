/*
 * Gates entry to BTWelcomeActivity. A tappable span in the hint text opens the system Bluetooth
 * settings. The login button checks that an adapter exists and is enabled, then requests whichever
 * of coarse and fine location are not yet granted. The permission callback moves on only when
 * every requested permission is granted, and shows advice when a denial comes with no rationale to
 * show. The title bar's right button and a double back press leave the screen, and the back press
 * hands a quit flag to the caller.
 */
package com.cyvolia.xnpa.activities.bt;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.activities.main.MainSelectActivity;
import com.cyvolia.xnpa.components.common.CustomClickableSpan;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.common.MyToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙提示页面
 * 主要是为了给用户一个提示打开蓝牙（并不依赖于蓝牙通信，但需要蓝牙的存在）
 * 并进行定位权限的申请，这里一次性申请，简化操作流程。
 * 
 */
public class BTTipActivity extends RootActivity implements View.OnClickListener{
	/*申请模糊定位和精准定位的请求码*/
	private final int PERMISSION_REQUEST_CODE = 100;
	/*UI显示相关标签声明*/
	private Button mBTLoginBtn;
	/*权限管理相关*/
	/*是否真正需要申请的权限列表*/
	private List<String> mNeedPermissionList;
	/*需要申请的权限组。*/
	private final String[] PERMISSION_ARRAY = new String[]{
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION
	};
	/*生命周期函数*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bt_tip_activity_layout);
		/*设置状态栏颜色*/
		setStatusBarColorID(R.color.bt_model_theme_color);
		registerTitleBarID(R.id.title_bar);
		/*初始化控件等*/
		RelativeLayout titleBarView = (RelativeLayout) findViewById(R.id.title_bar);
		/*设定title_bar颜色、文字等*/
		titleBarView.setBackgroundColor(getResources().getColor(R.color.bt_model_theme_color));
		/*设定标题颜色*/
		TextView title = (TextView) titleBarView.findViewById(R.id.default_title_bar_title);
		title.setText(R.string.bt_tip_activity_title);
		title.setTextColor(getResources().getColor(R.color.bt_model_title_bar_title_color));
		Button titleBarRightBtn = (Button) titleBarView.findViewById(R.id.default_title_bar_other);
		/*右侧按钮作为退出按钮*/
		titleBarRightBtn.setTextColor(getResources().getColorStateList(R.color.bt_model_title_bar_quit));
		// The right title button is restyled as a quit button, and its click clears activities
		// back to MainSelectActivity.
		titleBarRightBtn.setText(R.string.bt_manager_activity_quit);
		titleBarRightBtn.setOnClickListener(this);
		/*关于[链接到系统的蓝牙设置界面]的有色文字提示（提供简短的说明，用户看得明白）*/
		/*
		 * 使用setMovementMethod(LinkMovementMethod.getInstance())使TextView中的链接可点击，
		 * 再用SpannableString的setSpan()在提示文字中标出可点击的区段（开始下标，结束下标）。
		 */
		TextView tipContent = (TextView) findViewById(R.id.bt_tip_content);
		tipContent.setMovementMethod(LinkMovementMethod.getInstance());
		String fullContent = getResources().getString(R.string.bt_tip_hint);
		String linkContent = getResources().getString(R.string.bt_tip_activity_connect_bt_tip);
		// The clickable span covers the first occurrence of the link string in the hint, with the
		// end exclusive. Example: a 6-character link text found at index 8 gives a span from 8 to
		// 14.
		int startIndex = fullContent.indexOf(linkContent);
		int endIndex = startIndex+linkContent.length();
		SpannableString spString = new SpannableString(fullContent);
		spString.setSpan(new CustomClickableSpan(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/*点击跳转至系统的蓝牙设置界面*/
				Intent link2SystemSetting = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
				// Checks that some activity can handle the settings action before starting it, and
				// shows a toast otherwise.
				if(getPackageManager().resolveActivity(link2SystemSetting, 0) == null) {
					MyToast.makeText(BTTipActivity.this, "系统中不存在蓝牙设置页面！", 2000).show();
					return;
				}
				startActivity(link2SystemSetting);
			}
		}), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tipContent.setText(spString);
		/*找到btlogin_btn，设置*/
		mBTLoginBtn = (Button) findViewById(R.id.btlogin_btn);
		mBTLoginBtn.setOnClickListener(this);
	}
	/*OnClickListener接口声明的方法*/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btlogin_btn:
			/*首先检验蓝牙是否可用、蓝牙是否打开*/
			BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
			// A null adapter means the device reports no Bluetooth. A disabled adapter also stops
			// here, and both cases show a dialog and stay on this screen.
			if(btAdapter == null) {
				MyDialog.quickShow(BTTipActivity.this, R.string.bt_tip_no_bluetooth_module);
				return;
			}
			if(!btAdapter.isEnabled()) {
				MyDialog.quickShow(BTTipActivity.this, R.string.bt_tip_bluetooth_not_activited);
				return;
			}
			/*申请运行时权限（系统版本小于android6.0时无法动态申请）*/
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				// Below Android 6.0 permissions are granted at install time, so the welcome page
				// opens directly.
				jumpToWelcomePage();
				return;
			}
			// The list is reused across taps and refilled each time, so it holds only the
			// permissions not granted at this moment.
			if(mNeedPermissionList == null) {
				mNeedPermissionList = new ArrayList<String>();
			}else {
				mNeedPermissionList.clear();
			}
			for (int i = 0; i < PERMISSION_ARRAY.length; i++) {
				/*遍历获取真正未被获取的权限*/
				if(ContextCompat.checkSelfPermission(BTTipActivity.this, PERMISSION_ARRAY[i]) != PackageManager.PERMISSION_GRANTED) {
					mNeedPermissionList.add(PERMISSION_ARRAY[i]);
				}
			}
			if(mNeedPermissionList.isEmpty()){
				/*所有的权限都已经被授权*/
				jumpToWelcomePage();
				return;
			}
			String[] permissions = new String[mNeedPermissionList.size()];
			mNeedPermissionList.toArray(permissions);
			// The result arrives in onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
			ActivityCompat.requestPermissions(BTTipActivity.this, permissions, PERMISSION_REQUEST_CODE);
			break;
		case R.id.default_title_bar_other:
			// Falls through into default, which only breaks.
			clearActivitiesUtil(MainSelectActivity.class);
		default:
			break;
		}
	}
	/*
	 * 权限申请的回调，（只要有一个被拒绝就不进入欢迎页面）
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case PERMISSION_REQUEST_CODE:
			boolean needToShowDialog = false;
			// Results are checked in order and checking stops at the first denial. If the system
			// would show a rationale, the method returns silently so the user can tap again.
			// Otherwise the denial is treated as permanent and an advice dialog is shown. An empty
			// result array skips the loop and reaches the jump.
			for (int i = 0; i < grantResults.length; i++) {
				int grantTemp = grantResults[i];
				String permission = permissions[i];
				if(grantTemp == PackageManager.PERMISSION_GRANTED) continue;
				if(ActivityCompat.shouldShowRequestPermissionRationale(BTTipActivity.this, permission)) {
					return;
				}else {
					/*权限被永久拒绝，申请框不会再弹出了。*/
					needToShowDialog = true;
					break;
				}
			}
			if(needToShowDialog) {
				MyDialog.Builder builder = new MyDialog.Builder(BTTipActivity.this);
				builder.setTitle(R.string.common_tip).setMessage(R.string.bt_tip_advice)
				.setPositiveButton(R.string.common_confirm, null);
				builder.create().show();
				return;
			}
			/*到达这里说明所有的权限都已经批准了。*/
			jumpToWelcomePage();
			break;
		}
	}
	/*退出App动作的二次确认时长（毫秒）*/
	private final int QUIT_APP_TIME_LIMIT = 2500;
	/*第一次退出App动作的时间标识*/
	private long mFirstQuitActionTime = 0;
	/**
	 * The first back press only records its time and shows a toast, and a second press within
	 * QUIT_APP_TIME_LIMIT finishes with a quit flag for the caller. Example: presses at 10000 and
	 * 12000 ms differ by 2000, under 2500, so the screen closes. Since the stored time starts at
	 * 0, the very first press always shows the toast.
	 */
	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		if(currentTime - mFirstQuitActionTime < QUIT_APP_TIME_LIMIT) {
			/*退到上一个页面时，回传退出App的请求*/
			Intent resultData = new Intent();
			resultData.putExtra("quitAPPRequestIntent", true);
			setResult(RESULT_OK, resultData);
			finish();
		}else {
			/*需要二次确认*/
			MyToast.makeText(BTTipActivity.this, R.string.web_welcome_quick_confirm_tip, 2000).show();
			mFirstQuitActionTime = currentTime;
		}
	}
	/*跳转至BTWelcomeActivity*/
	private void jumpToWelcomePage() {
		// This screen is not finished, so it stays on the back stack beneath the welcome screen.
		Intent intent = new Intent(BTTipActivity.this, BTWelcomeActivity.class);
		startActivity(intent);
	}
}
