/*
 * Shows live readings for one gas detector and sends it control commands. onCreate reads the
 * gateway and user beans from the intent and issues a first status GET. It then repeats the same
 * GET through handler and runnable every five seconds until onDestroy removes the callback. Both
 * the GET and the command POST report to requestSuccess or requestFail, which tell them apart by
 * request type 10001 or 10002. A successful command triggers a fresh status read at once, and
 * requestSuccess maps the numeric codes in the status reply to labels, button states and a
 * coloured status badge.
 */
package com.cyvolia.xnpa.activities.web;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.model.HttpParams;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.bean.DeviceRunStatusBean;
import com.cyvolia.xnpa.components.commongate.CommonGateBean;
import com.cyvolia.xnpa.components.commonuser.CommonUserBean;
import com.cyvolia.xnpa.http.OkHttpUtils;
import com.cyvolia.xnpa.util.T;
import com.cyvolia.xnpa.view.DashboardView;
import com.cyvolia.xnpa.view.Loading;

import java.io.Serializable;

public class GasDeviceDetailsActivity extends RootActivity implements OkHttpUtils.HttpCallBack, View.OnClickListener{

    /**
     * Intent extra keys; callers must supply both beans, since every request reads
     * mGateBean.commonGateItemID and mUserBean.token without a null check.
     */
    public static final String GATEWAY_INFO_CONTENT = "gateway_info_content";
    private CommonGateBean mGateBean;
    private CommonUserBean mUserBean;
    public static final String WEB_INTENT_USER_BEAN = "webIntentUserBean";

    private DashboardView dashboar_view;
    private Loading loading;
    private TextView tv_title;
    private TextView tv_signal;
    private TextView tv_peripheral_type;
    private TextView tv_flammableGasType;
    private TextView tv_gasPeripheral;
    private TextView tv_gasPeripheral_status;//主设备类型状态
    private RelativeLayout rl_zijian;//自检
    private RelativeLayout rl_xiaoyin;//消音
    private RelativeLayout rl_fuwei;//复位
    private Button bt_open;//打开
    private Button bt_close;//关闭
    private TextView tv_device_status;
    /**
     * Created on the thread running onCreate, so the polls posted by runnable run on the main
     * thread, where the views may be updated.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas_device_details);
        ImmersionBar.with(this)
                .statusBarColor(R.color.app_update_percent_bar_forward)
                .fitsSystemWindows(true)
                .init();
        initView();
        // The loading dialog is shown only for this first read and for commands; polled reads
        // don't show it, but their responses still dismiss it.
        loading.show();
        requestDeviceInfo();
        // Starts polling: runnable re-posts itself every 5000 ms, so after this first delay a
        // status read goes out about every five seconds alongside the one just sent.
        handler.postDelayed(runnable, 5000);
    }

    private void initView() {
        loading = new Loading(this);
        // Not cancelable, so the user can't close it by hand; only requestSuccess or requestFail
        // dismisses it.
        loading.setCancelable(false);
        Intent mIntent = getIntent();
        if (mIntent.hasExtra(GATEWAY_INFO_CONTENT)) {
            Serializable mSerializable =mIntent.getSerializableExtra(GATEWAY_INFO_CONTENT);
            mGateBean = (CommonGateBean) mSerializable;
        }
        if (mIntent.hasExtra(WEB_INTENT_USER_BEAN)) {
            Serializable mSerializable =mIntent.getSerializableExtra(WEB_INTENT_USER_BEAN);
            mUserBean = (CommonUserBean) mSerializable;
        }
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
        tv_title = findViewById(R.id.tv_title);
        dashboar_view = findViewById(R.id.dashboar_view);
        tv_signal = findViewById(R.id.tv_signal);
        tv_peripheral_type = findViewById(R.id.tv_peripheral_type);
        tv_flammableGasType = findViewById(R.id.tv_flammableGasType);
        tv_gasPeripheral = findViewById(R.id.tv_gasPeripheral);
        tv_gasPeripheral_status = findViewById(R.id.tv_gasPeripheral_status);
        rl_zijian = findViewById(R.id.rl_zijian);
        rl_xiaoyin = findViewById(R.id.rl_xiaoyin);
        rl_fuwei = findViewById(R.id.rl_fuwei);
        bt_open = findViewById(R.id.bt_open);
        bt_close = findViewById(R.id.bt_close);
        tv_device_status = findViewById(R.id.tv_device_status);

        rl_zijian.setOnClickListener(this);
        rl_xiaoyin.setOnClickListener(this);
        rl_fuwei.setOnClickListener(this);
        bt_open.setOnClickListener(this);
        bt_close.setOnClickListener(this);
    }

    private void requestDeviceInfo() {
        HttpParams params = new HttpParams();
        // "cid" is always "-1"; tag 10001 makes requestSuccess route the reply to the status
        // parser.
        params.put("did", mGateBean.commonGateItemID, new boolean[0]);
        params.put("cid", "-1", new boolean[0]);
        OkHttpUtils.getInstance().doHttpGet(10001, params, mUserBean.token, this);
    }

    private void requestDeviceCommand(String commandValue) {
        loading.show();
        HttpParams params = new HttpParams();
        // Same gateway ID as the status read, but sent under the key "gid"; tag 10002 makes
        // requestSuccess refresh status instead of parsing this reply.
        params.put("gid", mGateBean.commonGateItemID, new boolean[0]);
        params.put("cid", "-1", new boolean[0]);
        params.put("commandValue", commandValue, new boolean[0]);
        OkHttpUtils.getInstance().doHttpPost(10002, params, mUserBean.token, this);
    }

    @Override
    public void requestSuccess(int requestType, String data) {
        loading.dismiss();
        if (requestType == 10001) {
            // Reads every field from the data object of the reply; the concentration drives the
            // dashboard gauge.
            DeviceRunStatusBean runStatusBean = new Gson().fromJson(data,DeviceRunStatusBean.class);
            int gasConcentration = runStatusBean.getData().getGasConcentration();
            int gasPeripheralType = runStatusBean.getData().getGasPeripheralType();
            int gasPeripheralStatus = runStatusBean.getData().getGasPeripheralStatus();
            int flammableGasType = runStatusBean.getData().getFlammableGasType();
            String status = runStatusBean.getData().getStatus();
            String signal = runStatusBean.getData().getSignal();

            dashboar_view.udDataSpeed(gasConcentration);
            tv_title.setText(runStatusBean.getData().getName());
            // Signal codes "1" to "4" map from weak to strong; any other value leaves "-". signal
            // must be non-null, since equals is called on it.
            String signalStr = "-";
            if (signal.equals("1")) {
                signalStr = "弱";
            } else if(signal.equals("2")) {
                signalStr = "较弱";
            } else if(signal.equals("3")) {
                signalStr = "较强";
            } if(signal.equals("4")) {
                signalStr = "强";
            }
            tv_signal.setText(signalStr);
            // Type codes 0 to 3 set both the type label and the prefix of the status row, e.g. 2
            // shows "机械手" and "机械手状态："; other codes show "-" and leave the previous prefix text in
            // place.
            String peripheralType = "-";
            if (gasPeripheralType == 0) {
                peripheralType = "未识别";
                tv_gasPeripheral.setText("未识别：");
            } else if(gasPeripheralType == 1) {
                peripheralType = "电磁阀";
                tv_gasPeripheral.setText("电磁阀状态：");
            } else if(gasPeripheralType == 2) {
                peripheralType = "机械手";
                tv_gasPeripheral.setText("机械手状态：");
            } if(gasPeripheralType == 3) {
                peripheralType = "继电器";
                tv_gasPeripheral.setText("继电器状态：");
            }
            tv_peripheral_type.setText(peripheralType);
            // Codes 0 to 3 give unknown gas, natural gas, liquefied gas and coal gas; any other
            // code shows "-".
            String flammableGasTypeStr = "-";
            if (flammableGasType == 0) {
                flammableGasTypeStr = "未知气体类型";
            } else if(flammableGasType == 1) {
                flammableGasTypeStr = "天然气";
            } else if(flammableGasType == 2) {
                flammableGasTypeStr = "液化气";
            } if(flammableGasType == 3) {
                flammableGasTypeStr = "煤气";
            }
            tv_flammableGasType.setText(flammableGasTypeStr);
            String gasPeripheralStatusStr = "-";
            // Status 3 (not connected) greys out and disables both buttons. Status 1 (shown as
            // closed) enables only open, and 2 (shown as open) enables only close. Other values
            // show "-" and leave the buttons as the previous poll set them.
            if(gasPeripheralStatus == 3) {
                bt_open.setBackgroundResource(R.drawable.shape_gray);
                bt_close.setBackgroundResource(R.drawable.shape_gray);
                bt_open.setClickable(false);
                bt_close.setClickable(false);
                gasPeripheralStatusStr = "未连接";
            } else {
                if (gasPeripheralStatus == 1) {
                    bt_open.setBackgroundResource(R.drawable.shape_red);
                    bt_close.setBackgroundResource(R.drawable.shape_gray);
                    bt_open.setClickable(true);
                    bt_close.setClickable(false);
                    gasPeripheralStatusStr = "关闭 ";
                } else if(gasPeripheralStatus == 2) {
                    bt_open.setBackgroundResource(R.drawable.shape_gray);
                    bt_close.setBackgroundResource(R.drawable.shape_red);
                    bt_open.setClickable(false);
                    bt_close.setClickable(true);
                    gasPeripheralStatusStr = "打开";
                }
            }
            tv_gasPeripheral_status.setText(gasPeripheralStatusStr);
            // Runs after the status block, so for peripheral type 1 the close button is enabled
            // and open disabled whatever the status was.
            if (gasPeripheralType == 1) {
                bt_open.setBackgroundResource(R.drawable.shape_gray);
                bt_open.setClickable(false);
                bt_close.setBackgroundResource(R.drawable.shape_red);
                bt_close.setClickable(true);
            }

            // Status badge: "255" offline in grey, "1" fire in red, "2" fault in yellow, "5" alarm
            // in purple; every other value falls through to normal in green.
            if (status.equals("255")) {
                tv_device_status.setText("离线");
                tv_device_status.setBackgroundResource(R.drawable.shape_gray);
            } else if (status.equals("1")) {
                tv_device_status.setText("火警");
                tv_device_status.setBackgroundResource(R.drawable.shape_red);
            } else if (status.equals("2")) {
                tv_device_status.setText("故障");
                tv_device_status.setBackgroundResource(R.drawable.shape_yellow);
            } else if (status.equals("5")) {
                tv_device_status.setText("报警");
                tv_device_status.setBackgroundResource(R.drawable.shape_purple);
            } else {
                tv_device_status.setText("正常");
                tv_device_status.setBackgroundResource(R.drawable.shape_green_20);
            }
        } else if (requestType == 10002) {
            // Re-reads status at once after a command succeeds, so the buttons show the new state
            // without waiting for the next poll.
            requestDeviceInfo();
            T.showShort(this, "发送指令成功");

        }

    }

    @Override
    public void requestFail(int requestType, int code, String data) {
        // Shows the failure text as a toast; there is no retry, and the poll keeps running.
        loading.dismiss();
        T.showShort(this, data);
    }

    @Override
    public void onClick(View view) {
        // Each control sends a fixed command value: self-test "1", silence "8", reset "4", open
        // "14", close "13". Buttons made unclickable by requestSuccess don't reach here.
        switch (view.getId()) {
            case R.id.rl_zijian:
                requestDeviceCommand("1");
                break;
            case R.id.rl_xiaoyin:
                requestDeviceCommand("8");
                break;
            case R.id.rl_fuwei:
                requestDeviceCommand("4");
                break;
            case R.id.bt_open:
                requestDeviceCommand("14");
                break;
            case R.id.bt_close:
                requestDeviceCommand("13");
                break;
        }
    }

    /**
     * Re-posts itself after each run, so polling continues until onDestroy; a poll does not wait
     * for the previous response.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            requestDeviceInfo();
            handler.postDelayed(this, 5000);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable stops polling; without it the handler would keep sending
        // requests and updating the views of a destroyed activity.
        handler.removeCallbacks(runnable);
    }
}
