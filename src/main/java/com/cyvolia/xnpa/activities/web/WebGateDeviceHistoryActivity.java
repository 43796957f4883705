/*
 * Shows a paged list of history messages for one gateway, using the gateway bean and user bean
 * passed in the intent. onCreate reads both beans, sets up the title bar and the pull-to-refresh
 * list, then loads the first page. onRefresh restarts from index 0, while onLoadMore continues
 * from the current list size. queryMailsAndShow runs a WebTask: its run sends a GET with start,
 * size, gid and a token header, and onSuccess turns the JSON reply into CommonMailBean rows
 * appended to mDataSourceList. Every outcome ends by running the caller's optional Runnable on the
 * UI thread, which is how the pull layout learns the load is over.
 */
package com.cyvolia.xnpa.activities.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.common.MyLoading;
import com.cyvolia.xnpa.components.commongate.CommonGateBean;
import com.cyvolia.xnpa.components.commonmail.CommonMailAdapter;
import com.cyvolia.xnpa.components.commonmail.CommonMailBean;
import com.cyvolia.xnpa.components.commonuser.CommonUserBean;
import com.cyvolia.xnpa.components.pullableviews.PullToRefreshLayout;
import com.cyvolia.xnpa.components.pullableviews.PullableListView;
import com.cyvolia.xnpa.services.interaction.web.WebHttpGetReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpResponseParser;
import com.cyvolia.xnpa.services.interaction.web.WebTask;
import com.cyvolia.xnpa.services.interaction.web.WebTaskHelper;
import com.cyvolia.xnpa.supports.ThreadUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebGateDeviceHistoryActivity extends RootActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {

    /**
     * Intent extra key under which the caller passes the gateway bean. WebGateDeviceItemActivity
     * declares the same string but stores a CommonDeviceBean under it.
     */
    public static final String DEVICE_INFO_CONTENT = "device_info_content";

    /**
     * Page size sent as the size parameter, so each request asks for at most 12 rows starting at
     * mStartIndex.
     */
    private final int MAIL_READ_COUNT = 12;

    private CommonUserBean mUserBean;
    /**
     * Gateway whose history is shown. Its deviceInfo builds the title and its commonGateItemID is
     * sent as gid.
     */
    private CommonGateBean mTipBean;
    private Button mCancelBtn;
    private PullableListView mDataListView;
    private PullToRefreshLayout mPullToRefreshLayout;
    private CommonMailAdapter mDataAdapter;
    /**
     * Backing list shared with mDataAdapter. Rows are appended or cleared on the UI thread, and
     * the adapter is notified afterwards.
     */
    private List<CommonMailBean> mDataSourceList;

    /**
     * Formats each message time after it has been converted from seconds to milliseconds.
     */
    private final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");

    //加载的url接口
    private final String URL_QUERY_GATEWAY_HISTORY = "/api/device/msglist";

    /**
     * Offset sent as start: 0 for the first page or a refresh, otherwise the number of rows
     * already loaded.
     */
    private int mStartIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_gate_device_history_activity_layout);
        setStatusBarColorID(R.color.web_model_theme_color);
        registerTitleBarID(R.id.title_bar);
        Intent intent = getIntent();
        // Without the user bean, queryMailsAndShow returns at once and the list stays empty.
        if (intent.hasExtra("webIntentUserBean")) {
            mUserBean = (CommonUserBean) intent
                    .getSerializableExtra("webIntentUserBean");
        }
        if (intent.hasExtra(DEVICE_INFO_CONTENT)) {
            mTipBean = (CommonGateBean) intent.getSerializableExtra(DEVICE_INFO_CONTENT);
        }
        mDataSourceList = new ArrayList<>();
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.web_model_theme_color));
        TextView titleText = (TextView) titleBar.findViewById(R.id.default_title_bar_title);
        // With no gateway bean, the title is left blank.
        titleText.setText(mTipBean != null ? mTipBean.deviceInfo + "历史信息" : "");
        titleText.setTextColor(getResources().getColor(R.color.web_model_title_bar_title_color));
        mCancelBtn = (Button) titleBar.findViewById(R.id.default_title_bar_cancel);
        mCancelBtn.setOnClickListener(this);
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        mPullToRefreshLayout.setOnRefreshListener(this);
        mDataListView = (PullableListView) findViewById(R.id.web_gate_device_history_list);
        mDataListView.setOnItemClickListener(this);
        mDataSourceList.clear();
        // The first load passes no callback because no pull gesture is waiting to be finished.
        queryMailsAndShow(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.default_title_bar_cancel:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommonMailBean bean = mDataSourceList.get(position);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Clearing and notifying before the request empties the screen at once. Resetting
        // mStartIndex makes the server return the first page again instead of appending after
        // stale rows.
        mDataSourceList.clear();
        mDataAdapter.notifyDataSetChanged();
        mStartIndex = 0;
        queryMailsAndShow(new Runnable() {
            @Override
            public void run() {
                // Closes the refresh header. It is reached after every outcome, so the header does
                // not stay open on errors.
                mPullToRefreshLayout.refreshFinish(0);
            }
        });
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // For example, with 24 rows loaded the next request asks for start=24 and size=12, so
        // pages follow on without overlap.
        mStartIndex = mDataSourceList.size();
        queryMailsAndShow(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshLayout.loadmoreFinish(0);
            }
        });
    }

    /**
     * Sends one page request and appends its rows. If pullAfterAction is not null, it runs on the
     * UI thread after success, server error, empty data or network failure alike.
     */
    private void queryMailsAndShow(final Runnable pullAfterAction) {
        if (mUserBean == null) {
            return;
        }
        // The adapter is created on the first call and then reused, so later pages only append to
        // the same list it already shows.
        if (mDataAdapter == null) {
            mDataAdapter = new CommonMailAdapter(WebGateDeviceHistoryActivity.this, mDataSourceList);
            mDataListView.setAdapter(mDataAdapter);
        }
        WebTask mailQueryTask = new WebTask() {

            MyLoading myLoading;
            WebHttpGetReq req;

            @Override
            public void run() throws Exception {
                // Loading indicator with a 30 second limit. Each result path in onSuccess and
                // onFailure hides it again.
                myLoading = MyLoading.show(WebGateDeviceHistoryActivity.this, false, 30 * 1000);
                req = new WebHttpGetReq();
                req.setReqParam("start", String.valueOf(mStartIndex));
                req.setReqParam("size", String.valueOf(MAIL_READ_COUNT));
                req.setReqParam("gid", mTipBean.commonGateItemID);
                req.setReqHeadParam("token", mUserBean.token);
                req.get(URL_QUERY_GATEWAY_HISTORY, null, null);
            }

            @Override
            public void onSuccess() {
                JSONObject json = WebHttpResponseParser.parseResponse(req.responseContent);
                // The checks run in order: format, OK status, then token and server. A failed
                // format, token or server check returns after ending the pull, without showing
                // err_msg.
                if (!WebHttpResponseParser.globalCheckResponseJsonFormat(
                        WebGateDeviceHistoryActivity.this, json)) {
                    myLoading.hide();
                    ThreadUtil.postOnUI(new Runnable() {
                        @Override
                        public void run() {
                            if (pullAfterAction != null) {
                                pullAfterAction.run();
                            }
                        }
                    });
                    return;
                }
                if (!WebHttpResponseParser.globalCheckResponseJsonOK(
                        WebGateDeviceHistoryActivity.this, json)) {
                    if (!WebHttpResponseParser.globalCheckResponseJsonToken(
                            WebGateDeviceHistoryActivity.this, json)) {
                        myLoading.hide();
                        ThreadUtil.postOnUI(new Runnable() {
                            @Override
                            public void run() {
                                if (pullAfterAction != null) {
                                    pullAfterAction.run();
                                }
                            }
                        });
                        return;
                    }
                    if (!WebHttpResponseParser.globalCheckResponseJsonServer(
                            WebGateDeviceHistoryActivity.this, json)) {
                        myLoading.hide();
                        ThreadUtil.postOnUI(new Runnable() {
                            @Override
                            public void run() {
                                if (pullAfterAction != null) {
                                    pullAfterAction.run();
                                }
                            }
                        });
                        return;
                    }
                    // For any remaining error, the err_msg text from the reply is shown in a
                    // dialog before the pull ends.
                    int err_code = json.optInt("err_code", -1);
                    String err_msg = json.optString("err_msg");
                    MyDialog.quickShow(WebGateDeviceHistoryActivity.this, err_msg);
                    myLoading.hide();
                    ThreadUtil.postOnUI(new Runnable() {
                        @Override
                        public void run() {
                            if (pullAfterAction != null) {
                                pullAfterAction.run();
                            }
                        }
                    });
                } else {
                    // A success reply with no data key, or with a null or empty data array, adds
                    // no rows but still ends the pull.
                    if (!json.has("data")) {
                        myLoading.hide();
                        ThreadUtil.postOnUI(new Runnable() {
                            @Override
                            public void run() {
                                if (pullAfterAction != null) {
                                    pullAfterAction.run();
                                }
                            }
                        });
                        return;
                    }
                    myLoading.hide();
                    final JSONArray mailsJsonArray = json.optJSONArray("data");
                    if (mailsJsonArray == null || mailsJsonArray.length() == 0) {
                        ThreadUtil.postOnUI(new Runnable() {
                            @Override
                            public void run() {
                                if (pullAfterAction != null) {
                                    pullAfterAction.run();
                                }
                            }
                        });
                        return;
                    }
                    // Rows are built and added on the UI thread, so the list and the adapter
                    // notification change together.
                    ThreadUtil.postOnUI(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < mailsJsonArray.length(); i++) {
                                JSONObject object = mailsJsonArray.optJSONObject(i);
                                // Array entries that are not JSON objects are skipped.
                                if (object == null) {
                                    continue;
                                }
                                CommonMailBean bean = new CommonMailBean();
                                int mailType = object.optInt("type", 0);
                                long mailTime = object.optLong("time", 0);
                                // Types 0 to 5 each pick an icon; a missing type counts as 0. Any
                                // other value keeps the iconID a new CommonMailBean starts with.
                                switch (mailType) {
                                    case 0:
                                        bean.iconID = R.drawable.default_mail_icon_new;
                                        break;
                                    case 1:
                                        bean.iconID = R.drawable.demo_icon_mail_01;
                                        break;
                                    case 2:
                                        bean.iconID = R.drawable.demo_icon_mail_02;
                                        break;
                                    case 3:
                                        bean.iconID = R.drawable.demo_icon_mail_03;
                                        break;
                                    case 4:
                                        bean.iconID = R.drawable.demo_icon_mail_04;
                                        break;
                                    case 5:
                                        bean.iconID = R.drawable.demo_icon_mail_05;
                                        break;
                                }
                                // The raw seconds value is stored next to the formatted text.
                                bean.extraInfos.put("time", String.valueOf(mailTime));
                                bean.title = object.optString("msg", "");
                                // time is in seconds and Date needs milliseconds. For example,
                                // time 60 becomes 60000 ms, one minute after the epoch, shown in
                                // local time; a missing time gives 0.
                                bean.content = String.valueOf(DATE_FORMAT.format(new Date(mailTime * 1000L)));
                                mDataSourceList.add(bean);
                            }
                            mDataAdapter.notifyDataSetChanged();
                            if (pullAfterAction != null) {
                                pullAfterAction.run();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Exception e) {
                // On a request failure no rows change, but the pull still ends.
                myLoading.hide();
                ThreadUtil.postOnUI(new Runnable() {
                    @Override
                    public void run() {
                        if (pullAfterAction != null) {
                            pullAfterAction.run();
                        }
                    }
                });
            }
        };
        WebTaskHelper.getInstance().execute(mailQueryTask);
    }
}
