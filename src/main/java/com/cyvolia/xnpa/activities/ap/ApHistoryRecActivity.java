/*
 * Lists history records fetched from the host four at a time, with pull-to-refresh and load-more.
 * Requests go through APSendControl.doCheckHistoryRecord with a 1-based start_rec and rec_count.
 * Each historyQueryingResponse reply adds at most one ApHistoryRecBean to mData, the list the
 * adapter was built with. onStart and onRefresh reset to the first page, and onLoadMore asks for
 * the records after those already held. The refresh and load flags let the first reply after a
 * request close the matching spinner.
 */
package com.cyvolia.xnpa.activities.ap;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.aphistorylist.ApHistoryRecAdapter;
import com.cyvolia.xnpa.components.aphistorylist.ApHistoryRecBean;
import com.cyvolia.xnpa.components.pullableviews.PullToRefreshLayout;
import com.cyvolia.xnpa.components.pullableviews.PullableListView;
import com.cyvolia.xnpa.services.interaction.ap.send.APSendControl;

import java.util.LinkedList;
import java.util.List;

public class ApHistoryRecActivity extends RootActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {
    private PullableListView mPullable_list_view;
    private PullToRefreshLayout mPullToRefreshLayout;
    /**
     * The list is created when the field is initialised, so it exists before onCreate hands it to
     * the adapter and before onStart clears it.
     */
    private List<ApHistoryRecBean> mData = new LinkedList<ApHistoryRecBean>();
    private ApHistoryRecAdapter apHistoryRecAdapter;
    /**
     * The first request starts at index 1; later pages start after the records held.
     */
    private int start_rec = 1;
    /**
     * Page size sent with each request; the load-more threshold in onLoadMore is a literal 4, not
     * this field.
     */
    private int rec_count = 4;
    private boolean isRefreshAction = false;
    private boolean isLoadingAction = false;

    @Override
    public void handleReceiveMessage(Intent intent) {
        super.handleReceiveMessage(intent);
        if (intent.hasExtra("historyQueryingResponse")) {
            ApHistoryRecBean apHistoryRecBean = (ApHistoryRecBean) intent.getSerializableExtra("checkHistoryBean");
            if (apHistoryRecBean != null) {
                mData.add(apHistoryRecBean);
            }
            // The spinners close on the first reply after a request, not once rec_count records
            // have arrived; further replies only add rows.
            if (isRefreshAction) {
                mPullToRefreshLayout.refreshFinish(0);
                isRefreshAction = false;
            }
            if (isLoadingAction) {
                mPullToRefreshLayout.loadmoreFinish(0);
                isLoadingAction = false;
            }
            apHistoryRecAdapter.notifyDataSetChanged();
        } else if (intent.hasExtra("apSendError")) {
            Log.e("socket","连接异常");
            // A send error closes only a pending refresh, with result 1; isLoadingAction is left
            // as it is.
            if (isRefreshAction) {
                isRefreshAction = false;
                mPullToRefreshLayout.refreshFinish(1);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart after clearing mData, so coming back to this screen reloads the
        // first page.
        mData.clear();
        start_rec = 1;
        apHistoryRecAdapter.notifyDataSetChanged();
        APSendControl.doCheckHistoryRecord(start_rec,rec_count);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_history_rec_activity_layout);
        Button default_title_bar_cancel = (Button) this.findViewById(R.id.default_title_bar_cancel);
        default_title_bar_cancel.setOnClickListener(this);
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        mPullToRefreshLayout.setOnRefreshListener(this);
        apHistoryRecAdapter = new ApHistoryRecAdapter(this, mData);
        mPullable_list_view = (PullableListView) this.findViewById(R.id.rec_list_view);
        mPullable_list_view.setAdapter(apHistoryRecAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.default_title_bar_cancel:
                this.finish();
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        isRefreshAction = true;
        // The list is cleared before the request is sent, and the adapter is notified only when a
        // reply arrives.
        mData.clear();
        start_rec = 1;
        APSendControl.doCheckHistoryRecord(start_rec,rec_count);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // More is loaded only while start_rec is below the number of records held and at least 4
        // are held. With 6 held after a page from 5, start_rec becomes 7. With 3 held from start
        // 1, the else branch sets start_rec to 3 and ends loading with result 2.
        if (start_rec < mData.size() && mData.size() >= 4) {
            isLoadingAction = true;
            // Records are numbered from 1, so the next page starts after the records held, e.g.
            // 4 loaded gives start 5.
            start_rec = mData.size() + 1;
            APSendControl.doCheckHistoryRecord(start_rec,rec_count);
        } else {
            start_rec = mData.size();
            mPullToRefreshLayout.loadmoreFinish(2);
        }
    }
}
