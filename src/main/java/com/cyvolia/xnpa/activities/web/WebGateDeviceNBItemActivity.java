/*
 * Shows the live status of one device reached through a gateway and lets the user locate it, reset
 * it or silence its alarm. onCreate reads the gateway bean, user bean and flags from the Intent,
 * then configerUI starts the status request and wires the buttons. The status request's success
 * handler copies the server's data object into an NBInforBean and posts configerInfor through
 * ThreadUtil.postOnUI, which fills the views. Button clicks go through onClick to the location
 * screen, doRestart or doDeviceMakeSilence; each request sends the gateway's commonGateItemID and
 * the user's token, and all of them check the response in the same way.
 */
package com.cyvolia.xnpa.activities.web;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.common.MyLoading;
import com.cyvolia.xnpa.components.commondevice.CommonDeviceBean;
import com.cyvolia.xnpa.components.commongate.CommonGateBean;
import com.cyvolia.xnpa.components.commonuser.CommonUserBean;
import com.cyvolia.xnpa.components.nbdevice.NBInforBean;
import com.cyvolia.xnpa.services.interaction.web.WebHttpGetReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpPostReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpResponseParser;
import com.cyvolia.xnpa.services.interaction.web.WebTask;
import com.cyvolia.xnpa.services.interaction.web.WebTaskHelper;
import com.cyvolia.xnpa.supports.ThreadUtil;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the title bar cancel button and the three action buttons;
 * onClick dispatches on the view id.
 */
public class WebGateDeviceNBItemActivity extends RootActivity implements View.OnClickListener {
    private TextView title;

    /**
     * Relative paths handed to WebHttpGetReq and WebHttpPostReq: the run-status path is fetched on
     * open, the reset path by doRestart, and one of the two silence paths is chosen by device
     * class in doDeviceMakeSilence.
     */
    private final String URL_DEVICE_RUN_STATUS = "/api/device/getdevicerunningstatus";
    private final String URL_DEVICE_RESET = "/api/device/devicereset";
    private final String URL_DEVICE_MAKE_SILENCE_COMMAND = "/api/XiaoNiDevice/DeviceCommand";
    private final String URL_DEVICE_MAKE_SILENCE = "/api/Device/CMute";
    private TextView mBattroyTextView;
    private TextView mSingoTextView;
    private TextView mDeviceStateTextView;
    private TextView mAddressTextView;
    private ImageView mSimpleDraweeView;
    private TextView mDeviceHexidTextView;
    /**
     * Gateway bean from the Intent. Its commonGateItemID identifies the device in every request,
     * and its deviceclassid decides which buttons show and which silence endpoint is used.
     * onCreate and configerUI read it directly, so callers must pass GATEWAY_INFO_CONTENT.
     */
    private CommonGateBean mGateBean;
    private CommonDeviceBean mDeviceBean;
    private CommonUserBean mUserBean;
    private Button makeSilenceBtn;

    public static final String DEVICE_INFO_CONTENT = "device_info_content";
    public static final String GATEWAY_INFO_CONTENT = "gateway_info_content";
    /**
     * Set from DEVICE_IS_SHARE; when true the location, reset and silence buttons are hidden and
     * get no listeners.
     */
    private boolean isShare = false;
    public static final String IS_BACK_HOME = "is_back_home";
    /**
     * True whenever the IS_BACK_HOME extra is present, whatever its value. It makes configerInfor
     * take the title from the server's device name, and it makes cancel return to
     * WebWelcomeActivity instead of only finishing.
     */
    private boolean mIsBackHome = false;
    public static final String DEVICE_IS_SHARE = "device_is_share";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.web_gate_device_nb_item_activity_layout);

        /*
         * 设置这个Activity的状态栏以及title_bar的背景色。
         */
        setStatusBarColorID(R.color.web_model_theme_color);
        registerTitleBarID(R.id.title_bar);
        RelativeLayout titleBar = (RelativeLayout) this.findViewById(R.id.title_bar);// 初始化TitleBar
        
        /*
         * 设置这个TitleBar的背景色和文字颜色和取消按钮的监听。
         */
        titleBar.setBackgroundColor(getResources().getColor(R.color.web_model_theme_color));// 设置背景色

        title = (TextView) titleBar.findViewById(R.id.default_title_bar_title);
        title.setTextColor(getResources().getColor(R.color.web_model_title_bar_title_color));
        // 设置标题文字颜色

        Button cancel = (Button) titleBar.findViewById(R.id.default_title_bar_cancel);
        cancel.setOnClickListener(this);

        // 保存一些信息
        Intent intent = getIntent();
        if (intent.hasExtra(WebGateDeviceNBItemActivity.GATEWAY_INFO_CONTENT)) {
            mGateBean = (CommonGateBean) intent.getSerializableExtra(WebGateDeviceNBItemActivity.GATEWAY_INFO_CONTENT); // 保存网关的信息
        }
        mDeviceBean = null; // 这个界面，几乎不需要intent传递来的deviceBean，所以直接就是null
        if (intent.hasExtra("webIntentUserBean")) {
            mUserBean = (CommonUserBean) intent.getSerializableExtra("webIntentUserBean"); // 保存用户的信息
        }
        if (intent.hasExtra(WebGateDeviceNBItemActivity.IS_BACK_HOME)) {
            mIsBackHome = true;
        } else {
            // mDeviceBean was just set to null, so the title here always comes from
            // mGateBean.deviceInfo. In back-home mode the title is left empty until configerInfor
            // sets it.
            title.setText(mDeviceBean == null ? mGateBean.deviceInfo : mDeviceBean.place);
        }

        if (intent.hasExtra(DEVICE_IS_SHARE)) {
            isShare = intent.getBooleanExtra(DEVICE_IS_SHARE, false);
        }
        // Must run after the beans and isShare are set, because it starts the status request with
        // mGateBean and mUserBean and decides which buttons are visible.
        configerUI(isShare);
    }

    private void configerUI(boolean isShare) {
        // The status request starts before the views below are looked up. configerInfor, posted
        // from the request's success path, writes into these views and into makeSilenceBtn, so
        // they must all be assigned by the time it runs.
        getNBDeviceInfor();

        mAddressTextView = (TextView) this.findViewById(R.id.web_gate_device_address_info);
        mSimpleDraweeView = (ImageView) this.findViewById(R.id.product_icon_simple_view);
        mDeviceStateTextView = (TextView) this.findViewById(R.id.web_gate_device_status_info);
        mSingoTextView = (TextView) this.findViewById(R.id.web_gate_device_signal_info);
        mBattroyTextView = (TextView) this.findViewById(R.id.web_gate_device_battery_info);
        mDeviceHexidTextView = (TextView) this.findViewById(R.id.device_id_text_view);

        Button devicelocation = (Button) this.findViewById(R.id.web_gate_device_location);
        Button devicerecover = (Button) this.findViewById(R.id.web_gate_device_recover);
        makeSilenceBtn = (Button) this.findViewById(R.id.web_gate_device_make_silence);
        // In share mode the screen is read-only: all three buttons are hidden and the method
        // returns before listeners and icons are set. The status views above are already found, so
        // the status display still works.
        if (isShare) {
            devicelocation.setVisibility(View.GONE);
            devicerecover.setVisibility(View.GONE);
            makeSilenceBtn.setVisibility(View.GONE);
            return;
        } else if (mGateBean.deviceclassid.equals("471") || mGateBean.deviceclassid.equals("472")
                || mGateBean.deviceclassid.equals("479")) {// 这些设备类型不显示复位按钮
            // Device classes 471, 472 and 479 hide only the reset button. Class 479 also switches
            // the silence endpoint in doDeviceMakeSilence.
            devicerecover.setVisibility(View.GONE);
        }
        devicelocation.setOnClickListener(this);
        devicerecover.setOnClickListener(this);
        makeSilenceBtn.setOnClickListener(this);
        //动态获取当前屏幕的三围数
        WindowManager wm = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Icons are scaled to a square about 5.28% of the screen width. For a 1080 px wide screen
        // that is 1080 × 0.052778 ≈ 57 px per side. setBounds is required because
        // setCompoundDrawables uses the drawable bounds as given.
        int w = outMetrics.widthPixels;
        //动态的修改这个drawable的大小
        double drawableWidth = (w * 0.0527780f);
        Drawable drawableAddress = getResources().getDrawable(R.drawable.nb_address);
        drawableAddress.setBounds(0, 0, (int)drawableWidth , (int)drawableWidth);
        devicelocation.setCompoundDrawables(drawableAddress, null, null, null);

        Drawable drawableSilence = getResources().getDrawable(R.drawable.nb_silence);
        drawableSilence.setBounds(0, 0, (int)drawableWidth , (int)drawableWidth);
        devicerecover.setCompoundDrawables(drawableSilence, null, null, null);
        devicerecover.setEnabled(false);
        
        Drawable drawableMakeSilence = getResources().getDrawable(R.drawable.nb_reset);
        drawableMakeSilence.setBounds(0, 0, (int)drawableWidth , (int)drawableWidth);
        makeSilenceBtn.setCompoundDrawables(drawableMakeSilence, null, null, null);
        // The silence button starts disabled. configerInfor enables it only when the device
        // reports status "1", the fire-alarm state.
        makeSilenceBtn.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        /* 标题栏的 */
        case R.id.default_title_bar_cancel:
            // In back-home mode cancel posts a task that sets RESULT_OK and calls
            // clearActivitiesUtil with WebWelcomeActivity. Otherwise it just finishes this screen.
            if (mIsBackHome) {
                ThreadUtil.postOnUI(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK);
                        clearActivitiesUtil(WebWelcomeActivity.class);
                    }
                });
            } else {
                finish();
            }
            break;
        case R.id.web_gate_device_location:
            // The location screen receives the same gateway bean, user bean and share flag this
            // screen got. Any exception while starting it is only logged, so the click then does
            // nothing visible.
            try {
                Intent intent1 = new Intent(this, WebDeviceLocationActivity.class);
                intent1.putExtra(GATEWAY_INFO_CONTENT, mGateBean);
                intent1.putExtra("webIntentUserBean", mUserBean);
                intent1.putExtra(DEVICE_IS_SHARE, isShare);
                startActivity(intent1);
            } catch (Exception e) {
                Log.e("异常", e.toString());
            }
            break;
        case R.id.web_gate_device_recover:
            doRestart();
            break;
        case R.id.web_gate_device_make_silence:
            doDeviceMakeSilence();
            break;
        default:
            break;
        }
    }

    /**
     * Fills the views from a parsed NBInforBean. It is called only through the UI post at the end
     * of getNBDeviceInfor's success path.
     */
    private void configerInfor(NBInforBean inforBean) {
        String imageUrl = "http://images.example:5007";
        // The server's iconUrl path is appended directly to the fixed image base with no separator
        // added, so an iconUrl of "/a.png" yields base + "/a.png".
        final Uri uri = Uri.parse(imageUrl.concat(inforBean.device_icon_url));
        if (mIsBackHome) {
            title.setText(inforBean.device_name);
        }
        // Maps the status code to a colour and label: "0" normal, "255" offline, "2" fault, "1"
        // fire alarm. Only the fire-alarm case enables silencing. Any other code leaves the status
        // view unchanged.
        if ("0".equals(inforBean.device_status)) {
            mDeviceStateTextView.setTextColor(getResources().getColor(R.color.device_status_normal_color));
            mDeviceStateTextView.setText("正常");
        } else if ("255".equals(inforBean.device_status)) {
            mDeviceStateTextView.setTextColor(getResources().getColor(R.color.device_status_off_line_color));
            mDeviceStateTextView.setText("离线");
        } else if ("2".equals(inforBean.device_status)) {
            mDeviceStateTextView.setTextColor(getResources().getColor(R.color.device_status_broken_color));
            mDeviceStateTextView.setText("故障");
        } else if ("1".equals(inforBean.device_status)) {
            mDeviceStateTextView.setTextColor(getResources().getColor(R.color.device_status_fire_alarm_color));
            mDeviceStateTextView.setText("火警");
            makeSilenceBtn.setEnabled(true);
        }

        mDeviceHexidTextView.setText(inforBean.device_hex_did);
        // Glide shows place_holder in the icon view until the device image has loaded.
        Glide.with(this).load(uri).placeholder(R.drawable.place_holder).into(mSimpleDraweeView);
        // A multi-line address with exactly two lines is shown as the second line followed by the
        // first, with no separator: "A\nB" becomes "BA". Any other line count, or an address
        // without a newline, shows "-".
        if (inforBean.device_address.contains("\n")) {
            String[] arrayString = inforBean.device_address.split("\n");
            StringBuffer stringBuffer = new StringBuffer("-");
            /* 转化新设备返回的地址字符串 */
            if (arrayString.length == 2) {
                stringBuffer = new StringBuffer();
                stringBuffer.append(arrayString[1]);
                stringBuffer.append(arrayString[0]);
            }
            mAddressTextView.setText(stringBuffer);
        } else {
            mAddressTextView.setText("-");
        }

        // device_signal must parse as an integer. Levels 1 to 4 map to weak, fairly weak, fairly
        // strong and strong. Any other value, including the "0" set when the server omits signal,
        // keeps the default label 弱 (weak).
        int signalInt = new Integer(inforBean.device_signal).intValue();
        String signalStr = "弱";
        switch (signalInt) {
        case 1:
            signalStr = "弱";
            break;
        case 2:
            signalStr = "较弱";
            break;
        case 3:
            signalStr = "较强";
            break;
        case 4:
            signalStr = "强";
            break;
        default:
            break;
        }
        mSingoTextView.setText(signalStr);

        // 检查电池电量，如果电池电量大于100%则不显示100%，而显示98%
        if (new Integer(inforBean.device_battery).intValue() > 100) {
            // device_battery must parse as an integer. A reading above 100 is shown as 98%, so
            // "120" displays "98%". A missing battery, stored as "0", shows "0%".
            inforBean.device_battery = "98";
        }
        mBattroyTextView.setText(inforBean.device_battery + "%");
    }

    @Override
    public void handleReceiveMessage(Intent intent) {
        super.handleReceiveMessage(intent);
    }

    /**
     * Fetches the device's running status for mGateBean.commonGateItemID, authenticated by
     * mUserBean.token. On success it builds an NBInforBean and hands it to configerInfor.
     */
    private void getNBDeviceInfor() {
        WebTask task = new WebTask() {
            MyLoading myLoading;
            WebHttpGetReq req;

            @Override
            public void run() throws Exception {
                // The loading dialog is shown before the request is made, so onFailure and every
                // return in onSuccess have a dialog to hide. The 90000 ms limit matches the
                // request timeout.
                myLoading = MyLoading.show(WebGateDeviceNBItemActivity.this, false, 90000);

                req = new WebHttpGetReq();
                req.setReqParam("did", mGateBean.commonGateItemID);
                req.setReqHeadParam("token", mUserBean.token);
                req.get(URL_DEVICE_RUN_STATUS, null, null, 90000 /* 90秒超时 */);
            }

            @Override
            public void onSuccess() {
                // Checks run in order. A bad format stops silently. A non-OK reply first goes
                // through the token and server checks, and stops silently if either fails. Only a
                // non-OK reply that passes both shows err_msg in a dialog.
                JSONObject responseJson = WebHttpResponseParser.parseResponse(req.responseContent);// 解析返回的数据
                if (!WebHttpResponseParser.globalCheckResponseJsonFormat(WebGateDeviceNBItemActivity.this, responseJson)) {
                    myLoading.hide();
                    return;
                }
                if (!WebHttpResponseParser.globalCheckResponseJsonOK(WebGateDeviceNBItemActivity.this, responseJson)) {
                    if (!WebHttpResponseParser.globalCheckResponseJsonToken(WebGateDeviceNBItemActivity.this, responseJson)
                            || !WebHttpResponseParser.globalCheckResponseJsonServer(WebGateDeviceNBItemActivity.this,
                                    responseJson)) {
                        myLoading.hide();
                        return;
                    }
                    int error_code = responseJson.optInt("err_code", -1);
                    String err_msg = responseJson.optString("err_msg");
                    MyDialog.quickShow(WebGateDeviceNBItemActivity.this, err_msg);
                    myLoading.hide();
                    return;
                }
                myLoading.hide();
                final NBInforBean inforBean = new NBInforBean();
                // Each key is copied only when present and non-null, so an absent key leaves that
                // bean field untouched. Battery and signal instead fall back to "0", so the
                // integer parsing in configerInfor always gets a number.
                JSONObject dataJson = responseJson.optJSONObject("data");
                if (!dataJson.isNull("did")) {
                    inforBean.device_did = dataJson.optString("did");
                }

                if (!dataJson.isNull("hexdid")) {
                    inforBean.device_hex_did = dataJson.optString("hexdid");
                }

                if (!dataJson.isNull("cid")) {
                    inforBean.device_cid = dataJson.optString("cid");
                }

                if (!dataJson.isNull("class")) {
                    inforBean.device_class = dataJson.optString("class");
                }

                if (!dataJson.isNull("battery")) {
                    inforBean.device_battery = dataJson.optString("battery");
                } else {
                    inforBean.device_battery = 0 + "";
                }

                if (!dataJson.isNull("signal")) {
                    inforBean.device_signal = dataJson.optString("signal");
                } else {
                    inforBean.device_signal = 0 + "";
                }

                if (!dataJson.isNull("realTimeValue")) {
                    inforBean.device_realTimeValue = dataJson.optString("realTimeValue");
                }

                if (!dataJson.isNull("signal2NoiseRatio")) {
                    inforBean.device_signal2NoiseRatio = dataJson.optString("signal2NoiseRatio");
                }

                if (!dataJson.isNull("signalPower")) {
                    inforBean.device_signalPower = dataJson.optString("signalPower");
                }

                if (!dataJson.isNull("name")) {
                    inforBean.device_name = dataJson.optString("name");
                }

                if (!dataJson.isNull("address")) {
                    inforBean.device_address = dataJson.optString("address");
                }

                if (!dataJson.isNull("longitude")) {
                    inforBean.device_longitude = dataJson.optString("longitude");
                }

                if (!dataJson.isNull("latitude")) {
                    inforBean.device_latitude = dataJson.optString("latitude");
                }

                if (!dataJson.isNull("status")) {
                    inforBean.device_status = dataJson.optString("status");
                }

                if (!dataJson.isNull("iconUrl")) {
                    inforBean.device_icon_url = dataJson.optString("iconUrl");
                }

                // The bean is final so the posted runnable can capture it. All view updates happen
                // inside configerInfor through this post.
                ThreadUtil.postOnUI(new Runnable() {

                    @Override
                    public void run() {
                        configerInfor(inforBean);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                // A transport failure only hides the loading dialog; no message is shown and the
                // views keep their layout defaults.
                myLoading.hide();
            }
        };
        WebTaskHelper.getInstance().execute(task);
    }

    /**
     * Posts a reset for the device, with its did sent in the body. It returns silently if either
     * bean is missing. The response checks are the same as in getNBDeviceInfor.
     */
    private void doRestart() {
        if (mUserBean == null) {
            return;
        }
        if (mGateBean == null) {
            return;
        }

        WebTask task = new WebTask() {
            MyLoading myLoading;
            WebHttpPostReq req;

            @Override
            public void run() throws Exception {
                myLoading = MyLoading.show(WebGateDeviceNBItemActivity.this, false, 90000);

                req = new WebHttpPostReq();
                req.setBodyParam("did", mGateBean.commonGateItemID);
                req.setReqHeadParam("token", mUserBean.token);
                req.post(URL_DEVICE_RESET, null, null, 90000 /* 90秒超时 */);
            }

            @Override
            public void onSuccess() {
                JSONObject responseJson = WebHttpResponseParser.parseResponse(req.responseContent);// 解析返回的数据
                if (!WebHttpResponseParser.globalCheckResponseJsonFormat(WebGateDeviceNBItemActivity.this, responseJson)) {
                    myLoading.hide();
                    return;
                }
                if (!WebHttpResponseParser.globalCheckResponseJsonOK(WebGateDeviceNBItemActivity.this, responseJson)) {
                    if (!WebHttpResponseParser.globalCheckResponseJsonToken(WebGateDeviceNBItemActivity.this, responseJson)
                            || !WebHttpResponseParser.globalCheckResponseJsonServer(WebGateDeviceNBItemActivity.this,
                                    responseJson)) {
                        myLoading.hide();
                        return;
                    }
                    int error_code = responseJson.optInt("err_code", -1);
                    String err_msg = responseJson.optString("err_msg");
                    MyDialog.quickShow(WebGateDeviceNBItemActivity.this, err_msg);
                    myLoading.hide();
                    return;
                }
                myLoading.hide();
                // The loading dialog is hidden before the success dialog so the two never overlap.
                MyDialog.quickShow(WebGateDeviceNBItemActivity.this, R.string.web_gate_device_item_recover_success);
            }

            @Override
            public void onFailure(Exception e) {
                myLoading.hide();
            }
        };
        WebTaskHelper.getInstance().execute(task);
    }
    
    /**
     * Sends a silence command. Gateway class 479 uses the device-command endpoint; every other
     * class uses the CMute endpoint. It returns silently if either bean is missing.
     */
    private void doDeviceMakeSilence() {
        if (mUserBean == null) {
            return;
        }
        if (mGateBean == null) {
            return;
        }

        WebTask task ;
        if (mGateBean.deviceclassid.equals("479")) {
            task = new WebTask() {
                MyLoading myLoading;
                WebHttpPostReq req;

                @Override
                public void run() throws Exception {
                    myLoading = MyLoading.show(WebGateDeviceNBItemActivity.this, false, 90000);

                    req = new WebHttpPostReq();
                    req.setBodyParam("gid", mGateBean.commonGateItemID);
                    // cid "-1" is sent as given in the body alongside the gateway id.
                    req.setBodyParam("cid", "-1");
                    // commandValue "8" is sent only on the device-command endpoint; the CMute
                    // branch sends just gid and cid.
                    req.setBodyParam("commandValue", "8");
                    req.setReqHeadParam("token", mUserBean.token);
                    req.post(URL_DEVICE_MAKE_SILENCE_COMMAND, null, null, 90000 /* 90秒超时 */);
                }

                @Override
                public void onSuccess() {
                    JSONObject responseJson = WebHttpResponseParser.parseResponse(req.responseContent);// 解析返回的数据
                    if (!WebHttpResponseParser.globalCheckResponseJsonFormat(WebGateDeviceNBItemActivity.this, responseJson)) {
                        myLoading.hide();
                        return;
                    }
                    if (!WebHttpResponseParser.globalCheckResponseJsonOK(WebGateDeviceNBItemActivity.this, responseJson)) {
                        if (!WebHttpResponseParser.globalCheckResponseJsonToken(WebGateDeviceNBItemActivity.this, responseJson)
                                || !WebHttpResponseParser.globalCheckResponseJsonServer(WebGateDeviceNBItemActivity.this,
                                        responseJson)) {
                            myLoading.hide();
                            return;
                        }
                        int error_code = responseJson.optInt("err_code", -1);
                        String err_msg = responseJson.optString("err_msg");
                        MyDialog.quickShow(WebGateDeviceNBItemActivity.this, err_msg);
                        myLoading.hide();
                        return;
                    }
                    myLoading.hide();
                    // Both branches show the same success message: 消音指令下发成功! (silence command sent
                    // successfully).
                    MyDialog.quickShow(WebGateDeviceNBItemActivity.this, "消音指令下发成功!");
                }

                @Override
                public void onFailure(Exception e) {
                    myLoading.hide();
                }
            };
        } else {
            task = new WebTask() {
                MyLoading myLoading;
                WebHttpPostReq req;

                @Override
                public void run() throws Exception {
                    myLoading = MyLoading.show(WebGateDeviceNBItemActivity.this, false, 90000);

                    req = new WebHttpPostReq();
                    req.setBodyParam("gid", mGateBean.commonGateItemID);
                    req.setBodyParam("cid", "-1");
                    req.setReqHeadParam("token", mUserBean.token);
                    req.post(URL_DEVICE_MAKE_SILENCE, null, null, 90000 /* 90秒超时 */);
                }

                @Override
                public void onSuccess() {
                    JSONObject responseJson = WebHttpResponseParser.parseResponse(req.responseContent);// 解析返回的数据
                    if (!WebHttpResponseParser.globalCheckResponseJsonFormat(WebGateDeviceNBItemActivity.this, responseJson)) {
                        myLoading.hide();
                        return;
                    }
                    if (!WebHttpResponseParser.globalCheckResponseJsonOK(WebGateDeviceNBItemActivity.this, responseJson)) {
                        if (!WebHttpResponseParser.globalCheckResponseJsonToken(WebGateDeviceNBItemActivity.this, responseJson)
                                || !WebHttpResponseParser.globalCheckResponseJsonServer(WebGateDeviceNBItemActivity.this,
                                        responseJson)) {
                            myLoading.hide();
                            return;
                        }
                        int error_code = responseJson.optInt("err_code", -1);
                        String err_msg = responseJson.optString("err_msg");
                        MyDialog.quickShow(WebGateDeviceNBItemActivity.this, err_msg);
                        myLoading.hide();
                        return;
                    }
                    myLoading.hide();
                    MyDialog.quickShow(WebGateDeviceNBItemActivity.this, "消音指令下发成功!");
                }

                @Override
                public void onFailure(Exception e) {
                    myLoading.hide();
                }
            };
        }
        // Whichever branch built the task, it runs through the shared WebTaskHelper instance, just
        // like the status and reset requests.
        WebTaskHelper.getInstance().execute(task);
    }
}
