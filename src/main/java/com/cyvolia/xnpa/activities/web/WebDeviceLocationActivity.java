/*
 * Shows one device on an AMap map with a status-specific marker, plus a card giving its address
 * and alarm time. All data comes from intent extras: the gateway bean, which the address, marker
 * and card code read directly, the user bean, a share flag and a push flag. When opened from a
 * push, a looping alarm sound plays, paused and resumed with the screen and released on destroy.
 * Tapping the card or the marker opens WebGateDeviceNBItemActivity, and the back button returns
 * the share flag as the result. MapView lifecycle calls are forwarded from the activity's own
 * callbacks.
 */
package com.cyvolia.xnpa.activities.web;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.commongate.CommonGateBean;
import com.cyvolia.xnpa.components.commonuser.CommonUserBean;
import com.cyvolia.xnpa.components.percent.PercentRelativeLayout;

public class WebDeviceLocationActivity extends RootActivity implements
		View.OnClickListener, AMap.OnMarkerClickListener {
	private MapView mapView;
	private AMap aMap;
	private UiSettings mUiSeting;
	private Button back_btn;
	private PercentRelativeLayout cardInforZone;
	private TextView address_text_view;
	private TextView info_text_view;
	private CommonUserBean mUserBean;
	/**
	 * Only passed back to the caller on back; nothing on this screen changes it.
	 */
	private boolean isShare = false;
	/**
	 * When true, the alarm sound starts as soon as the screen is created.
	 */
	private boolean is_push = false;

	private MediaPlayer mMediaPlayer;// 音效播放对象
	private AudioManager mAudioManager;// 音频管理对象

	public static final String GATEWAY_INFO_CONTENT = "gateway_info_content";
	public static final String DEVICE_IS_SHARE = "device_is_share";
	private CommonGateBean mGateBean;
	public static final String IS_PUSH = "is_push";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_device_location_activity_layout);
		back_btn = (Button) findViewById(R.id.default_title_bar_cancel);
		back_btn.setOnClickListener(this);
		mapView = (MapView) findViewById(R.id.map_view);
		// MapView must get onCreate with the saved state, just as it gets onResume, onPause and
		// onDestroy below.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		cardInforZone = (PercentRelativeLayout) findViewById(R.id.info_card_zone);
		address_text_view = (TextView) findViewById(R.id.address_text_view);
		info_text_view = (TextView) findViewById(R.id.info_text_view);
		cardInforZone.setOnClickListener(this);
		Intent intent = getIntent();
		if (intent.hasExtra(GATEWAY_INFO_CONTENT)) {
			mGateBean = (CommonGateBean) intent
					.getSerializableExtra(GATEWAY_INFO_CONTENT);
		}
		if (intent.hasExtra("webIntentUserBean")) {
			mUserBean = (CommonUserBean) intent
					.getSerializableExtra("webIntentUserBean");
		}
		if (intent.hasExtra(DEVICE_IS_SHARE)) {
			isShare = intent.getBooleanExtra(DEVICE_IS_SHARE, false);
		}
		if (intent.hasExtra(IS_PUSH)) {
			is_push = intent.getBooleanExtra(IS_PUSH, false);
		}

		init();

		StringBuffer addBuff = null;
		// When the address holds a line break, the first two parts are swapped with nothing
		// between them: "A\nB" shows as "BA". Splitting with -1 keeps trailing empty parts, so
		// index 1 exists even for "A\n".
		if (mGateBean.addressStr.contains("\n")) {
			String[] addressSplit = mGateBean.addressStr.split("\n", -1);
			addBuff = new StringBuffer();
			addBuff.append(addressSplit[1]);
			addBuff.append(addressSplit[0]);
		} else {
			addBuff = new StringBuffer();
			addBuff.append(mGateBean.addressStr);
		}
		address_text_view.setText(addBuff);
		StringBuffer infoBuff = new StringBuffer();
		infoBuff.append("器件名称：NB烟感探测器");
		// The time line is added only when appendTime is set.
		if (mGateBean.appendTime != null) {
			String fireAlarmTime = "发生时间：" + mGateBean.appendTime;
			infoBuff.append("\n" + fireAlarmTime);
		}
		info_text_view.setText(infoBuff);
		if (is_push) {
			playWarning();
		}
	}

	// 喇叭默认播放警报音
	private void playWarning() {
		mAudioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
		// Loops until onPause pauses it; onResume restarts it, and onDestroy releases it.
		mMediaPlayer = MediaPlayer.create(this, R.raw.fire);
		mMediaPlayer.setLooping(true);// 循环播放
		mMediaPlayer.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// The null check keeps the lifecycle calls from touching the player when the screen was
		// not opened from a push.
		if (mMediaPlayer != null)
			mMediaPlayer.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		if (mMediaPlayer != null)
			mMediaPlayer.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
			mMediaPlayer.release();// 释放资源
		}
	}

	private void init() {
		// Zoom limits, the marker listener and gesture settings are applied only on the first
		// call, but a marker is added on every call.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setMaxZoomLevel(20); // 设置地图缩放的最大级数
			aMap.setMinZoomLevel(13); // 设置地图缩放的最小级数

			aMap.setOnMarkerClickListener(this); // 添加Marker的标注的点击事件监听

			mUiSeting = aMap.getUiSettings(); // 初始化，能操作地图的一些属性类
			mUiSeting.setRotateGesturesEnabled(false);
			mUiSeting.setScrollGesturesEnabled(true);
			mUiSeting.setZoomGesturesEnabled(true);

		}
		addMarker();
	}

	/**
	 * 在地图上添加marker
	 */
	private void addMarker() {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.draggable(false);// 设置Marker不可拖动

		// latitude and longitude are parsed as decimal strings. A device without a point has an
		// empty latitude: it gets no marker and the camera stays where it is.
		if ("".equals(mGateBean.latitude)) {
			return;
		}
		Double latD = Double.valueOf(mGateBean.latitude);
		Double lonD = Double.valueOf(mGateBean.longitude);

		LatLng LOC = new LatLng(latD.doubleValue(), lonD.doubleValue());
		markerOptions.position(LOC);
		// The status string becomes the marker title, shown in the info window because
		// onMarkerClick returns false.
		markerOptions.title(mGateBean.deviceStatus);

		// Four fixed status strings each pick an icon; any other status keeps the default marker
		// icon.
		if ("离线".equals(mGateBean.deviceStatus)) {// 需要放PNG的位置
			markerOptions.icon(BitmapDescriptorFactory
					.fromBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.offline_location)));

		} else if ("故障".equals(mGateBean.deviceStatus)) {
			markerOptions.icon(BitmapDescriptorFactory
					.fromBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.mu_location)));

		} else if ("火警".equals(mGateBean.deviceStatus)) {
			markerOptions.icon(BitmapDescriptorFactory
					.fromBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.fire_location)));
		} else if ("正常".equals(mGateBean.deviceStatus)) {
			markerOptions.icon(BitmapDescriptorFactory
					.fromBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.normal_location)));
		}
		aMap.addMarker(markerOptions);

		// Centres the camera on the device; the zoom stays within the 13 to 20 range set in init.
		aMap.moveCamera(CameraUpdateFactory.newLatLng(LOC));// 将Marker移动到屏幕中央

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.default_title_bar_cancel:
			Intent mIntentDeviceShare = new Intent();
			// Returns the share flag to the caller with RESULT_OK.
			mIntentDeviceShare.putExtra(DEVICE_IS_SHARE, isShare);
			setResult(RESULT_OK, mIntentDeviceShare);
			finish();
			break;

		case R.id.info_card_zone:
			// The card tap opens the same detail screen as a marker tap, with is_back_home set to
			// true.
			Intent mIntent = new Intent(this, WebGateDeviceNBItemActivity.class);
			mIntent.putExtra("webIntentUserBean", mUserBean);
			mIntent.putExtra("gateway_info_content", mGateBean);
			mIntent.putExtra("is_back_home", true);
			startActivity(mIntent);
		default:
			break;
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Intent mIntent = new Intent(this, WebGateDeviceNBItemActivity.class);

		mIntent.putExtra("webIntentUserBean", mUserBean);
		mIntent.putExtra("gateway_info_content", mGateBean);
		mIntent.putExtra("is_back_home", true);
		startActivity(mIntent);
		return false;// 文字信息窗口也显示
	}

}
