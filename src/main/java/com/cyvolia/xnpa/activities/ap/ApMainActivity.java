/*
 * Lists the wireless devices known to the AP host and lets the user delete one. Opening the screen
 * or pulling down sends a listing request; its reply gives a count and an id array, and detail
 * requests then go out one at a time. Each detail reply adds a row and asks for the next id, until
 * the count is reached. The index device_infor_num, total_count and the refresh flag
 * isRefres_action are shared across these replies, so only one chain should run at a time. A long
 * press remembers the row, and the later removal reply deletes that row.
 */
package com.cyvolia.xnpa.activities.ap;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.apmain.ApMainAdapter;
import com.cyvolia.xnpa.components.apmain.DeviceInforBean;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.common.MyLoading;
import com.cyvolia.xnpa.components.pullableviews.PullToRefreshLayout;
import com.cyvolia.xnpa.components.pullableviews.PullableListView;
import com.cyvolia.xnpa.services.interaction.ap.send.APSendControl;
import com.cyvolia.xnpa.supports.ThreadUtil;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class ApMainActivity extends RootActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, PullToRefreshLayout.OnRefreshListener {

	// 下部上拉刷新
	private PullToRefreshLayout mPullToRefreshLayout;
	// listview
	private PullableListView mPullable_list_view;
	// list里面模型数据
	private LinkedList<DeviceInforBean> mData = null;
	// adapter
	private ApMainAdapter mAdapter = null;
	// 设置按钮
	private Button set_button;
	// 器件总个数
	private int total_count;
	// 器件ID
	private int device_id_arr[];
	// 获取器件信息个数
	private int device_infor_num = 0;
	// loading
	private MyLoading myLoading;
	// 删除item index
	private int remove_item_index;
	// 是否为用户下拉刷新操作
	private boolean isRefres_action = false;
	// 定时器
	private Timer outTimeTimer;
	private TimerTask outTimeTimerTask;

	@Override
	public void handleReceiveMessage(Intent intent) {
		super.handleReceiveMessage(intent);
		// 系统减档信息应答
		if (intent.hasExtra("apWirelessDeviceResponse")) {
			// A missing count extra reads as 0, which takes the empty branch below.
			total_count = intent.getIntExtra("apWirelessDeviceCount", 0);
			device_id_arr = intent.getIntArrayExtra("apWirelessDeviceByteArr");
			// The index is reset before the chain starts, so each new listing begins again at the
			// first id.
			device_infor_num = 0;
			// The list is cleared on every listing reply, so a count of zero empties the screen.
			mData.clear();
			mAdapter.notifyDataSetChanged();
			if (total_count > 0) {
				// The post-increment sends id[0] and leaves the index at 1, so the next detail
				// reply asks for id[1].
				getDeviceInfo(device_id_arr[device_infor_num++]);
			} else {
				if (myLoading != null && myLoading.isShowing()) {
					myLoading.hide();
				}
				// The pull view is finished only for a user refresh; the first load from onCreate
				// has only the loading dialog to close.
				if (isRefres_action) {
					isRefres_action = false;
					mPullToRefreshLayout.refreshFinish(0);
				}
			}
			// 器件信息应答
		} else if (intent.hasExtra("deviceSettingResponse")) {
			final DeviceInforBean serializableExtra = (DeviceInforBean) intent.getSerializableExtra("deviceSettingResponseBean");
			try {
				if (serializableExtra != null) {
					mData.add(serializableExtra);
					mAdapter.notifyDataSetChanged();
					// With 3 devices the index goes 1, 2, 3; at 3 the chain stops.
					if (device_infor_num < total_count) {
						getDeviceInfo(device_id_arr[device_infor_num]);
						device_infor_num++;
					} else {
						// The last reply is handled through ThreadUtil.postOnUI: the refresh ends
						// with success (0), the loading dialog closes and the index goes back to
						// 0.
						ThreadUtil.postOnUI(new Runnable() {
							@Override
							public void run() {
								if (isRefres_action) {
									isRefres_action = false;
									mPullToRefreshLayout.refreshFinish(0);
								}
								if (myLoading != null && myLoading.isShowing()) {
									myLoading.hide();
								}
								mAdapter.notifyDataSetChanged();
								device_infor_num = 0;
							}
						});
					}
				} else {
					// A null bean ends the chain with a failed refresh (1) and resets the index;
					// the rows received so far stay listed.
					ThreadUtil.postOnUI(new Runnable() {
						@Override
						public void run() {
							if (isRefres_action) {
								isRefres_action = false;
								mPullToRefreshLayout.refreshFinish(1);
							}
							if (myLoading != null && myLoading.isShowing()) {
								myLoading.hide();
							}
							device_infor_num = 0;
						}
					});
				}
			} catch (Exception e) {
				// An exception here is only logged, so neither the loading dialog nor the refresh
				// flag is cleared in this path.
				Log.e("异常", e.toString());
			}
		} else if (intent.hasExtra("deviceSettingClientSet")) {
			DeviceInforBean serializableExtra = (DeviceInforBean) intent.getSerializableExtra("deviceSettingBean");
			// The row removed is the one at remove_item_index from the last long press; the bean
			// in the reply is not used to find it.
			mData.remove(remove_item_index);
			mAdapter.notifyDataSetChanged();

		} else if (intent.hasExtra("apSendError")) {
			// A send error ends only a user refresh, with failure code 1; the loading dialog is
			// left as it is.
			Log.e("socket","连接异常");
			if (isRefres_action) {
				isRefres_action = false;
				mPullToRefreshLayout.refreshFinish(1);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ap_main_activity_layout);
		set_button = (Button) findViewById(R.id.ap_setting);
		mPullable_list_view = (PullableListView) findViewById(R.id.device_list_view);
		mPullToRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		mPullToRefreshLayout.setOnRefreshListener(this);
		set_button.setOnClickListener(this);
		mData = new LinkedList<>();
		mAdapter = new ApMainAdapter(mData, this);
		mPullable_list_view.setAdapter(mAdapter);
		mPullable_list_view.setOnItemLongClickListener(this);
		getDevice();
	}

	/**
	 * 获取器件控制
	 */
	public void getDevice() {
		// The loading dialog is shown before the request and is hidden either when the detail
		// chain ends or when the listing count is zero.
		myLoading = MyLoading.show(this, false, 5000);
		APSendControl.doGetWirelessMachine();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ap_setting:
				startActivity(new Intent(this, ApSetActivity.class));
				break;
		}
	}

	/**
	 * 获取器件信息
	 */
	private void getDeviceInfo(int deviceId) {
		// The request only goes out; the answer comes back as a deviceSettingResponse intent in
		// handleReceiveMessage.
		APSendControl.doDeviceSettingCheckParams(deviceId);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// The position is saved for the removal reply, which carries no row index of its own.
		remove_item_index = position;
		//弹出alertDialog
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle("提示").setMessage("确定要删除该器件？").setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The address code string is parsed as an int, so a non-numeric code throws
				// NumberFormatException inside the dialog callback.
				APSendControl.doDeviceSetting(Integer.parseInt(mData.get(position).getmDevice_address_code()), 00, 0, 0, "");
			}
		}).setNegativeButton(R.string.common_cancel, null);
		builder.create().show();
		return true;
	}

	// 超时计时器
	private void outTimeStart(final boolean isRefres) {
		// The timer and task are created lazily. Because the task field stays set, only the first
		// call schedules anything: it runs at once and then every 3000 ms, ending a user refresh
		// with failure code 1.
		if (outTimeTimer == null) {
			outTimeTimer = new Timer();
		}
		if (outTimeTimerTask == null) {
			outTimeTimerTask = new TimerTask() {
				@Override
				public void run() {
					if (isRefres) {
						isRefres_action = false;
						mPullToRefreshLayout.refreshFinish(1);
					}
				}
			};
			outTimeTimer.schedule(outTimeTimerTask, 0, 3000);
		}
	}

	/**
	 * 刷新处理
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Setting the flag makes whichever reply ends the chain also finish the pull view.
		isRefres_action = true;
		APSendControl.doGetWirelessMachine();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Load-more is finished at once with code 2; the list has no paging.
		mPullToRefreshLayout.loadmoreFinish(2);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
