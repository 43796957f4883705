/*
 * Shows the device's fire-alarm records in a pull-to-refresh list, one window of up to 12 records
 * at a time. Each window is requested through TaskControl.doCheckFireAlarmRecord with a start
 * record number. Replies arrive one record per message in handleReceiveMessage, which applies them
 * through ThreadUtil.postOnUI. The four pull gestures only choose a new start number and raise
 * mShouldReflashDataList. The first reply of the next window then clears the old rows and records
 * where the shown window begins. The page footer shows the record IDs of the first and last rows.
 */
package com.cyvolia.xnpa.activities.bt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.btfirealarm.BTFireAlarmAdapter;
import com.cyvolia.xnpa.components.btfirealarm.BTFireAlarmBean;
import com.cyvolia.xnpa.components.common.MyToast;
import com.cyvolia.xnpa.components.common.PageNaviBean;
import com.cyvolia.xnpa.components.pullableviews.PullToRefreshLayout;
import com.cyvolia.xnpa.components.pullableviews.PullableListView;
import com.cyvolia.xnpa.services.taskservice.TaskControl;
import com.cyvolia.xnpa.supports.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询火警的Activity
 *
 */
public class BTFireAlarmQueryingActivity extends RootActivity implements View.OnClickListener,
		PullToRefreshLayout.OnRefreshListener, PullToRefreshLayout.OnLongRefreshListener {
	
	/** 取消 */
	private Button mCancelBtn;
	/** 下拉刷新的控件 */
	private PullToRefreshLayout mPullToRefreshLayout;
	/** 下拉刷新的列表 */
	private PullableListView mDataListView;
	/** 当前页数（页码）的显示文本框 */
	private TextView mCurrentPageView;
	/** 总页数的显示文本框 */
	private TextView mTotalPageView;
	
	/** 数据适配器 */
	private BTFireAlarmAdapter mDataAdapter;
	/** 数据源列表 */
	private List<BTFireAlarmBean> mDataSourceList;
	/** 页码信息 */
	private PageNaviBean mNaviBean;
	/** 是否需要清空数据源列表再重新刷新列表 */
	private boolean mShouldReflashDataList;
	
	/** 要查询第几条火警 */
	private int mFireAlarmRecordNumber = 1;
	/** Record number of the first row currently shown in the list */
	private int mShownRecordNumber = 1;
	/** 一次性查询多少条火警 */
	private final int FIRE_ALARM_READ_COUNT = 12;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bt_fire_alarm_querying_activity_layout);
		
		// #################################################
		// ############设置状态栏颜色ID（放在setContentView后面）
		// #################################################
		setStatusBarColorID(R.color.bt_model_theme_color);
		
		// ########设置此界面需要用到的标题条布局（放在setContentView后面）######
		registerTitleBarID(R.id.title_bar);
		
		// The list and page bean are created before the first query is sent, so replies to it find
		// them; the adapter itself is only made when the first reply is applied.
		mDataSourceList = new ArrayList<BTFireAlarmBean>();
		mNaviBean = new PageNaviBean();
		
		// #################################################
		// ##################初始化标题条布局#################
		// #################################################
		RelativeLayout titleBar = (RelativeLayout) this.findViewById(R.id.title_bar);
		// 设置标题条背景色
		titleBar.setBackgroundColor(getResources().getColor(R.color.bt_model_theme_color));
		
		// 1.标题
		TextView title = (TextView) titleBar.findViewById(R.id.default_title_bar_title);
		title.setText(R.string.bt_fire_alarm_querying_activity_title);
		title.setTextColor(getResources().getColor(R.color.bt_model_title_bar_title_color));
		
		// 2.关闭按钮
		mCancelBtn = (Button) titleBar.findViewById(R.id.default_title_bar_cancel);
		mCancelBtn.setOnClickListener(this);
		
		// #################################################
		// ################ 初始化下拉列表 ################
		// #################################################
		mPullToRefreshLayout = (PullToRefreshLayout) this.findViewById(R.id.bt_fire_alarm_querying_list_zone);
		// 定制化自定义的刷新和加载提示文字
		mPullToRefreshLayout.setCustomRefreshTip(this.getString(R.string.bt_querying_long_drag_refresh));
		mPullToRefreshLayout.setCustomLoadingTip(this.getString(R.string.bt_querying_long_drag_reloading));
		// 设置普通下拉刷新的回调
		mPullToRefreshLayout.setOnRefreshListener(this);
		// 设置长按下拉刷新的回调
		mPullToRefreshLayout.setOnLongRefreshListener(this);
		
		mDataListView = (PullableListView) this.findViewById(R.id.bt_fire_alarm_querying_list);
		
		// 获取页数显示的控件
		mCurrentPageView = (TextView) this.findViewById(R.id.page_navi_current_page);
		// The first query below asks for records 1 to 12 while mShouldReflashDataList is still
		// false, so its replies append to the empty list and mShownRecordNumber keeps its initial
		// 1.
		mTotalPageView = (TextView) this.findViewById(R.id.page_navi_total_page);
		
		// 发送查询任务
		TaskControl.doCheckFireAlarmRecord(this, mFireAlarmRecordNumber, FIRE_ALARM_READ_COUNT);
	}
	
	/**
	 * The title bar's cancel button closes the screen; any other view ID is ignored.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.default_title_bar_cancel:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * The base handler runs for every intent; only intents whose FireAlarmQueryingResponse extra
	 * is true are used here, and each carries a single BTFireAlarmBean.
	 */
	@Override
	public void handleReceiveMessage(Intent intent) {
		super.handleReceiveMessage(intent);
		
		if (intent.hasExtra("FireAlarmQueryingResponse") && intent.getBooleanExtra("FireAlarmQueryingResponse", false) == true) {
			int fireAlarmNumber = intent.getIntExtra("checkFireAlarmNumber", -1);
			int fireAlarmCount = intent.getIntExtra("checkFireAlarmReadCount", -1);
			final BTFireAlarmBean bean = (BTFireAlarmBean) intent.getSerializableExtra("checkFireAlarmBean");
			
			// All list and view changes happen in the posted Runnable, so the bean is captured as
			// final and the shared fields are read when the Runnable runs, not when the intent
			// arrived.
			ThreadUtil.postOnUI(new Runnable() {
				@Override
				public void run() {
					// First reply after a gesture: drop the previous window and record its
					// requested start as the shown start. Later replies of the same window just
					// append.
					if (mShouldReflashDataList == true) {
						mDataSourceList.clear();
						mShownRecordNumber = mFireAlarmRecordNumber;
						mShouldReflashDataList = false;
					}
					mDataSourceList.add(bean);
					
					if (mDataAdapter == null) {
						mDataAdapter = new BTFireAlarmAdapter(BTFireAlarmQueryingActivity.this, mDataSourceList);
						mDataListView.setAdapter(mDataAdapter);
					} 
					mDataAdapter.notifyDataSetChanged();
					
					// checked is the highest record number received so far in this window. Start
					// 13 with 5 rows gives 13 - 1 + 5 = 17.
					int checked = mFireAlarmRecordNumber - 1 + mDataSourceList.size();
					// total never shrinks, because it keeps the largest checked value seen; it
					// counts records reached so far, not records on the device.
					int total = Math.max(mNaviBean.mTotalRecordCount, checked);
					
					mNaviBean.mCheckedRecordCount = checked;
					mNaviBean.mTotalRecordCount = total;
					
					// Integer page maths: checked 17 gives current page 17 / 12 = 1, and total 17
					// gives 17 / 12 + 1 = 2 pages (ceiling division). These page numbers are
					// stored but not shown; the footer below shows record IDs.
					mNaviBean.mCurrentPageNumber = mNaviBean.mCheckedRecordCount / FIRE_ALARM_READ_COUNT;
					mNaviBean.mTotalPageCount = mNaviBean.mTotalRecordCount / FIRE_ALARM_READ_COUNT + (mNaviBean.mTotalRecordCount % FIRE_ALARM_READ_COUNT == 0 ? 0 : 1);
					
					// 显示当前列表首尾两条记录的编号，解析失败则显示0
					int current = 0, total2 = 0;
					// recordID is parsed as an int. If parsing throws, any value not yet assigned
					// stays 0, so a valid first ID can still show beside a 0.
					try {
						if (mDataSourceList.size() > 0) {
							current = Integer.parseInt(mDataSourceList.get(0).recordID);
							total2 = Integer.parseInt(mDataSourceList.get(mDataSourceList.size() - 1).recordID);
						}
					} catch (Exception e) {
						
					}
					
					mCurrentPageView.setText(String.valueOf(current));
					mTotalPageView.setText(String.valueOf(total2));
				}
			});
		}
	}

	/**
	 * Steps back one window from the shown start: shown 25 asks for 13 and shown 13 asks for 1.
	 * Shown 1 gives -11, which only shows the first-page tip and closes the spinner.
	 */
	@Override
	public void onRefresh(PullToRefreshLayout layout) {
		// 刷新比较特殊……点击一次刷新，正常情况下就是读前12个记录
		int fireAlarmNumber = mShownRecordNumber - FIRE_ALARM_READ_COUNT;
		if (fireAlarmNumber <= 0) {
			MyToast.makeText(this, R.string.bt_querying_first_tip, 2000).show();
			
			ThreadUtil.postOnUI(new Runnable() {
				@Override
				public void run() {
					mPullToRefreshLayout.refreshFinish(0);
				}
			});
			return;
		}
		mFireAlarmRecordNumber = fireAlarmNumber;
		mShouldReflashDataList = true;
		
		TaskControl.doCheckFireAlarmRecord(BTFireAlarmQueryingActivity.this, mFireAlarmRecordNumber, FIRE_ALARM_READ_COUNT);
		// refreshFinish is posted right after the query is sent, so the spinner closes without
		// waiting for replies; the list changes later as they arrive.
		ThreadUtil.postOnUI(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshLayout.refreshFinish(0);
			}
		});
	}

	/**
	 * Fewer than 12 rows means the current window was short, so nothing further is read and only
	 * the last-page tip is shown. This also holds before any reply has arrived, while the adapter
	 * is null.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout layout) {
		// 加载较为简单，点击一次加载，就获取后面一页的记录
		int currentCount = mDataAdapter == null ? 0 : mDataAdapter.getCount();
		
		if (currentCount < FIRE_ALARM_READ_COUNT) {
			MyToast.makeText(this, R.string.bt_querying_last_tip, 2000).show();
			
			ThreadUtil.postOnUI(new Runnable() {
				@Override
				public void run() {
					mPullToRefreshLayout.loadmoreFinish(0);
				}
			});
			return;
		}
		// Advances from the shown window by the rows actually received. After a full window this
		// equals 12, which keeps every start on 1 + 12k.
		mFireAlarmRecordNumber = mShownRecordNumber + mDataSourceList.size();
		mShouldReflashDataList = true;
		
		TaskControl.doCheckFireAlarmRecord(BTFireAlarmQueryingActivity.this, mFireAlarmRecordNumber, FIRE_ALARM_READ_COUNT);
		ThreadUtil.postOnUI(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshLayout.loadmoreFinish(0);
			}
		});
	}

	/**
	 * Jumps straight to record 1. The guard uses the last requested start, not the shown start:
	 * start 13 gives 1 > 0 and reloads from 1, while start 1 gives -11 and only shows the
	 * first-page tip.
	 */
	@Override
	public void onLongRefresh(PullToRefreshLayout layout) {
		// 长按一次刷新立即变成第一页
		int fireAlarmNumber = mFireAlarmRecordNumber - FIRE_ALARM_READ_COUNT;
		if (fireAlarmNumber <= 0) {
			MyToast.makeText(this, R.string.bt_querying_first_tip, 2000).show();
			
			ThreadUtil.postOnUI(new Runnable() {
				@Override
				public void run() {
					mPullToRefreshLayout.refreshFinish(0);
				}
			});
			return;
		}
		
		mFireAlarmRecordNumber = 1;
		mShouldReflashDataList = true;
		
		TaskControl.doCheckFireAlarmRecord(BTFireAlarmQueryingActivity.this, mFireAlarmRecordNumber, FIRE_ALARM_READ_COUNT);
		ThreadUtil.postOnUI(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshLayout.refreshFinish(0);
			}
		});
	}

	/**
	 * Needs a full window of 12 rows, like onLoadMore, before it computes a start from the known
	 * total.
	 */
	@Override
	public void onLongLoadMore(PullToRefreshLayout layout) {
		// 长按一次加载立即变成最后一页
		int currentCount = mDataAdapter == null ? 0 : mDataAdapter.getCount();
		
		if (currentCount < FIRE_ALARM_READ_COUNT) {
			MyToast.makeText(this, R.string.bt_querying_last_tip, 2000).show();
			
			ThreadUtil.postOnUI(new Runnable() {
				@Override
				public void run() {
					mPullToRefreshLayout.loadmoreFinish(0);
				}
			});
			return;
		}
		
		// Start of the last window holding known records. Total 30 gives (2 + 0) * 12 + 1 = 25,
		// and total 24 gives (2 - 1) * 12 + 1 = 13. Since the total only grows as records are
		// received, having seen just records 1 to 12 (total 12) gives 1.
		mFireAlarmRecordNumber = (mNaviBean.mTotalRecordCount / FIRE_ALARM_READ_COUNT + (mNaviBean.mTotalRecordCount % FIRE_ALARM_READ_COUNT == 0 ? -1 : 0)) * FIRE_ALARM_READ_COUNT + 1;
		mShouldReflashDataList = true;
		
		TaskControl.doCheckFireAlarmRecord(BTFireAlarmQueryingActivity.this, mFireAlarmRecordNumber, FIRE_ALARM_READ_COUNT);
		ThreadUtil.postOnUI(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshLayout.loadmoreFinish(0);
			}
		});
	}
}
