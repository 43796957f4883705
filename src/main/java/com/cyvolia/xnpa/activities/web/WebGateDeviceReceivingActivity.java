/*
 * Shows the gateway shares that other users have sent to the signed-in user, and lets the user
 * accept each one under a chosen device alias or decline it. onCreate reads the user bean from the
 * intent, sets up the title bar and calls queryMailsAndShow, which fetches the shares through
 * WebTaskHelper and fills mDataSourceList, the list behind CommonMailAdapter. The adapter reports
 * a row's accept or deny choice through onPositiveResponse or onNegativeResponse with that row's
 * position. Both paths call handleShareInfo, and on a successful server reply a callback removes
 * that row on the UI thread, so list indexes must stay in step with adapter positions.
 */
package com.cyvolia.xnpa.activities.web;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.common.MyLoading;
import com.cyvolia.xnpa.components.commonmail.CommonMailAdapter;
import com.cyvolia.xnpa.components.commonmail.CommonMailBean;
import com.cyvolia.xnpa.components.commonmail.CommonMailResponseDelegate;
import com.cyvolia.xnpa.components.commonuser.CommonUserBean;
import com.cyvolia.xnpa.services.interaction.web.WebHttpGetReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpPostReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpResponseParser;
import com.cyvolia.xnpa.services.interaction.web.WebTask;
import com.cyvolia.xnpa.services.interaction.web.WebTaskHelper;
import com.cyvolia.xnpa.supports.CheckUtil;
import com.cyvolia.xnpa.supports.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网关分享接受界面：1.展示可以被接受的分享信息，2.处理分享信息
 */
public class WebGateDeviceReceivingActivity extends RootActivity implements View.OnClickListener,
        CommonMailResponseDelegate {

    /**
     * Set only when the launching intent carries "webIntentUserBean"; its token goes into the
     * "token" header of both the listing request and the accept/decline request.
     */
    private CommonUserBean mUserBean;
    private Button mCancelBtn;
    private ListView mDataListView;
    private CommonMailAdapter mDataAdapter;
    /**
     * Backing list that is shared with mDataAdapter and changed in place by the fetch and removal
     * callbacks; each change is followed by notifyDataSetChanged so the ListView stays in sync.
     */
    private List<CommonMailBean> mDataSourceList;

    /**
     * Relative path of the GET request that lists the shares addressed to the current user.
     */
    private final String URL_SHARE_TO_ME = "/api/device/sharetome";
    /**
     * Relative path of the POST request that sends either an accept or a decline, chosen by the
     * "accept" body parameter.
     */
    private final String URL_ACCEPT_SHARE = "/api/device/acceptshare";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_gate_device_receiving_activity_layout);
        setStatusBarColorID(R.color.web_model_theme_color);
        registerTitleBarID(R.id.title_bar);

        /*
         * 获取上一个Activity传递的参数
         */
        Intent intent = getIntent();
        // Without this extra mUserBean stays null, and both requests later read mUserBean.token.
        if (intent.hasExtra("webIntentUserBean")) {
            mUserBean = (CommonUserBean) intent.getSerializableExtra("webIntentUserBean");
        }

        // 初始化
        mDataSourceList = new ArrayList<>();
        // 标题栏
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title_bar);
        titleLayout.setBackgroundColor(getResources().getColor(R.color.web_model_theme_color));
        TextView titleTv = (TextView) titleLayout.findViewById(R.id.default_title_bar_title);
        titleTv.setText(R.string.web_gate_device_receiving_activity_title);
        titleTv.setTextColor(getResources().getColor(R.color.web_model_title_bar_title_color));
        mCancelBtn = (Button) titleLayout.findViewById(R.id.default_title_bar_cancel);
        mCancelBtn.setOnClickListener(this);

        // 初始化
        mDataListView = (ListView) findViewById(R.id.web_gate_device_receiving_list);
        // Must come after mDataSourceList is created and mDataListView is found, because
        // queryMailsAndShow clears that list and attaches the adapter to that view.
        queryMailsAndShow();
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's cancel button registers this activity as its click listener, so the
        // id check matches just that button.
        if (v.getId() == R.id.default_title_bar_cancel) {
            this.finish();
        }
    }

    @Override
    public String[] onInitResponseButtonText() {
        // Labels for each row's two response buttons, in the order accept then deny.
        return new String[]{
                this.getResources().getString(R.string.web_gate_device_receiving_accept),
                this.getResources().getString(R.string.web_gate_device_receiving_denied)
        };
    }

    // 当前的Dialog需要记录当前点击的Item项的索引index，这里使用这个变量进行记录
    private int mCurrentItemIndex = -1;
    // 弹出Dialog
    private MyDialog mAlterNameDialog;

    // 点击了确认
    @Override
    public void onPositiveResponse(int position) {
        // Stored in a field because the alias dialog is built once and reused, so its confirm
        // listener cannot capture a per-call position and reads this index instead.
        mCurrentItemIndex = position;
        // 弹出的输入框
        if (mAlterNameDialog == null) {
            // 填充窗口内容
            MyDialog.Builder builder = new MyDialog.Builder(this);
            // The inflated view, its input and its listeners exist once per activity; later calls
            // skip this block and only show the existing dialog again.
            View contentView = LayoutInflater.from(this).inflate(
                    R.layout.web_gate_device_receiving_activity_dialog_layout, null);
            builder.setContentView(contentView); // 替换了dialog相应的布局内容
            mAlterNameDialog = builder.create(); // 生成对话框
            // 允许返回键及点击窗口外部取消对话框
            mAlterNameDialog.setCancelable(true);
            mAlterNameDialog.setCanceledOnTouchOutside(true);
            // 初始化元素
            final EditText alterNameInput = (EditText) contentView.findViewById(R.id.web_gate_device_receiving_alter_input);
            Button confirmBtn = (Button) contentView.findViewById(R.id.web_gate_device_receiving_confirm_btn);
            Button cancelBtn = (Button) contentView.findViewById(R.id.web_gate_device_receiving_cancel_btn);
            // 初始化相应操作
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 获取到经过处理的别名
                    String alias = alterNameInput.getText().toString().trim();
                    // 确认输入合法性
                    if (CheckUtil.isEmpty(WebGateDeviceReceivingActivity.this, alias, "别名")) return;
                    // Each CheckUtil call returns true when the alias fails its check, and
                    // returning here leaves the dialog open so the user can edit the text; the
                    // length range is 1 to 50.
                    if (CheckUtil.isNotInRange(WebGateDeviceReceivingActivity.this, alias, 1, 50, "别名")) return;
                    if (CheckUtil.isSpecialChar(WebGateDeviceReceivingActivity.this, alias, "别名")) return;
                    // 提交添加设备信息
                    CommonMailBean bean = mDataSourceList.get(mCurrentItemIndex);
                    // uid and gid were stored as strings under these keys by queryMailsAndShow and
                    // are converted back to int and long for the request.
                    int uid = Integer.parseInt(bean.extraInfos.get("uid"));
                    long gid = Long.parseLong(bean.extraInfos.get("gid"));
                    // The accept request carries the typed alias; the callback runs only after the
                    // server reports success, so a failed request leaves both the row and the
                    // dialog in place.
                    handleShareInfo(uid, gid, alias, true, new Runnable() {
                        @Override
                        public void run() {
                            ThreadUtil.postOnUI(new Runnable() {
                                @Override
                                public void run() {
                                    // Removes the entry at mCurrentItemIndex as it stands when the
                                    // callback runs, then refreshes the adapter and closes the
                                    // dialog.
                                    mDataSourceList.remove(mCurrentItemIndex);
                                    mDataAdapter.notifyDataSetChanged();
                                    mAlterNameDialog.dismiss();
                                }
                            });
                        }
                    });
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAlterNameDialog.dismiss();
                }
            });
            // Because the dialog is reused, the input is cleared on every show so an earlier alias
            // does not carry over to the next share.
            mAlterNameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    alterNameInput.setText("");
                }
            });
        }
        // 展示弹出窗口
        mAlterNameDialog.show();
    }

    // 点击了否定
    @Override
    public void onNegativeResponse(final int position) {
        // 获取到当前的item
        final CommonMailBean bean = mDataSourceList.get(position);
        // 解析失败时使用0
        int parsedUid = 0;
        // A missing or non-numeric uid falls back to 0, for example "abc" gives uid 0, and the
        // decline request is still sent with that value.
        try {
            parsedUid = Integer.parseInt(bean.extraInfos.get("uid"));
        } catch (Exception e) {
        }
        long parsedGid = 0L;
        try {
            // Same fallback for gid, which is parsed as a long and defaults to 0L.
            parsedGid = Long.parseLong(bean.extraInfos.get("gid"));
        } catch (Exception e) {
        }
        final int uid = parsedUid;
        final long gid = parsedGid;
        // The row title holds the gateway name ("gname"), and it is sent as the alias in the
        // decline request.
        final String alias = bean.title;
        // 弹出提示
        MyDialog.Builder builder = new MyDialog.Builder(this);
        // Asks for confirmation first; the negative button has no listener, so cancelling just
        // closes the dialog and sends nothing.
        builder.setTitle(R.string.common_tip)
                .setMessage(R.string.web_gate_device_receiving_denied_tip)
                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 提交拒绝信息给服务器
                        handleShareInfo(uid, gid, alias, false, new Runnable() {
                            @Override
                            public void run() {
                                ThreadUtil.postOnUI(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Uses the position captured when deny was pressed, and
                                        // removes the row only after the server confirms the
                                        // decline.
                                        mDataSourceList.remove(position);
                                        mDataAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        });
                    }
                }).setNegativeButton(R.string.common_cancel, null);
        // Unlike the alias dialog, this confirmation dialog is built fresh on every deny.
        builder.create().show();
    }

    /**
     * 查询并显示消息列表
     */
    private void queryMailsAndShow() {
        // 清空数据
        mDataSourceList.clear();
        // 生成数据
        if (mDataAdapter == null) {
            // The adapter is created and attached only on the first call; later calls reuse it
            // with the list that was just cleared.
            mDataAdapter = new CommonMailAdapter(this, mDataSourceList);
            mDataAdapter.setUseBigIcon(true);
            mDataAdapter.setDelegate(this);
            mDataListView.setAdapter(mDataAdapter);
        }
        // 发起http请求获取数据
        WebTask webTask = new WebTask() {
            MyLoading myLoading;
            WebHttpGetReq req;

            @Override
            public void run() throws Exception {
                // The loading indicator appears before the GET request is sent, and every exit
                // path of onSuccess and onFailure hides it.
                myLoading = MyLoading.show(WebGateDeviceReceivingActivity.this, false, 30000);
                req = new WebHttpGetReq();
                req.setReqHeadParam("token", mUserBean.token);
                req.get(URL_SHARE_TO_ME, null, null);
            }

            @Override
            public void onSuccess() {
                // 收到响应
                JSONObject jsonObject = WebHttpResponseParser.parseResponse(req.responseContent);
                // 检查格式
                boolean isJsonFormat = WebHttpResponseParser.globalCheckResponseJsonFormat
                        (WebGateDeviceReceivingActivity.this, jsonObject);
                // Checks run in order: format, then the OK flag, then the presence of "data"; any
                // failure hides the indicator and returns with the list left empty.
                if (!isJsonFormat) {
                    myLoading.hide();
                    return;
                }
                // 检查结果
                boolean isOK = WebHttpResponseParser.globalCheckResponseJsonOK
                        (WebGateDeviceReceivingActivity.this, jsonObject);
                if (!isOK) {
                    // The server's err_msg is shown in a dialog only when both the token check and
                    // the server check pass; otherwise the indicator is just hidden.
                    if (WebHttpResponseParser.globalCheckResponseJsonToken(WebGateDeviceReceivingActivity.this, jsonObject)
                            && WebHttpResponseParser.globalCheckResponseJsonServer(WebGateDeviceReceivingActivity.this,
                            jsonObject)) {
                        jsonObject.optInt("err_code", -1);
                        String errMsg = jsonObject.optString("err_msg");
                        MyDialog.quickShow(WebGateDeviceReceivingActivity.this, errMsg);
                        myLoading.hide();
                        return;
                    }
                    myLoading.hide();
                    return;
                }
                // 检查数据
                if (!jsonObject.has("data")) {
                    myLoading.hide();
                    return;
                }
                // 当前是操作成功的
                myLoading.hide();
                final JSONArray gateJsonArray = jsonObject.optJSONArray("data");
                // A missing or empty "data" array returns without posting anything to the UI
                // thread.
                if (gateJsonArray == null || gateJsonArray.length() == 0) {
                    return;
                }
                // The list is filled and the adapter notified together in one UI-thread runnable,
                // so the adapter sees the full batch at once.
                ThreadUtil.postOnUI(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < gateJsonArray.length(); i++) {
                            JSONObject object = gateJsonArray.optJSONObject(i);
                            // Array entries that are not JSON objects are skipped, so the row
                            // count can be lower than the array length.
                            if (object == null) continue;
                            // 解析
                            String uid = object.optString("uid", "0");
                            String uName = object.optString("uname", "");
                            String gid = object.optString("gid", "0");
                            String gName = object.optString("gname", "");
                            object.optString("addtime", "");
                            String uHeader = object.optString("uheader", "");
                            // 生成Bean
                            CommonMailBean mailBean = new CommonMailBean();
                            // 生成bean
                            mailBean.title = gName;
                            // The sender's name is appended directly to the fixed prefix, with no
                            // separator in between.
                            mailBean.content = "来自您的好友".concat(uName);
                            mailBean.iconStr = uHeader;
                            // The ids travel with the row as strings in extraInfos, and the
                            // response handlers read them back by the same keys.
                            mailBean.extraInfos.put("uid", uid);
                            mailBean.extraInfos.put("gid", gid);
                            // 添加
                            mDataSourceList.add(mailBean);
                        }
                        mDataAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                // A request failure only hides the indicator and leaves the list empty.
                myLoading.hide();
            }
        };
        // 放入队列
        WebTaskHelper.getInstance().execute(webTask);
    }

    /**
     * 告知服务器处理分享
     *
     * @param uid         分享者的UID
     * @param gid         分享的GID
     * @param alias       设备的别名
     * @param shouldAccept 是否接受分享
     */
    private void handleShareInfo(final int uid, final long gid, final String alias,
                                 final boolean shouldAccept, final Runnable afterAction) {
        // 发起http请求
        WebTask webTask = new WebTask() {
            // Fields of the anonymous task, so the indicator and request made in run() stay
            // reachable in onSuccess and onFailure.
            MyLoading myLoading;
            WebHttpPostReq req;

            @Override
            public void run() throws Exception {
                myLoading = MyLoading.show(WebGateDeviceReceivingActivity.this, false, 30000);
                req = new WebHttpPostReq();
                // Every body value is sent as a string; for example gid 12345L becomes "12345" and
                // shouldAccept becomes "true" or "false".
                req.setBodyParam("uid", String.valueOf(uid));
                req.setBodyParam("gid", String.valueOf(gid));
                req.setBodyParam("alias", alias);
                req.setBodyParam("accept", String.valueOf(shouldAccept));
                req.setReqHeadParam("token", mUserBean.token);
                req.post(URL_ACCEPT_SHARE, null, null);
            }

            @Override
            public void onSuccess() {
                // 收到响应
                JSONObject jsonObject = WebHttpResponseParser.parseResponse(req.responseContent);
                // 检查格式
                boolean isJsonFormat = WebHttpResponseParser.globalCheckResponseJsonFormat
                        (WebGateDeviceReceivingActivity.this, jsonObject);
                if (!isJsonFormat) {
                    myLoading.hide();
                    return;
                }
                // 检查结果
                boolean isOK = WebHttpResponseParser.globalCheckResponseJsonOK
                        (WebGateDeviceReceivingActivity.this, jsonObject);
                // Error handling is the same as in the listing request: the error message is shown
                // only when the token and server checks pass, and afterAction is not run.
                if (!isOK) {
                    if (WebHttpResponseParser.globalCheckResponseJsonToken(WebGateDeviceReceivingActivity.this, jsonObject)
                            && WebHttpResponseParser.globalCheckResponseJsonServer(WebGateDeviceReceivingActivity.this,
                            jsonObject)) {
                        jsonObject.optInt("err_code", -1);
                        String errMsg = jsonObject.optString("err_msg");
                        MyDialog.quickShow(WebGateDeviceReceivingActivity.this, errMsg);
                        myLoading.hide();
                        return;
                    }
                    myLoading.hide();
                    return;
                }
                // 当前是操作成功的
                myLoading.hide();
                // afterAction runs only after a successful response; the callers' callbacks then
                // post the row removal to the UI thread themselves.
                if (afterAction != null) {
                    afterAction.run();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // On failure afterAction is skipped, so the row stays in the list and the user can
                // try again.
                myLoading.hide();
            }
        };
        // 放入队列
        WebTaskHelper.getInstance().execute(webTask);
    }
}
