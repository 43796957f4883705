/*
 * Shows a paged list of the signed-in user's messages fetched from the server, with pull-down
 * refresh and pull-up load-more. onCreate reads the user bean from the launching intent and starts
 * the first load. onRefresh and onLoadMore set mStartIndex and call queryMailsAndShow. That method
 * sends a GET with start, size and the user's token, turns each returned item into a
 * CommonMailBean, appends it to mDataSourceList, and notifies the adapter that shares that list.
 * Each call may carry a callback that tells the pull layout its refresh or load-more has finished.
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

public class WebMailActivity extends RootActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener
{
    /**
     * Formats message timestamps for each row's content line; it is only used inside the runnable
     * handed to ThreadUtil.postOnUI.
     */
    private final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
    /**
     * Page size sent as the size parameter, so each request asks for 12 items.
     */
    private final int MAIL_READ_COUNT = 12;
    /**
     * Path passed to WebHttpGetReq.get for the message list.
     */
    private final String URL_QUERY_MAIL = "/api/user/msglist";

    /**
     * Taken from the intent extra; while it is null, queryMailsAndShow sends nothing and the list
     * stays empty.
     */
    private CommonUserBean mUserBean;
    private Button mCancelBtn;
    private PullToRefreshLayout mPullToRefreshLayout;
    private PullableListView mDataListView;
    /**
     * Created by the first queryMailsAndShow that has a user bean and bound to mDataSourceList
     * itself, so rows appear by adding to that list and calling notifyDataSetChanged.
     */
    private CommonMailAdapter mDataAdapter;
    private List<CommonMailBean> mDataSourceList;
    /**
     * Offset sent as the start parameter: 0 for the first page or a refresh, otherwise the number
     * of messages already loaded.
     */
    private int mStartIndex = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_mail_activity_layout);
        this.setStatusBarColorID(R.color.web_model_theme_color);
        this.registerTitleBarID(R.id.title_bar);

        mDataSourceList = new ArrayList<>();

        Intent intent = getIntent();
        // Without this extra mUserBean stays null and no request is ever made.
        if(intent.hasExtra("webIntentUserBean")) {
            mUserBean = (CommonUserBean) intent.getSerializableExtra("webIntentUserBean");
        }

        RelativeLayout title_layout = (RelativeLayout) this.findViewById(R.id.title_bar);
        title_layout.setBackgroundColor(getResources().getColor(R.color.web_model_theme_color));
        TextView title_text = (TextView) title_layout.findViewById(R.id.default_title_bar_title);
        title_text.setText(R.string.web_mail_activity_title);
        title_text.setTextColor(this.getResources().getColor(R.color.web_model_title_bar_title_color));
        mCancelBtn = (Button) title_layout.findViewById(R.id.default_title_bar_cancel);
        mCancelBtn.setOnClickListener(this);

        mPullToRefreshLayout = (PullToRefreshLayout) this.findViewById(R.id.refresh_view);
        mPullToRefreshLayout.setOnRefreshListener(this);

        mDataListView = (PullableListView) this.findViewById(R.id.web_mail_list);
        mDataListView.setOnItemClickListener(this);

        mDataSourceList.clear();
        // The first load passes no callback because no pull gesture is in progress.
        queryMailsAndShow(null);
    }
    
    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case  R.id.default_title_bar_cancel : {
                this.finish();
                break;
            }
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l)
    {
        // Positions index straight into mDataSourceList because the adapter was built on that same
        // list.
        CommonMailBean mailBean = mDataSourceList.get(pos);
        if(mailBean.device_class.equals("471")) {
            return;
        }
    }
    
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
    {
        // Clearing before the request means the list is empty while it is in flight. A failed
        // refresh leaves it empty.
        mDataSourceList.clear();
        mDataAdapter.notifyDataSetChanged();
        // Resetting the offset makes the request ask for the first page again.
        mStartIndex = 0;
        queryMailsAndShow(new Runnable() {
            @Override
            public void run() {
                // refreshFinish(0) is handed in as the callback, so the refresh indicator stops
                // once the request ends by whichever route.
                mPullToRefreshLayout.refreshFinish(0);
            }
        });
    }
    
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
    {
        // The next page starts after what is already shown: with 24 messages loaded the request
        // sends start=24 and size=12, and the results are appended, not replaced.
        mStartIndex = mDataSourceList.size();
        queryMailsAndShow(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshLayout.loadmoreFinish(0);
            }
        });
    }
    
    /**
     * Builds and runs one WebTask for the page at mStartIndex. Every exit of onSuccess and
     * onFailure hides the loading indicator and posts pullAfterAction, so a pending pull gesture
     * is closed. Only the early return for a missing user bean skips it.
     */
    private void queryMailsAndShow(final Runnable pullAfterAction)
    {
        if(mUserBean == null) {
            return;
        }

        // Only the first call creates and binds the adapter; later calls reuse it.
        if(mDataAdapter == null) {
            mDataAdapter = new CommonMailAdapter(this, mDataSourceList);
            mDataListView.setAdapter(mDataAdapter);
        }

        WebTask task = new WebTask() {
            WebHttpGetReq req;
            MyLoading myLoading;
            @Override
            public void run() throws Exception
            {
                // The loading indicator is shown inside run, before the request, and each result
                // path below hides it again.
                myLoading = MyLoading.show(WebMailActivity.this, false, 1000*30);
                req = new WebHttpGetReq();
                // start and size take the values mStartIndex and MAIL_READ_COUNT hold when run
                // executes.
                req.setReqParam("start", String.valueOf(mStartIndex));
                req.setReqParam("size", String.valueOf(MAIL_READ_COUNT));
                // The user's token travels as a request header.
                req.setReqHeadParam("token", mUserBean.token);
                req.get(URL_QUERY_MAIL, null, null);
            }
            @Override
            public void onSuccess()
            {
                JSONObject json = WebHttpResponseParser.parseResponse(req.responseContent);
                // A response that fails the format check ends the load without touching the list.
                if(!WebHttpResponseParser.globalCheckResponseJsonFormat(WebMailActivity.this, json)) {
                    myLoading.hide();
                    ThreadUtil.postOnUI(new Runnable() {
                        @Override
                        public void run() {
                            if(pullAfterAction != null) {
                                pullAfterAction.run();
                            }
                        }
                    });
                    return;
                }
                // For a non-OK response, err_msg is shown in a dialog only when both the token and
                // server checks pass; otherwise the loader is just hidden and the callback posted.
                if(!WebHttpResponseParser.globalCheckResponseJsonOK(WebMailActivity.this, json)) {
                    if(WebHttpResponseParser.globalCheckResponseJsonToken(WebMailActivity.this, json)
                            &&
                       WebHttpResponseParser.globalCheckResponseJsonServer(WebMailActivity.this, json)
                    ) {
                        int errcode = json.optInt("err_code", -1);
                        String errmsg = json.optString("err_msg");
                        MyDialog.quickShow(WebMailActivity.this, errmsg);
                        myLoading.hide();
                        ThreadUtil.postOnUI(new Runnable() {
                            @Override
                            public void run() {
                                if(pullAfterAction != null) {
                                    pullAfterAction.run();
                                }
                            }
                        });
                    } else {
                        myLoading.hide();
                        ThreadUtil.postOnUI(new Runnable() {
                            @Override
                            public void run() {
                                if(pullAfterAction != null) {
                                    pullAfterAction.run();
                                }
                            }
                        });
                    }
                    return;
                }
                // A response with no data key is handled like an empty page.
                if(!json.has("data")) {
                    myLoading.hide();
                    ThreadUtil.postOnUI(new Runnable() {
                        @Override
                        public void run() {
                            if(pullAfterAction != null) {
                                pullAfterAction.run();
                            }
                        }
                    });
                    return;
                }
                myLoading.hide();

                final JSONArray mailsJsonArray = json.optJSONArray("data");
                // A missing or empty array adds nothing; the else branch only finishes the pull
                // gesture.
                if(mailsJsonArray != null && mailsJsonArray.length() != 0) {
                    // Parsing and appending happen inside the posted runnable, so the list and the
                    // adapter notification change together there.
                    ThreadUtil.postOnUI(new Runnable() {
                        @Override
                        public void run() {
                            for(int i=0; i<mailsJsonArray.length(); i++) {
                                JSONObject json = mailsJsonArray.optJSONObject(i);
                                // Entries that are not JSON objects are skipped, so fewer rows
                                // than returned may be added; the next load-more offset counts
                                // only rows actually added.
                                if(json != null) {
                                    CommonMailBean mailBean = new CommonMailBean();
                                    // Missing type and time default to 0, and type 0 gets the
                                    // default icon.
                                    int type = json.optInt("type", 0);
                                    long time = json.optLong("time", 0);
                                    // Types 1 to 5 pick a matching icon; any other value, e.g. 7,
                                    // matches no case and keeps whatever iconID the new bean
                                    // starts with.
                                    switch (type) {
                                        case 1: {
                                            mailBean.iconID = R.drawable.demo_icon_mail_01;
                                            break;
                                        }
                                        case 2: {
                                            mailBean.iconID = R.drawable.demo_icon_mail_02;
                                            break;
                                        }
                                        case 3: {
                                            mailBean.iconID = R.drawable.demo_icon_mail_03;
                                            break;
                                        }
                                        case 4: {
                                            mailBean.iconID = R.drawable.demo_icon_mail_04;
                                            break;
                                        }
                                        case 5: {
                                            mailBean.iconID = R.drawable.demo_icon_mail_05;
                                            break;
                                        }
                                        case 0: {
                                            mailBean.iconID = R.drawable.default_mail_icon_new;
                                            break;
                                        }
                                    }
                                    // The raw seconds value is kept as text in extraInfos
                                    // alongside the formatted form.
                                    mailBean.extraInfos.put("time", String.valueOf(time));
                                    mailBean.title = json.optString("msg", "");
                                    // time is in seconds, so it is multiplied by 1000 for Date's
                                    // milliseconds; a missing time gives 0 and formats as the
                                    // epoch start.
                                    mailBean.content = DATE_FORMAT.format(new Date(time * 1000));
                                    // This class value is what onItemClick compares.
                                    mailBean.device_class = json.optString("class", "");
                                    mDataSourceList.add(mailBean);
                                }
                            }
                            // A single notification follows the whole page being appended.
                            mDataAdapter.notifyDataSetChanged();
                            if(pullAfterAction != null) {
                                pullAfterAction.run();
                            }
                        }
                    });
                } else {
                    ThreadUtil.postOnUI(new Runnable() {
                        @Override
                        public void run() {
                            if(pullAfterAction != null) {
                                pullAfterAction.run();
                            }
                        }
                    });
                }
            }
            @Override
            public void onFailure(Exception e)
            {
                // A failed request leaves the list as it was and only closes the loader and the
                // pull gesture.
                myLoading.hide();
                ThreadUtil.postOnUI(new Runnable() {
                    @Override
                    public void run() {
                        if(pullAfterAction != null) {
                            pullAfterAction.run();
                        }
                    }
                });
            }
        };
        WebTaskHelper.getInstance().execute(task);
    }
}
