/*
 * Collects an alias for a device whose number arrives by intent, posts a bind request to the
 * server, and moves on once the server accepts it. onCreate reads the optional launch extras into
 * fields: device number, scanned QR bean, user bean and device type. The finish button validates
 * the alias and calls sendBindDeviceData, which picks one of two endpoints depending on whether a
 * QR bean was supplied. On success, the reply's data.did goes to jumpToMarkActivity, which either
 * ends the flow or opens the map-marking screen. The connection type starts as "6" and is replaced
 * by whatever ConnectTypeActivity returns through onActivityResult.
 */
package com.cyvolia.xnpa.activities.web;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.ConnectTypeActivity;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.common.MyLoading;
import com.cyvolia.xnpa.components.commonuser.CommonUserBean;
import com.cyvolia.xnpa.services.interaction.web.WebHttpPostReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpResponseParser;
import com.cyvolia.xnpa.services.interaction.web.WebTask;
import com.cyvolia.xnpa.services.interaction.web.WebTaskHelper;
import com.cyvolia.xnpa.supports.CheckUtil;
import com.cyvolia.xnpa.supports.PermissionUtil;
import com.cyvolia.xnpa.supports.QRCodeEquipInforBean;
import com.cyvolia.xnpa.supports.ThreadUtil;

import org.json.JSONObject;

public class WebNBAliasActivity extends RootActivity implements View.OnClickListener {
    public static final String TAG = "WebNBAliasActivity";

    /**
     * Endpoint used when no QR bean was passed; its body carries did, connectionType, alias, class
     * and manufacturer only.
     */
    private final String URL_ADD_GATEWAY = "/api/device/adddevice";
    /**
     * Endpoint used when a QR bean was passed; besides the common fields it sends the scanned
     * IMEI, IMSI and IOT value as netType.
     */
    private final String URL_ADD_NEWEQUIP = "/api/XiaoNiDevice/addDevice";

    private Button back_btn, finish_btn;
    private TextView title_text_view;
    private EditText alias_edit_text;
    private TextView tv_connect_type;
    /**
     * Set only from the "deviceID" extra; the gateway request sends it as did, while the QR path
     * sends the bean's SN instead.
     */
    private String device_id;//编号
    /**
     * Read from the "devicetype" extra; it is sent as the request's class field and compared with
     * "8" in jumpToMarkActivity to choose the next screen.
     */
    private String mDeviceType;

    //从扫码获取绑定设备的相关信息
    private QRCodeEquipInforBean mEquipInforBean;
    /**
     * Row that opens ConnectTypeActivity; it is shown only when the scanned IOT value is "8", and
     * without a QR bean it keeps its layout visibility.
     */
    private RelativeLayout rl_connectionType;
    //连接平台类型
    private String connectionType = "6";

    //用户信息
    private CommonUserBean mUserBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_nb_alias_activity_layout);

        //获取界面组件
        tv_connect_type = (TextView) findViewById(R.id.tv_connect_type);
        rl_connectionType = (RelativeLayout) findViewById(R.id.rl_connectionType);
        back_btn = (Button) findViewById(R.id.default_title_bar_cancel);
        title_text_view = (TextView) findViewById(R.id.device_id_text_view);
        alias_edit_text = (EditText) findViewById(R.id.nb_alias_edit_text);
        finish_btn = (Button) findViewById(R.id.nb_finsh_btn);
        finish_btn.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        rl_connectionType.setOnClickListener(this);
        //处理启动参数
        Intent intent = getIntent();
        // Each extra is optional; when both deviceID and qrInforBean are present, the QR bean's SN
        // replaces the title text because it is set second.
        if (intent.hasExtra("deviceID")) {
            device_id = intent.getStringExtra("deviceID");
            String device_id_str = "当前编号: " + device_id;
            title_text_view.setText(device_id_str);
        }
        if (intent.hasExtra("qrInforBean")) {
            mEquipInforBean = (QRCodeEquipInforBean) intent.getSerializableExtra("qrInforBean");
            String device_id_str = "当前编号: " + mEquipInforBean.SN;
            title_text_view.setText(device_id_str);
            // equals is called on IOT, so a QR bean passed here must carry a non-null IOT.
            if (mEquipInforBean.IOT.equals("8")) {
                rl_connectionType.setVisibility(View.VISIBLE);
            } else {
                rl_connectionType.setVisibility(View.GONE);
            }
        }
        if (intent.hasExtra("webIntentUserBean")) {
            mUserBean = (CommonUserBean) intent.getSerializableExtra("webIntentUserBean");
        }
        if (intent.hasExtra("devicetype")) {
            mDeviceType = intent.getStringExtra("devicetype");
        }
    }

    /**
     * Builds and runs one bind request. gid is used only when no QR bean exists; otherwise did
     * comes from mEquipInforBean.SN. It returns without sending anything when no user bean was
     * passed, because the token header comes from that bean. Both branches handle the reply the
     * same way: format check, then OK check, then token and server checks.
     */
    private void sendBindDeviceData(final String gid, final String alias, final String deviceType) {
        if (mUserBean == null) {
            return;
        }
        WebTask task;
        if (mEquipInforBean != null) {
            task = new WebTask() {
                MyLoading myLoading;
                WebHttpPostReq req;

                @Override
                public void run() throws Exception {
                    // The loading indicator is created in run and hidden on every exit path of
                    // onSuccess and in onFailure; 30 * 1000 passes 30000 to MyLoading.
                    myLoading = MyLoading.show(WebNBAliasActivity.this, false, 30 * 1000);

                    req = new WebHttpPostReq();
                    req.setBodyParam("did", mEquipInforBean.SN);
                    req.setBodyParam("alias", alias);
                    req.setBodyParam("class", deviceType);
                    req.setBodyParam("connectionType", connectionType);
                    req.setBodyParam("manufacturer", "0");
                    req.setBodyParam("imei", mEquipInforBean.IMEI);
                    req.setBodyParam("imsi", mEquipInforBean.IMSI);
                    req.setBodyParam("netType", mEquipInforBean.IOT);
                    req.setReqHeadParam("token", mUserBean.token);
                    req.post(URL_ADD_NEWEQUIP, null, null);
                }

                @Override
                public void onSuccess() {
                    JSONObject returnJson = WebHttpResponseParser.parseResponse(req.responseContent);

                    if (!WebHttpResponseParser.globalCheckResponseJsonFormat(WebNBAliasActivity.this, returnJson)) {
                        myLoading.hide();
                        return;
                    }

                    // On a not-OK reply the server's err_msg is shown in a dialog only when both
                    // the token and the server checks return true. If either returns false, the
                    // indicator is simply hidden. In every case control returns without
                    // navigating.
                    if (!WebHttpResponseParser.globalCheckResponseJsonOK(WebNBAliasActivity.this, returnJson)) {
                        if (WebHttpResponseParser.globalCheckResponseJsonToken(WebNBAliasActivity.this, returnJson)) {
                            if (WebHttpResponseParser.globalCheckResponseJsonServer(WebNBAliasActivity.this, returnJson)) {
                                returnJson.optInt("err_code", -1);
                                String errMsg = returnJson.optString("err_msg");
                                MyDialog.quickShow(WebNBAliasActivity.this, errMsg);
                                myLoading.hide();
                            } else {
                                myLoading.hide();
                            }
                        } else {
                            myLoading.hide();
                        }
                        return;
                    }
                    myLoading.hide();
                    // If the reply has no data object, optJSONObject returns null and the
                    // optString call throws NullPointerException. This catch absorbs it, so no
                    // navigation happens.
                    try {
                        String did;
                        JSONObject dataJson = returnJson.optJSONObject("data");
                        did = dataJson.optString("did", "");
                        //将did 传递给地图打点界面
                        jumpToMarkActivity(did);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onFailure(Exception e) {
                    myLoading.hide();
                }
            };
        } else {
            // Gateway branch: same flow as above, but it sends gid as did and leaves out IMEI,
            // IMSI and netType.
            task = new WebTask() {
                MyLoading myLoading;
                WebHttpPostReq req;

                @Override
                public void run() throws Exception {
                    myLoading = MyLoading.show(WebNBAliasActivity.this, false, 30 * 1000);
                    req = new WebHttpPostReq();
                    req.setBodyParam("did", gid);
                    req.setBodyParam("connectionType", connectionType);
                    req.setBodyParam("alias", alias);
                    req.setBodyParam("class", deviceType);
                    req.setBodyParam("manufacturer", "0");
                    req.setReqHeadParam("token", mUserBean.token);
                    req.post(URL_ADD_GATEWAY, null, null);
                }

                @Override
                public void onSuccess() {
                    JSONObject returnJson = WebHttpResponseParser.parseResponse(req.responseContent);

                    if (!WebHttpResponseParser.globalCheckResponseJsonFormat(WebNBAliasActivity.this, returnJson)) {
                        myLoading.hide();
                        return;
                    }

                    if (!WebHttpResponseParser.globalCheckResponseJsonOK(WebNBAliasActivity.this, returnJson)) {
                        if (WebHttpResponseParser.globalCheckResponseJsonToken(WebNBAliasActivity.this, returnJson)) {
                            if (WebHttpResponseParser.globalCheckResponseJsonServer(WebNBAliasActivity.this, returnJson)) {
                                returnJson.optInt("err_code", -1);
                                String errMsg = returnJson.optString("err_msg");
                                MyDialog.quickShow(WebNBAliasActivity.this, errMsg);
                                myLoading.hide();
                            } else {
                                myLoading.hide();
                            }
                        } else {
                            myLoading.hide();
                        }
                        return;
                    }
                    myLoading.hide();
                    try {
                        String did;
                        JSONObject dataJson = returnJson.optJSONObject("data");
                        did = dataJson.optString("did", "");
                        //将did 传递给地图打点界面
                        jumpToMarkActivity(did);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onFailure(Exception e) {
                    myLoading.hide();
                }
            };
        }
        // The anonymous tasks keep req and myLoading as fields, so onSuccess and onFailure can
        // reach the response and the indicator created in run.
        WebTaskHelper.getInstance().execute(task);
    }

    /**
     * Called from onSuccess with the server's did. mDeviceType must already be set from the
     * "devicetype" extra, since equals is called on it. For "8" it sets result code 200 and calls
     * clearActivitiesUtil with WebWelcomeActivity through ThreadUtil.postOnUI. Otherwise it opens
     * the mark-location screen.
     */
    private void jumpToMarkActivity(final String did) {
        //这里判断父界面结束两个界面结束。
        if (mDeviceType.equals("8")) {
            ThreadUtil.postOnUI(new Runnable() {
                @Override
                public void run() {
                    ThreadUtil.postOnUI(new Runnable() {
                        @Override
                        public void run() {
                            setResult(200);
                            clearActivitiesUtil(WebWelcomeActivity.class);
                        }
                    });
                }
            });
        } else {
            // The user bean and did go under "webIntentUserBean" and "DeviceID"; this activity is
            // not finished, so back returns here.
            Intent intent = new Intent(this, WebMarkLocationActivity.class);
            intent.putExtra("webIntentUserBean", mUserBean);
            intent.putExtra("DeviceID", did);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nb_finsh_btn://点击完成
                String nb_alias = alias_edit_text.getText().toString();
                String device_id_str = device_id;
                String mDeviceType_str = mDeviceType;

                // Copied before validation so that onRequestPermissionsResult can resend the same
                // request after the permission prompt.
                m_alias = nb_alias;
                m_device_id_str = device_id_str;
                m_device_type_str = mDeviceType_str;

                // Validation stops at the first failing check. The alias must be non-empty,
                // contain none of the characters CheckUtil treats as special, and have a length
                // from 1 to 50 as CheckUtil measures it. The label "别名" is passed for CheckUtil's
                // message.
                if (CheckUtil.isEmpty(this, nb_alias, "别名")) {
                    return;
                }
                if (CheckUtil.isSpecialChar(this, nb_alias, "别名")) {
                    return;
                }
                if (CheckUtil.isNotInRange(this, nb_alias, 1, 50, "别名")) {
                    return;
                }
                Log.e("点击完成", nb_alias);
                // When location permission is not reported available, nothing is sent here; the
                // saved m_ fields let a granted result for request code 1 send it instead.
                if (PermissionUtil.isLocationGroupAvable(this)) {
                    sendBindDeviceData(device_id_str, nb_alias, mDeviceType_str);
                }
                break;
            case R.id.default_title_bar_cancel://返回
                finish();
                break;
            case R.id.rl_connectionType:
                Intent intent_ct = new Intent(this, ConnectTypeActivity.class);
                // Request code 1101 is what onActivityResult matches to pick up the chosen
                // connection type.
                startActivityForResult(intent_ct, 1101);
                break;
        }
    }


    //权限申请通过后绑定时使用的参数
    private String m_device_type_str;
    /**
     * Snapshot of the last finish-button attempt; these stay null until the button has been
     * pressed at least once.
     */
    private String m_device_id_str;
    private String m_alias;
    //位置权限申请结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only request code 1 is handled. An empty result array, as when the prompt is
                // dismissed, counts as denial and shows the toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendBindDeviceData(m_device_id_str, m_alias, m_device_type_str);
                } else {
                    Toast.makeText(this, "抱歉App尚未取得位置权限,请到权限管理中开启", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ConnectTypeActivity may return no intent, for example when cancelled; connectionType
        // then keeps its previous value.
        if (data == null) {
            return;
        }
        if (requestCode == 1101) {
            // The returned value replaces the one sent with the next bind request. "2" shows the
            // mobile-platform label and any other value shows the telecom-platform label. The
            // extra must be present, since equals is called on it.
            connectionType = data.getStringExtra("connectionType");
            if (connectionType.equals("2")) {
                tv_connect_type.setText("移动平台");
            } else {
                tv_connect_type.setText("电信平台");
            }
            tv_connect_type.setTextColor(getResources().getColor(R.color.ap_device_manager_card_title));
        }
    }
}
