/*
 * Lists fire-alarm records fetched from the host four at a time, with pull-to-refresh and
 * load-more. Each request goes through APSendControl.doCheckFireAlarmRecord with a 1-based start
 * index and a count. Each FireAlarmQueryingResponse reply adds at most one ApFireRecBean to mData,
 * the list the adapter shares. onStart and onRefresh reset to the first page, and onLoadMore moves
 * start_rec on while the list looks full.
 */
package com.cyvolia.xnpa.activities.ap;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.apfirelist.ApFireRecAdapter;
import com.cyvolia.xnpa.components.apfirelist.ApFireRecBean;
import com.cyvolia.xnpa.components.pullableviews.PullToRefreshLayout;
import com.cyvolia.xnpa.components.pullableviews.PullableListView;
import com.cyvolia.xnpa.services.interaction.ap.send.APSendControl;

import java.util.LinkedList;
import java.util.List;

public class ApFireRecActivity extends RootActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {
    private PullableListView mPullable_list_view;
    private PullToRefreshLayout mPullToRefreshLayout;
    private List<ApFireRecBean> mData;
    private ApFireRecAdapter apFireRecAdapter;
    /**
     * This is the 1-based index of the first record requested; onStart and onRefresh reset it to 1
     * and onLoadMore advances it.
     */
    private int start_rec = 1;
    /**
     * Page size sent with each request; onLoadMore uses a literal 4 for its step and threshold, so
     * changing this field alone does not change paging.
     */
    private int rec_count = 4;
    private boolean isRefreshAction = false;
    private boolean isLoadingAction = false;

    @Override
    public void handleReceiveMessage(Intent intent) {
        super.handleReceiveMessage(intent);
        if (intent.hasExtra("FireAlarmQueryingResponse")) {
            ApFireRecBean apFireRecBean = (ApFireRecBean) intent.getSerializableExtra("checkFireAlarmBean");
            if (apFireRecBean != null) {
                mData.add(apFireRecBean);
            }
            // The spinners close on the first reply after a request, not after rec_count records;
            // later replies only add rows.
            if (isRefreshAction) {
                mPullToRefreshLayout.refreshFinish(0);
                isRefreshAction = false;
            }
            if (isLoadingAction) {
                mPullToRefreshLayout.loadmoreFinish(0);
                isLoadingAction = false;
            }
            apFireRecAdapter.notifyDataSetChanged();
        } else if (intent.hasExtra("apSendError")) {
            Log.e("socket","连接异常");
            // On a send error only a pending refresh is closed, with result 1; a pending load-more
            // keeps its flag.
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
        apFireRecAdapter.notifyDataSetChanged();
        APSendControl.doCheckFireAlarmRecord(start_rec,rec_count);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_fire_history_rec_activity_layout);
        Button default_title_bar_cancel = (Button) this.findViewById(R.id.default_title_bar_cancel);
        default_title_bar_cancel.setOnClickListener(this);
        // mData must exist before onStart clears it; onCreate always runs first, and the adapter
        // keeps this same list.
        mData = new LinkedList<ApFireRecBean>();
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        mPullToRefreshLayout.setOnRefreshListener(this);
        apFireRecAdapter = new ApFireRecAdapter(this, mData);
        mPullable_list_view = (PullableListView) this.findViewById(R.id.rec_list_view);
        mPullable_list_view.setAdapter(apFireRecAdapter);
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
        mData.clear();
        start_rec = 1;
        APSendControl.doCheckFireAlarmRecord(start_rec, rec_count);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Trace: after the first page start_rec is 1 with 4 held, so it becomes 5; with 8 held
        // from 5 it becomes 9. With 3 held from 1, the else branch sets start_rec to 3 and ends
        // loading with result 2.
        if (start_rec < mData.size() && mData.size() >= 4) {
            isLoadingAction = true;
            start_rec += 4;
            APSendControl.doCheckFireAlarmRecord(start_rec, rec_count);
        } else {
            start_rec = mData.size();
            mPullToRefreshLayout.loadmoreFinish(2);
        }
    }
}
