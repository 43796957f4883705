/*
 * Shows details of one gateway device and sends three control commands to it. onCreate reads the
 * gateway bean, optional device bean, user bean and share flag from the intent, and sets the title
 * from the device place or the gateway info. configerUI then fills in icon, status, signal and
 * battery and sets up the three command buttons. Each button leads to a method that needs all
 * three beans and then runs a WebTask posting gid, cid and the token header to its own endpoint
 * with a 90 second limit. Replies go through the same WebHttpResponseParser checks, and only
 * self-check shows text from a successful reply.
 */
package com.cyvolia.xnpa.activities.web;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.common.MyLoading;
import com.cyvolia.xnpa.components.commondevice.CommonDeviceBean;
import com.cyvolia.xnpa.components.commongate.CommonGateBean;
import com.cyvolia.xnpa.components.commonuser.CommonUserBean;
import com.cyvolia.xnpa.services.interaction.web.WebHttpPostReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpResponseParser;
import com.cyvolia.xnpa.services.interaction.web.WebTask;
import com.cyvolia.xnpa.services.interaction.web.WebTaskHelper;

import org.json.JSONObject;

public class WebGateDeviceItemActivity extends RootActivity implements
        View.OnClickListener {

    /**
     * Key for the gateway bean, whose commonGateItemID is sent as gid and whose deviceInfo is the
     * fallback title.
     */
    public static final String GATEWAY_INFO_CONTENT = "gateway_info_content";

    /**
     * Same key string the history screen uses for its gateway bean, but here it carries a
     * CommonDeviceBean.
     */
    public static final String DEVICE_INFO_CONTENT = "device_info_content";

    /**
     * When this extra is true, the three command buttons are hidden.
     */
    public static final String DEVICE_IS_SHARE = "device_is_share";

    public static final String IS_NB_SMOKE = "is_nb_smoke";

    private CommonUserBean mUserBean;
    private CommonGateBean mGateBean;
    private CommonDeviceBean mDeviceBean;

    /**
     * Product image, loaded through Glide in configerUI when a device bean exists.
     */
    private ImageView mSimpleDraweeView;

    /**
     * Endpoint for the call-name button; the two below serve the test and silence buttons.
     */
    private final String URL_DEVICE_LIGHTING = "/api/device/clight";

    private final String URL_DEVICE_SELF_CHECKING = "/api/device/ctest";

    private final String URL_DEVICE_MAKE_SILENCE = "/api/device/cmute";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_gate_device_item_activity_layout);
        setStatusBarColorID(R.color.web_model_theme_color);
        registerTitleBarID(R.id.title_bar);
        Intent intent = getIntent();
        if (intent.hasExtra(GATEWAY_INFO_CONTENT)) {
            mGateBean = (CommonGateBean) intent
                    .getSerializableExtra(GATEWAY_INFO_CONTENT);
        }
        if (intent.hasExtra(DEVICE_INFO_CONTENT)) {
            mDeviceBean = (CommonDeviceBean) intent
                    .getSerializableExtra(DEVICE_INFO_CONTENT);
        }
        if (intent.hasExtra("webIntentUserBean")) {
            mUserBean = (CommonUserBean) intent
                    .getSerializableExtra("webIntentUserBean");
        }
        // Defaults to false when the extra is absent, so the buttons are shown and active.
        boolean isShare = false;
        if (intent.hasExtra(DEVICE_IS_SHARE)) {
            isShare = intent.getBooleanExtra(DEVICE_IS_SHARE, false);
        }
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.web_model_theme_color));
        TextView titleText = (TextView) titleBar.findViewById(R.id.default_title_bar_title);
        // The title prefers the device place. With no device bean it falls back to the gateway's
        // deviceInfo, so the gateway bean is then required.
        titleText.setText(mDeviceBean == null ? mGateBean.deviceInfo : mDeviceBean.place);
        titleText.setTextColor(getResources().getColor(R.color.web_model_title_bar_title_color));
        Button cancelBtn = (Button) titleBar.findViewById(R.id.default_title_bar_cancel);
        cancelBtn.setOnClickListener(this);
        configerUI(isShare);
    }

    /**
     * Fills the detail views only when a device bean exists. It then sets up the buttons: hidden
     * for a shared device, otherwise wired to onClick with width-scaled icons and enabled
     * according to the device type.
     */
    private void configerUI(boolean isShare) {

        if (mDeviceBean != null) {
            mSimpleDraweeView = (ImageView) findViewById(R.id.product_icon_simple_view);
            // icon_uri is appended to a fixed image host to form the full address, and the
            // placeholder drawable shows until the load completes.
            Uri uri = Uri.parse("http://images.vendor.example:5007".concat(mDeviceBean.icon_uri));
            RequestBuilder<Drawable> loader = Glide.with(this)
                    .load(uri)
                    .placeholder(R.drawable.place_holder);
            loader.into(mSimpleDraweeView);

            TextView statusInfo = (TextView) findViewById(R.id.web_gate_device_status_info);
            statusInfo.setText(mDeviceBean.status);

            // Each of the four status texts matched here gets the color resource named for that
            // status. Any other status keeps the layout's default text color.
            if ("正常".equals(mDeviceBean.status)) {
                statusInfo.setTextColor(getResources().getColor(R.color.device_status_normal_color));
            } else if ("离线".equals(mDeviceBean.status)) {
                statusInfo.setTextColor(getResources().getColor(R.color.device_status_off_line_color));
            } else if ("故障".equals(mDeviceBean.status)) {
                statusInfo.setTextColor(getResources().getColor(R.color.device_status_broken_color));
            } else if ("火警".equals(mDeviceBean.status)) {
                statusInfo.setTextColor(getResources().getColor(R.color.device_status_fire_alarm_color));
            }

            TextView signalInfo = (TextView) findViewById(R.id.web_gate_device_signal_info);
            // Signal and battery values are shown only for wireless devices; wired devices show a
            // dash in both fields.
            if (mDeviceBean.isWirelessDevice) {
                signalInfo.setText(mDeviceBean.signal);
            } else {
                signalInfo.setText("-");
            }
            TextView batteryInfo = (TextView) findViewById(R.id.web_gate_device_battery_info);
            if (mDeviceBean.isWirelessDevice) {
                batteryInfo.setText(mDeviceBean.battery);
            } else {
                batteryInfo.setText("-");
            }
        }

        Button deviceCallName = (Button) findViewById(R.id.web_gate_device_call_name);
        Button deviceTest = (Button) findViewById(R.id.web_gate_device_test);
        Button deviceMakeSilence = (Button) findViewById(R.id.web_gate_device_make_silence);
        // A shared device gets no command buttons. Listeners and icons are set only in the else
        // branch.
        if (isShare) {
            deviceCallName.setVisibility(View.GONE);
            deviceTest.setVisibility(View.GONE);
            deviceMakeSilence.setVisibility(View.GONE);
        } else {
            deviceCallName.setOnClickListener(this);
            deviceTest.setOnClickListener(this);
            deviceMakeSilence.setOnClickListener(this);

            WindowManager wm = this.getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            // button icon size scales with screen width
            int textIconWidth = (int) (0.052778f * dm.widthPixels);

            Drawable callIcon = getResources().getDrawable(R.drawable.web_gate_device_item_call_name);
            // setCompoundDrawables draws with the drawable's own bounds, so setBounds must come
            // first or the icon would have no size.
            callIcon.setBounds(0, 0, textIconWidth, textIconWidth);
            deviceCallName.setCompoundDrawables(callIcon, null, null, null);

            Drawable testIcon = getResources().getDrawable(R.drawable.web_gate_device_item_check_self);
            testIcon.setBounds(0, 0, textIconWidth, textIconWidth);
            deviceTest.setCompoundDrawables(testIcon, null, null, null);

            Drawable silenceIcon = getResources().getDrawable(R.drawable.web_gate_device_item_make_silence);
            silenceIcon.setBounds(0, 0, textIconWidth, textIconWidth);
            deviceMakeSilence.setCompoundDrawables(silenceIcon, null, null, null);

            // Wireless devices get the call-name button disabled and wired devices the silence
            // button. With no device bean, both stay enabled.
            if (mDeviceBean != null && mDeviceBean.isWirelessDevice) {
                deviceCallName.setEnabled(false);
            }
            if (mDeviceBean != null && !mDeviceBean.isWirelessDevice) {
                deviceMakeSilence.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.default_title_bar_cancel:
                finish();
                break;
            case R.id.web_gate_device_call_name:
                doDeviceLighting();
                break;
            case R.id.web_gate_device_test:
                doDeviceSelfChecking();
                break;
            case R.id.web_gate_device_make_silence:
                doDeviceMakeSilence();
                break;
        }
    }

    @Override
    public void handleReceiveMessage(Intent intent) {
        super.handleReceiveMessage(intent);
    }

    /**
     * Posts the call-name command to URL_DEVICE_LIGHTING. It does nothing unless the user, gateway
     * and device beans are all present.
     */
    private void doDeviceLighting() {

        if (mUserBean == null) {
            return;
        }
        if (mGateBean == null) {
            return;
        }
        if (mDeviceBean == null) {
            return;
        }
        WebTask doDeviceTask = new WebTask() {

            MyLoading myLoading;
            WebHttpPostReq req;

            @Override
            public void run() throws Exception {
                // Both the indicator and the POST allow 90 seconds, three times the history list's
                // 30 second limit.
                myLoading = MyLoading.show(WebGateDeviceItemActivity.this,
                        false, 90 * 1000);
                req = new WebHttpPostReq();
                req.setBodyParam("gid", mGateBean.commonGateItemID);
                req.setBodyParam("cid", mDeviceBean.deviceItemID);
                req.setReqHeadParam("token", mUserBean.token);
                req.post(URL_DEVICE_LIGHTING, null, null,
                        90 * 1000);
            }

            @Override
            public void onSuccess() {
                JSONObject json = WebHttpResponseParser
                        .parseResponse(req.responseContent);
                // Every path hides the indicator. A successful reply shows nothing else.
                if (!WebHttpResponseParser.globalCheckResponseJsonFormat(
                        WebGateDeviceItemActivity.this, json)) {
                    myLoading.hide();
                    return;
                }
                if (!WebHttpResponseParser.globalCheckResponseJsonOK(
                        WebGateDeviceItemActivity.this, json)) {
                    if (!WebHttpResponseParser.globalCheckResponseJsonToken(
                            WebGateDeviceItemActivity.this, json)) {
                        myLoading.hide();
                        return;
                    }
                    if (!WebHttpResponseParser.globalCheckResponseJsonServer(
                            WebGateDeviceItemActivity.this, json)) {
                        myLoading.hide();
                        return;
                    }
                    // An error reply that passes the token and server checks shows its err_msg in
                    // a dialog.
                    int err_code = json.optInt("err_code", -1);
                    String err_msg = json.optString("err_msg");
                    MyDialog.quickShow(WebGateDeviceItemActivity.this, err_msg);
                    myLoading.hide();
                } else {
                    myLoading.hide();

                }
            }

            @Override
            public void onFailure(Exception e) {
                myLoading.hide();
            }
        };
        WebTaskHelper.getInstance().execute(doDeviceTask);
    }

    /**
     * Same bean checks and request as doDeviceLighting, but sent to the self-check endpoint. On
     * success, text from the reply's data object is shown.
     */
    private void doDeviceSelfChecking() {

        if (mUserBean == null) {
            return;
        }
        if (mGateBean == null) {
            return;
        }
        if (mDeviceBean == null) {
            return;
        }

        WebTask doDeviceTask = new WebTask() {

            MyLoading myLoading;
            WebHttpPostReq req;

            @Override
            public void run() throws Exception {
                myLoading = MyLoading.show(WebGateDeviceItemActivity.this,
                        false, 90 * 1000);
                req = new WebHttpPostReq();
                req.setBodyParam("gid", mGateBean.commonGateItemID);
                req.setBodyParam("cid", mDeviceBean.deviceItemID);
                req.setReqHeadParam("token", mUserBean.token);
                req.post(URL_DEVICE_SELF_CHECKING, null, null,
                        90 * 1000);
            }

            @Override
            public void onSuccess() {
                JSONObject json = WebHttpResponseParser
                        .parseResponse(req.responseContent);
                if (!WebHttpResponseParser.globalCheckResponseJsonFormat(
                        WebGateDeviceItemActivity.this, json)) {
                    myLoading.hide();
                    return;
                }
                if (!WebHttpResponseParser.globalCheckResponseJsonOK(
                        WebGateDeviceItemActivity.this, json)) {
                    if (!WebHttpResponseParser.globalCheckResponseJsonToken(
                            WebGateDeviceItemActivity.this, json)) {
                        myLoading.hide();
                        return;
                    }
                    if (!WebHttpResponseParser.globalCheckResponseJsonServer(
                            WebGateDeviceItemActivity.this, json)) {
                        myLoading.hide();
                        return;
                    }
                    int err_code = json.optInt("err_code", -1);
                    String err_msg = json.optString("err_msg");
                    MyDialog.quickShow(WebGateDeviceItemActivity.this, err_msg);
                    myLoading.hide();
                } else {
                    myLoading.hide();
                    // The success reply's data object supplies the text shown in the dialog; text
                    // defaults to an empty string.
                    JSONObject data = json.optJSONObject("data");
                    int code = data.optInt("code", 0);
                    String text = data.optString("text", "");
                    MyDialog.quickShow(WebGateDeviceItemActivity.this, text);
                }
            }

            @Override
            public void onFailure(Exception e) {
                myLoading.hide();
            }
        };
        WebTaskHelper.getInstance().execute(doDeviceTask);
    }

    /**
     * Same flow as doDeviceLighting, sent to the silence endpoint. Success only hides the
     * indicator.
     */
    private void doDeviceMakeSilence() {

        if (mUserBean == null) {
            return;
        }
        if (mGateBean == null) {
            return;
        }
        if (mDeviceBean == null) {
            return;
        }
        WebTask doDeviceTask = new WebTask() {

            MyLoading myLoading;
            WebHttpPostReq req;

            @Override
            public void run() throws Exception {
                myLoading = MyLoading.show(WebGateDeviceItemActivity.this,
                        false, 90 * 1000);
                req = new WebHttpPostReq();
                req.setBodyParam("gid", mGateBean.commonGateItemID);
                req.setBodyParam("cid", mDeviceBean.deviceItemID);
                req.setReqHeadParam("token", mUserBean.token);
                req.post(URL_DEVICE_MAKE_SILENCE, null, null,
                        90 * 1000);
            }

            @Override
            public void onSuccess() {
                JSONObject json = WebHttpResponseParser
                        .parseResponse(req.responseContent);
                if (!WebHttpResponseParser.globalCheckResponseJsonFormat(
                        WebGateDeviceItemActivity.this, json)) {
                    myLoading.hide();
                    return;
                }
                if (!WebHttpResponseParser.globalCheckResponseJsonOK(
                        WebGateDeviceItemActivity.this, json)) {
                    if (!WebHttpResponseParser.globalCheckResponseJsonToken(
                            WebGateDeviceItemActivity.this, json)) {
                        myLoading.hide();
                        return;
                    }
                    if (!WebHttpResponseParser.globalCheckResponseJsonServer(
                            WebGateDeviceItemActivity.this, json)) {
                        myLoading.hide();
                        return;
                    }
                    int err_code = json.optInt("err_code", -1);
                    String err_msg = json.optString("err_msg");
                    MyDialog.quickShow(WebGateDeviceItemActivity.this, err_msg);
                    myLoading.hide();
                } else {
                    myLoading.hide();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A request failure only hides the indicator; no message is shown to the user.
                myLoading.hide();
            }
        };
        WebTaskHelper.getInstance().execute(doDeviceTask);
    }
}
