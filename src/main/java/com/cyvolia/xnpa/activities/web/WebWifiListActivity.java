/*
 * Lists nearby Wi-Fi networks, lets the user pick one and type its password, then registers the
 * device reached through it under an alias. Scan results and connect outcomes arrive as intents in
 * handleReceiveMessage: scans rebuild the de-duplicated list on the UI thread, and success opens
 * an alias dialog whose confirm button calls sendGIDData. The row tapped in onItemClick is stored
 * in mCurrentWiFiScanResult and read by the password dialog, and the gid from the success intent
 * is stored in mConnectGid and read by the alias dialog. device_type from the launch intent picks
 * the connect route ("470" goes through APSendControl) and is sent as the device class. onDestroy
 * closes the Wi-Fi connection and stops TaskService.
 */
package com.cyvolia.xnpa.activities.web;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.common.MyLoading;
import com.cyvolia.xnpa.components.commonuser.CommonUserBean;
import com.cyvolia.xnpa.components.webwifi.WebWiFiBean;
import com.cyvolia.xnpa.components.webwifi.WebWifiDeviceAdapter;
import com.cyvolia.xnpa.services.connection.web.WiFiConnectHelper;
import com.cyvolia.xnpa.services.interaction.ap.send.APSendControl;
import com.cyvolia.xnpa.services.interaction.web.WebHttpPostReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpResponseParser;
import com.cyvolia.xnpa.services.interaction.web.WebTask;
import com.cyvolia.xnpa.services.interaction.web.WebTaskHelper;
import com.cyvolia.xnpa.services.taskservice.TaskControl;
import com.cyvolia.xnpa.services.taskservice.TaskService;
import com.cyvolia.xnpa.supports.CheckUtil;
import com.cyvolia.xnpa.supports.ThreadUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Screen that shows the scan list, the password dialog and the alias dialog, and reacts to both
 * its own buttons and the list rows.
 */
public class WebWifiListActivity extends RootActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Button mCancelBtn, mWiFiConnectBtn;
    private ListView mDataListView;
    private WebWifiDeviceAdapter mDataAdapter;
    private List<WebWiFiBean> mDataSourceList;
    /**
     * Set only by onItemClick; stays null until a row is tapped, and while null the connect button
     * does nothing.
     */
    private ScanResult mCurrentWiFiScanResult;
    private MyLoading mLoading;
    /**
     * Built lazily by whichever of the "wifiConnectSuccess" or "apWifi" branches runs first, and
     * reused afterwards, so that branch's confirm and show listeners stay attached for the
     * activity's lifetime.
     */
    private MyDialog mAliasDialog;
    private CommonUserBean mUserBean;
    /**
     * Read from the "devicetype" extra: null skips the initial scan, "8" shows the tip dialog,
     * "470" routes the password to APSendControl, and the value is posted as the "class" field.
     */
    private String device_type;
    /**
     * Read from the "devicegid" extra; used as the device id only in the AP ("apWifi") path.
     */
    private String device_gid;
    /**
     * Relative path handed to WebHttpPostReq.post when adding the device.
     */
    private final String URL_ADD_GATEWAY = "/api/device/adddevice";
    private MyDialog mPasswordDialog;
    /**
     * Decimal form of the long from the "wifiConnectSuccess" extra, e.g. 12345 becomes "12345"; a
     * missing long gives "-1".
     */
    private String mConnectGid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_wifi_list_activity_layout);
        setStatusBarColorID(R.color.web_model_theme_color);
        registerTitleBarID(R.id.title_bar);
        mDataSourceList = new ArrayList<>();
        Intent intent = getIntent();
        // All three extras are optional; without a user bean, sendGIDData returns before building
        // any request.
        if (intent.hasExtra("webIntentUserBean")) {
            mUserBean = (CommonUserBean) intent.getSerializableExtra("webIntentUserBean");
        }
        if(intent.hasExtra("devicetype")){
            device_type = intent.getStringExtra("devicetype");
        }
        if(intent.hasExtra("devicegid")){
            device_gid = intent.getStringExtra("devicegid");
        }
        //初始化标题栏.
        RelativeLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.web_model_theme_color));
        TextView titleTV = titleBar.findViewById(R.id.default_title_bar_title);
        titleTV.setText(R.string.web_wifi_list_activity_title);
        titleTV.setTextColor(getResources().getColor(R.color.web_model_title_bar_title_color));
        mCancelBtn = titleBar.findViewById(R.id.default_title_bar_cancel);
        mCancelBtn.setOnClickListener(this);
        //ListView.
        mDataListView = findViewById(R.id.web_wifi_list);
        mDataListView.setOnItemClickListener(this);
        //Button.
        mWiFiConnectBtn = findViewById(R.id.web_wifi_connect_btn);
        mWiFiConnectBtn.setOnClickListener(this);
        //注册监听器.
        TaskControl.registerWiFiListener(this);
        // Registered before the scan starts so scan results can reach handleReceiveMessage.
        TaskControl.registerWiFiDelegate(this);
        //请求动态权限 ACCESS_COARSE_LOCATION.
        int sdCardPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (sdCardPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
        //开始扫描WiFi.
        if (this.device_type != null) {
            TaskControl.startWiFiScan(this);
        }

        if ("8".equals(device_type)) {
            showTipDialog();
        }

    }


    @Override
    protected void onDestroy() {
        //关闭WiFi连接.
        WiFiConnectHelper.getInstance().closeConnect();
        //关闭后台服务.
        stopService(new Intent(this, TaskService.class));
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //取消.
            case R.id.default_title_bar_cancel:
                finish();
                break;
            case R.id.web_wifi_connect_btn:
                // The password dialog is built once, and later clicks only call show() again on
                // the same dialog. The confirm listener reads the current selection when pressed.
                final ScanResult finalWiFiInfo = mCurrentWiFiScanResult;
                // Guards against pressing connect before any row has been selected.
                if (finalWiFiInfo == null) {
                    return;
                }
                try {
                    //弹出输入密码Dialog.
                    if (mPasswordDialog == null) {
                        //Dialog.
                        MyDialog.Builder mDialogBuilder = new MyDialog.Builder(this);
                        View dialogContent = LayoutInflater.from(this).inflate(R.layout.web_wifi_list_activity_password_layout, null);
                        mDialogBuilder.setContentView(dialogContent);
                        mPasswordDialog = mDialogBuilder.create();
                        mPasswordDialog.setCancelable(true);
                        mPasswordDialog.setCanceledOnTouchOutside(true);
                        final EditText passwordInput = dialogContent.findViewById(R.id.web_wifi_device_info_input);
                        Button confirmBtn = dialogContent.findViewById(R.id.web_wifi_device_connect_btn);
                        confirmBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Both branches trim the password, so leading and trailing spaces
                                // are never sent; "470" passes SSID and password to APSendControl,
                                // other types connect with the full ScanResult.
                                if (device_type.equals("470")) {
                                    String password = passwordInput.getText().toString().trim();
                                    try {
                                        APSendControl.doApSetting(mCurrentWiFiScanResult.SSID, password);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    String password = passwordInput.getText().toString().trim();
                                    WiFiConnectHelper.getInstance().connect(getApplicationContext(), mCurrentWiFiScanResult, password);
                                }
                                //关闭Dialog.
                                mPasswordDialog.dismiss();
                                //提示正在连接.
                                mLoading = MyLoading.show(WebWifiListActivity.this, true, R.string.web_wifi_list_connecting);
                            }
                        });
                        //DialogShow
                        mPasswordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                // Clears the field on every show, so a password typed earlier does
                                // not reappear.
                                passwordInput.setText("");
                            }
                        });
                    }
                    mPasswordDialog.show();
                } catch (Exception ecx) {
                    Log.e("异常", ecx.toString());
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ScanResult comes from the tapped row view's tag under key
        // web_wifi_device_scan_result, not from the list position.
        mCurrentWiFiScanResult = (ScanResult) view.getTag(R.id.web_wifi_device_scan_result);
        // Marks the tapped row as checked, and the notify call redraws the list so the mark shows.
        mDataAdapter.setCheckedItemIndex(position);
        mDataAdapter.notifyDataSetChanged();
    }


    @Override
    public void handleReceiveMessage(Intent intent) {
        super.handleReceiveMessage(intent);
        //扫描广播.
        if (intent.hasExtra("activityWiFiScanResult") && ((ArrayList) intent.getParcelableArrayListExtra("activityWiFiScanResult") != null)) {
            //开始解析接收到的数据,用于展示.并适配数据.
            List scanResult = (ArrayList) intent.getParcelableArrayListExtra("activityWiFiScanResult");
            final List deviceArray = scanResult;
            // An empty scan returns early, leaving the previously shown list unchanged.
            if (scanResult.size() == 0) {
                return;
            }
            // Rebuild happens on the UI thread because it mutates the list backing the adapter and
            // the ListView.
            ThreadUtil.postOnUI(new Runnable() {
                @Override
                public void run() {
                    // The adapter holds mDataSourceList itself, so it is cleared and refilled in
                    // place; the adapter is created only on the first non-empty scan.
                    mDataSourceList.clear();
                    if (null == mDataAdapter) {
                        mDataAdapter = new WebWifiDeviceAdapter(WebWifiListActivity.this, mDataSourceList);
                        mDataListView.setAdapter(mDataAdapter);
                    }
                    List nameArray = new ArrayList();
                    for (int i = 0; i < deviceArray.size(); i++) {
                        WebWiFiBean scanResult = new WebWiFiBean();
                        scanResult.scanResult = (ScanResult) deviceArray.get(i);
                        String temp = scanResult.scanResult.SSID;
                        // Entries with an empty SSID are skipped.
                        if (!TextUtils.isEmpty(temp)) {

                            // Only the first result per SSID is kept: scanning A, B, A, "" shows A
                            // then B.
                            if (!nameArray.contains(temp)) {
                                nameArray.add(temp);

                                mDataSourceList.add(scanResult);

                            }
                        }

                    }

                    nameArray.clear();
                    mDataAdapter.notifyDataSetChanged();
                }

            });

            //WiFi连接成功广播.
        } else if (intent.hasExtra("wifiConnectSuccess")) {
            // Connect-success broadcast; the gid is kept in a field so the alias dialog reads the
            // latest value when shown or confirmed.
            final String gid = String.valueOf(intent.getLongExtra("wifiConnectSuccess", -1));
            mConnectGid = gid;
            // Hides the "connecting" indicator shown by the password dialog.
            if (null != mLoading && mLoading.isShowing())
                mLoading.hide();
            //弹出输入别名Dialog.
            if (mAliasDialog == null) {
                //Dialog.
                MyDialog.Builder mDialogBuilder = new MyDialog.Builder(this);
                mDialogBuilder.setTitle(R.string.common_tip);
                View dialogContent = LayoutInflater.from(this).inflate(R.layout.web_wifi_list_activity_alias_layout, null);
                mDialogBuilder.setContentView(dialogContent);
                mAliasDialog = mDialogBuilder.create();
                mAliasDialog.setCancelable(true);
                mAliasDialog.setCanceledOnTouchOutside(true);
                final EditText aliasInput = dialogContent.findViewById(R.id.web_wifi_device_alias_input);
                Button confirmBtn = dialogContent.findViewById(R.id.web_wifi_device_confirm_btn);
                confirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String alias = aliasInput.getText().toString().trim();
                        // Checks run in order (empty, special characters, length 1 to 50); the
                        // first one that returns true stops the submit.
                        if (CheckUtil.isEmpty(WebWifiListActivity.this, alias, "别名")) {
                            return;
                        }
                        if (CheckUtil.isSpecialChar(WebWifiListActivity.this, alias, "别名")) {
                            return;
                        }
                        if (CheckUtil.isNotInRange(WebWifiListActivity.this, alias, 1, 50, "别名")) {
                            return;
                        }
                        // Reads mConnectGid at click time, so a later success message changes
                        // which gid is sent.
                        sendGIDData(mConnectGid, alias);
                    }
                });
                mAliasDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // Pre-fills the alias with the connected gid, e.g. "12345".
                        aliasInput.setText("" + mConnectGid);

                    }
                });
            }
            mAliasDialog.show();
            //WiFi连接失败广播.
        } else if (intent.hasExtra("wifiConnectFailure")) {
            String failureWiFiName = intent.getStringExtra("wifiConnectFailure");
            if (null != mLoading && mLoading.isShowing())
                mLoading.hide();
            // Failure only shows a message; the list and the current selection stay as they were,
            // so the user can retry.
            MyDialog.quickShow(this, getString(R.string.web_wifi_list_connecting_failure));


            //ap连接成功回调
        } else if (intent.hasExtra("apWifi")) {
            if (null != mLoading && mLoading.isShowing())
                mLoading.hide();
            APSendControl.exitAP();
            if (mAliasDialog == null) {
                //Dialog.
                MyDialog.Builder mDialogBuilder = new MyDialog.Builder(this);
                mDialogBuilder.setTitle(R.string.common_tip);
                View dialogContent = LayoutInflater.from(this).inflate(R.layout.web_wifi_list_activity_alias_layout, null);
                mDialogBuilder.setContentView(dialogContent);
                mAliasDialog = mDialogBuilder.create();
                mAliasDialog.setCancelable(true);
                mAliasDialog.setCanceledOnTouchOutside(true);
                final EditText aliasInput = dialogContent.findViewById(R.id.web_wifi_device_alias_input);
                Button confirmBtn = dialogContent.findViewById(R.id.web_wifi_device_confirm_btn);
                confirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String alias = aliasInput.getText().toString().trim();
                        //别名检测.
                        if (CheckUtil.isEmpty(WebWifiListActivity.this, alias, "别名")) {
                            return;
                        }
                        if (CheckUtil.isSpecialChar(WebWifiListActivity.this, alias, "别名")) {
                            return;
                        }
                        if (CheckUtil.isNotInRange(WebWifiListActivity.this, alias, 1, 50, "别名")) {
                            return;
                        }
                        try {
                            // This path registers the gid from the launch intent rather than the
                            // one from a connect broadcast.
                            sendGIDData(device_gid, alias);
                        } catch (Exception e) {
                            Log.e("catch", e.toString());
                        }
                    }
                });
                mAliasDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // Unlike the connect-success path, the alias field starts empty here.
                        aliasInput.setText("");

                    }
                });
            }
            mAliasDialog.show();

        }
    }

    //发送GID和Alias,添加设备.
    private void sendGIDData(final String gid, final String alias) {
        // Without a logged-in user there is no token, so nothing is sent and no feedback is shown.
        if (null == mUserBean) {
            //用户信息为空时，直接返回不作操作.
            return;
        }
        WebTask webTask = new WebTask() {
            WebHttpPostReq req;
            MyLoading myLoading;

            @Override
            public void run() throws Exception {
                // The loading indicator is created inside run and kept in the task, so onSuccess
                // and onFailure can hide it.
                myLoading = MyLoading.show(WebWifiListActivity.this, false, 30000);
                //添加设备的请求.
                req = new WebHttpPostReq();
                // Body carries the device id, the alias, the device type as "class" and a fixed
                // manufacturer "0"; the user's token goes in the header.
                req.setBodyParam("did", gid);
                req.setBodyParam("alias", alias);
                req.setBodyParam("class", device_type);
                req.setBodyParam("manufacturer", "0");
                req.setReqHeadParam("token", mUserBean.token);
                req.post(URL_ADD_GATEWAY, null, null);

            }

            @Override
            public void onSuccess() {
                // Response handling: a malformed body, a non-OK result and a failure all hide the
                // loading indicator before returning.
                JSONObject json = WebHttpResponseParser.parseResponse(req.responseContent);
                if (!WebHttpResponseParser.globalCheckResponseJsonFormat(WebWifiListActivity.this, json)) {
                    myLoading.hide();
                    return;
                }
                //检查返回是否成功,以及TOKEN和服务器状态.
                if (!WebHttpResponseParser.globalCheckResponseJsonOK(WebWifiListActivity.this, json)) {
                    // The server's err_msg is shown only when both the token and server checks
                    // pass; otherwise only the indicator is hidden.
                    if (WebHttpResponseParser.globalCheckResponseJsonToken(WebWifiListActivity.this, json) && WebHttpResponseParser.globalCheckResponseJsonServer(WebWifiListActivity.this, json)) {
                        int code = json.optInt("err_code", -1);
                        String message = json.optString("err_msg");
                        MyDialog.quickShow(WebWifiListActivity.this, message);
                        myLoading.hide();
                    } else {
                        myLoading.hide();
                    }
                    return;
                }
                myLoading.hide();
                //返回
                ThreadUtil.postOnUI(new Runnable() {
                    @Override
                    public void run() {
                        WebWifiListActivity.this.setResult(RESULT_OK);
                        clearActivitiesUtil(WebWelcomeActivity.class);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                // A request failure only hides the indicator; the alias dialog stays open for
                // another try.
                myLoading.hide();
            }
        };
        //执行.
        WebTaskHelper.getInstance().execute(webTask);
    }

    private void showTipDialog() {
        int height = 0;
        if (Build.VERSION.SDK_INT >= 19) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            height = metrics.heightPixels;
        } else {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            height = displayMetrics.heightPixels;
        }
        View alertView = LayoutInflater.from(this).inflate(R.layout.web_wifi_list_tip_dialog_layout, null);
        final Dialog dialog = new Dialog(this);
        // Window features must be requested before setContentView, so this line has to stay ahead
        // of the next one.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(alertView);
        // A transparent background together with a MATCH_PARENT (-1) width and height and top
        // gravity makes the tip fill the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setLayout(-1, -1);
        dialog.getWindow().setGravity(Gravity.TOP);
        // Not cancelable, so back and outside touches do not dismiss it; only the key listener and
        // the two buttons can.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        //按返回键关闭并退出
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Back dismisses the tip and closes the whole screen; returning false leaves the
                // key event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissTipDialog(dialog);
                    WebWifiListActivity.this.finish();
                }
                return false;
            }
        });
        // Shown before its buttons are wired; the views already exist because the content view was
        // set above.
        dialog.show();
        TextView title = alertView.findViewById(R.id.default_title_bar_title);
        title.setText(R.string.web_wifi_list_tip_dialog_title);
        Button cancel = alertView.findViewById(R.id.default_title_bar_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissTipDialog(dialog);
                WebWifiListActivity.this.finish();
            }
        });
        Button confirm = alertView.findViewById(R.id.web_wifi_list_tip_dialog_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissTipDialog(dialog);
                // Confirm closes the tip and starts a scan, whose results then fill the list
                // through handleReceiveMessage.
                TaskControl.startWiFiScan(WebWifiListActivity.this);
            }
        });
    }

    /**
     * Shared by all three exits of the tip dialog.
     */
    private void dismissTipDialog(Dialog dialog) {
        dialog.dismiss();
    }
}
