/*
 * Pages through stored history records twelve at a time. Each request goes out through
 * TaskControl.doCheckHistoryRecord with a start number and a count. The replies come back one
 * record per broadcast into handleReceiveMessage, which appends them to the list on the UI thread.
 * Four pull gestures choose the start number: a short pull down steps back a page, a short pull up
 * steps forward, a long pull down jumps to record 1 and a long pull up jumps to the last page
 * known so far. Each gesture sets mShouldReflashDataList, so the first reply of the new page
 * clears the old rows and fixes mShownRecordNumber.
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
import com.cyvolia.xnpa.components.btrecord.BTRecordAdapter;
import com.cyvolia.xnpa.components.btrecord.BTRecordBean;
import com.cyvolia.xnpa.components.common.MyToast;
import com.cyvolia.xnpa.components.common.PageNaviBean;
import com.cyvolia.xnpa.components.pullableviews.PullToRefreshLayout;
import com.cyvolia.xnpa.components.pullableviews.PullableListView;
import com.cyvolia.xnpa.services.taskservice.TaskControl;
import com.cyvolia.xnpa.supports.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录查询界面
 *
 */
public class BTRecordQueryingActivity extends RootActivity implements View.OnClickListener,
        PullToRefreshLayout.OnRefreshListener, PullToRefreshLayout.OnLongRefreshListener {
    private Button               mCancelBtn;          //取消按钮

    private PullToRefreshLayout  mPullToRefreshLayout;// 下拉刷新控件
    private PullableListView     mDataListView;       //数据列表

    private TextView             mCurrentPageView;    //当前页
    private TextView             mTotalPageView;      //总页数

    private List<BTRecordBean>   mDataSourceList;     //数据源
    /**
     * Created on the first reply and bound to mDataSourceList itself, so rows added to that list
     * appear after notifyDataSetChanged.
     */
    private BTRecordAdapter      mDataAdapter;

    private int                  mHistoryRecordNumber = 1; // 要查询的历史纪录开始的编号
    /** Record number of the first row currently shown in the list */
    private int                  mShownRecordNumber   = 1;
    /**
     * Page size, used both as the count sent with every request and in all the page arithmetic
     * below.
     */
    private final int            HISTORY_READ_COUNT   = 12;
    /**
     * Set by each gesture that requests a new page and cleared by the first reply that follows it,
     * which is when the old rows are dropped.
     */
    private boolean              mShouldReflashDataList;
    /**
     * Holds running totals; mTotalRecordCount only grows, as the highest record position received
     * so far.
     */
    private PageNaviBean         mNaviBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bt_record_querying_activity_layout);
        setStatusBarColorID(R.color.bt_model_theme_color);
        registerTitleBarID(R.id.title_bar);

        // Both are created before the first request because its replies append to them; that
        // request leaves mShouldReflashDataList false since the list is still empty.
        mDataSourceList = new ArrayList<BTRecordBean>();
        mNaviBean = new PageNaviBean();
        initTitle();
        initDataZone();
        // 发送查询历史记录请求
        TaskControl.doCheckHistoryRecord(this, mHistoryRecordNumber, HISTORY_READ_COUNT);
    }

    private void initTitle() {
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.bt_model_theme_color));
        TextView titleTV = (TextView) titleBar.findViewById(R.id.default_title_bar_title);
        titleTV.setText(R.string.bt_record_querying_activity_title);
        titleTV.setTextColor(getResources().getColor(R.color.bt_model_title_bar_title_color));
        mCancelBtn = (Button) titleBar.findViewById(R.id.default_title_bar_cancel);
        mCancelBtn.setOnClickListener(this);
    }

    /**
     * Registers for both short and long pull callbacks; each handler below posts refreshFinish or
     * loadmoreFinish right after sending its request, so the indicator closes without waiting for
     * replies.
     */
    private void initDataZone() {
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.bt_record_querying_list_zone);
        mPullToRefreshLayout.setCustomRefreshTip(getString(R.string.bt_querying_long_drag_refresh));
        mPullToRefreshLayout.setCustomLoadingTip(getString(R.string.bt_querying_long_drag_reloading));
        mPullToRefreshLayout.setOnRefreshListener(this);
        mPullToRefreshLayout.setOnLongRefreshListener(this);
        mDataListView = (PullableListView) findViewById(R.id.bt_record_querying_list);

        mCurrentPageView = (TextView) findViewById(R.id.page_navi_current_page);
        mTotalPageView = (TextView) findViewById(R.id.page_navi_total_page);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.default_title_bar_cancel:
            finish();
            break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Steps back one page from the first row shown, e.g. shown 25 gives 13; from shown 1 the
        // result is -11 and the first-page tip appears instead.
        int currentHistoryRecordNumber = mShownRecordNumber - HISTORY_READ_COUNT;
        if (currentHistoryRecordNumber <= 0) {
            MyToast.makeText(this, R.string.bt_querying_first_tip, 2000).show();
            ThreadUtil.postOnUI(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshLayout.refreshFinish(0);
                }
            });
            return;
        }
        mHistoryRecordNumber = currentHistoryRecordNumber;
        mShouldReflashDataList = true;
        // 查询历史记录
        TaskControl.doCheckHistoryRecord(this, mHistoryRecordNumber, HISTORY_READ_COUNT);
        ThreadUtil.postOnUI(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshLayout.refreshFinish(0);
            }
        });

    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Before any reply the adapter is null and counts as 0 rows; a page shorter than twelve
        // rows is taken as the end of the records, so nothing is requested.
        int currentSize = mDataAdapter == null ? 0 : mDataAdapter.getCount();
        if (currentSize < HISTORY_READ_COUNT) {
            MyToast.makeText(this, R.string.bt_querying_last_tip, 2000).show();
            ThreadUtil.postOnUI(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshLayout.loadmoreFinish(0);
                }
            });
            return;
        }
        // Advances from the shown page by the number of records actually shown, so the next start
        // follows straight on from the last shown record.
        mHistoryRecordNumber = mShownRecordNumber + mDataSourceList.size();
        // For example, with 13 shown and 12 rows the next request starts at 25.
        mShouldReflashDataList = true;
        TaskControl.doCheckHistoryRecord(this, mHistoryRecordNumber, HISTORY_READ_COUNT);
        ThreadUtil.postOnUI(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshLayout.loadmoreFinish(0);
            }
        });

    }

    @Override
    public void onLongRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Measured from the last requested start rather than the shown one: a start of 13 or more
        // reloads from record 1, while a lower start shows the first-page tip.
        int currentHistoryRecordNumber = mHistoryRecordNumber - HISTORY_READ_COUNT;
        if (currentHistoryRecordNumber <= 0) {
            MyToast.makeText(this, R.string.bt_querying_first_tip, 2000).show();
            ThreadUtil.postOnUI(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshLayout.refreshFinish(0);
                }
            });
            return;
        }
        mHistoryRecordNumber = 1;
        mShouldReflashDataList = true;
        // 查询历史记录
        TaskControl.doCheckHistoryRecord(this, mHistoryRecordNumber, HISTORY_READ_COUNT);
        ThreadUtil.postOnUI(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshLayout.refreshFinish(0);
            }
        });
    }

    @Override
    public void onLongLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        int currentSize = mDataAdapter == null ? 0 : mDataAdapter.getCount();
        if (currentSize < HISTORY_READ_COUNT) {
            MyToast.makeText(this, R.string.bt_querying_last_tip, 2000).show();
            ThreadUtil.postOnUI(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshLayout.loadmoreFinish(0);
                }
            });
            return;
        }
        int count = mNaviBean.mTotalRecordCount;
        int number = HISTORY_READ_COUNT;
        // Start of the last page of the known total: 30 records gives 2*12+1 = 25, while 24, an
        // exact multiple, drops one page and gives 13. The total only counts records received so
        // far, so this is the last page reached so far.
        mHistoryRecordNumber = (count / number + (mNaviBean.mTotalRecordCount % number == 0 ? -1 : 0)) * number + 1;
        mShouldReflashDataList = true;
        TaskControl.doCheckHistoryRecord(this, mHistoryRecordNumber, HISTORY_READ_COUNT);
        ThreadUtil.postOnUI(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshLayout.loadmoreFinish(0);
            }
        });

    }

    @Override
    public void handleReceiveMessage(Intent intent) {
        super.handleReceiveMessage(intent);
        // Only broadcasts with a true historyQueryingResponse flag are handled, and each carries a
        // single record in checkHistoryBean.
        if (intent.hasExtra("historyQueryingResponse")
            && intent.getBooleanExtra("historyQueryingResponse", false)) {
            final BTRecordBean bean = (BTRecordBean) intent
                    .getSerializableExtra("checkHistoryBean");

            ThreadUtil.postOnUI(new Runnable() {

                @Override
                public void run() {

                    // 先清空数据
                    if (mShouldReflashDataList) {
                        // First reply after a new request: the old rows go, and the requested
                        // start becomes the shown start that later gestures step from.
                        mDataSourceList.clear();
                        mShownRecordNumber = mHistoryRecordNumber;
                        mShouldReflashDataList = false;
                    }
                    mDataSourceList.add(bean);
                    if (mDataAdapter == null) {
                        mDataAdapter = new BTRecordAdapter(BTRecordQueryingActivity.this, mDataSourceList);
                        mDataListView.setAdapter(mDataAdapter);
                    }
                    mDataAdapter.notifyDataSetChanged();

                    // Position of the last row received, e.g. start 13 with 5 rows gives 17; the
                    // total keeps the larger of this and the previous total.
                    int checkedRecord = mHistoryRecordNumber - 1 + mDataSourceList.size();
                    int totalRecord = Math.max(mNaviBean.mTotalRecordCount, checkedRecord);
                    mNaviBean.mCheckedRecordCount = checkedRecord;
                    mNaviBean.mTotalRecordCount = totalRecord;
                    // With 17 checked the current page is 17/12 = 1, and a total of 17 gives 1 + 1
                    // = 2 pages because the remainder adds a partial page.
                    mNaviBean.mCurrentPageNumber = mNaviBean.mCheckedRecordCount / HISTORY_READ_COUNT;
                    mNaviBean.mTotalPageCount = mNaviBean.mTotalRecordCount / HISTORY_READ_COUNT + (mNaviBean.mTotalRecordCount % HISTORY_READ_COUNT == 0 ? 0 : 1);

                    // 显示首条和末条记录的编号
                    int curNum = 0;
                    int totalNum = 0;
                    // A recordID that is not a number is swallowed, and the label for a value not
                    // parsed stays 0; both stay 0 on an empty list.
                    try {
                        if (mDataSourceList.size() > 0) {
                            curNum = Integer.parseInt(mDataSourceList.get(0).recordID);
                            totalNum = Integer.parseInt(mDataSourceList.get(mDataSourceList.size() - 1).recordID);
                        }
                    } catch (Exception e) {
                    }
                    mCurrentPageView.setText(String.valueOf(curNum));
                    mTotalPageView.setText(String.valueOf(totalNum));

                }
            });
        }
    }

}
