/*
 * Detail screen for one device picked on the Bluetooth home screen. onCreate fills the title,
 * icon, status, signal and battery from the CommonDeviceBean in the launch Intent. The buttons
 * send light-up or status-check requests through TaskControl for that device code.
 * handleReceiveMessage turns status replies into an info dialog. The result is set to RESULT_OK as
 * soon as the screen opens.
 */
package com.cyvolia.xnpa.activities.bt;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.common.MyLoading;
import com.cyvolia.xnpa.components.commondevice.CommonDeviceBean;
import com.cyvolia.xnpa.services.interaction.bt.BTInteractionConstants;
import com.cyvolia.xnpa.services.taskservice.TaskControl;

/**
 * 蓝牙欢迎页面中单个设备的详情页面
 */
public class BTWelcomeDeviceActivity extends RootActivity implements View.OnClickListener {
    // 当前显示的是哪个设备
    public static final String DEVICE_INFO_CONTENT = "device_info_content";
    // 设备号
    private int mDeviceNumber = -1;
    // 是否是无线设备
    private boolean mWirelessDevice = false;
    // 当前厂家信息
    private String mSubMachineType;
    // 菊花加载
    private MyLoading myLoading;

    /**
     * Runs once per launch; without the bean extra the number stays -1, the title is empty and the
     * detail views keep their layout text.
     */
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.bt_welcome_device_activity_layout);
        /** 沉浸式 */
        setStatusBarColorID(R.color.bt_model_theme_color);
        registerTitleBarID(R.id.title_bar);
        // 接收设备数据
        Intent intent = getIntent();
        CommonDeviceBean task = null;
        if (intent.hasExtra(DEVICE_INFO_CONTENT)) {
            task = (CommonDeviceBean) intent.getSerializableExtra(DEVICE_INFO_CONTENT);
            mDeviceNumber = task.deviceCode;
            mWirelessDevice = task.isWirelessDevice;
        }
        if (intent.hasExtra("checkSubMachineTypeName")) {
            mSubMachineType = intent.getStringExtra("checkSubMachineTypeName");
        }
        // 标题栏(返回+标题)
        RelativeLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.bt_model_theme_color));
        TextView titleView = titleBar.findViewById(R.id.default_title_bar_title);
        // The title is the bean's place, already prefixed with the two-digit code by the home
        // screen.
        titleView.setText(task == null ? "" : task.place); titleView.setTextColor(getResources().getColor(R.color.bt_model_title_bar_title_color));
        Button backBtn = titleBar.findViewById(R.id.default_title_bar_cancel);
        backBtn.setOnClickListener(this);
        // 填充设备状态
        if (task != null) {
            // 设备图标
            ImageView deviceIcon = findViewById(R.id.bt_welcome_device_icon);
            deviceIcon.setImageResource(task.iconID);
            // 状态
            TextView statusView = findViewById(R.id.bt_welcome_device_status_info);
            statusView.setText(task.status);
            // 信号强度
            TextView signalView = findViewById(R.id.bt_welcome_device_signal_info);
            signalView.setText(task.signal);
            // 电量
            TextView batteryView = findViewById(R.id.bt_welcome_device_battery_info);
            batteryView.setText(task.battery);
        }
        // 设备按钮
        Button lightUpDeviceBtn = findViewById(R.id.bt_welcome_device_call_name);
        Button checkDeviceBtn = findViewById(R.id.bt_welcome_device_test);
        Button makeSilenceDeviceBtn = findViewById(R.id.bt_welcome_device_make_silence);
        lightUpDeviceBtn.setOnClickListener(this);
        checkDeviceBtn.setOnClickListener(this);
        makeSilenceDeviceBtn.setOnClickListener(this);
        // 设定大小图标
        WindowManager wm = getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // The icon edge is 0.052778 of the screen width in pixels, e.g. 1080 px wide gives (int)
        // 57.0 = 57.
        int iconSize = (int)(width * 0.052778f);
        Drawable draw = getResources().getDrawable(R.drawable.web_gate_device_item_call_name);
        // setCompoundDrawables draws using the drawable's own bounds, so each icon needs setBounds
        // before it is attached.
        draw.setBounds(0, 0, iconSize, iconSize);
        lightUpDeviceBtn.setCompoundDrawables(draw, null, null, null);
        draw = getResources().getDrawable(R.drawable.web_gate_device_item_check_self);
        draw.setBounds(0, 0, iconSize, iconSize);
        checkDeviceBtn.setCompoundDrawables(draw, null, null, null);
        draw = getResources().getDrawable(R.drawable.web_gate_device_item_make_silence);
        draw.setBounds(0, 0, iconSize, iconSize);
        makeSilenceDeviceBtn.setCompoundDrawables(draw, null, null, null);
        // 按钮有效性
        if (task != null && task.isWirelessDevice) {
            lightUpDeviceBtn.setEnabled(false);
        }
        makeSilenceDeviceBtn.setEnabled(false);
        // Set up front so that any exit, including back, returns RESULT_OK to the home screen.
        setResult(RESULT_OK);
    }

    @Override
    public void onClick(View view) {
        // Wired devices get a plain status request with no dialog. Wireless devices get a separate
        // request shown behind a loading dialog, which is given 60000 as its third argument.
        switch (view.getId()) {
            case R.id.default_title_bar_cancel:
                finish();
                break;
            case R.id.bt_welcome_device_call_name:
                TaskControl.doLightUpMachine(this, mDeviceNumber);
                break;
            case R.id.bt_welcome_device_test:
                // 如果是有线设备的, 直接查询状态, 得到它所处的情况
                if (!mWirelessDevice) {
                    TaskControl.doCheckDeviceStatus(this, mDeviceNumber);
                    return;
                }
                // 如果是无线设备的, 查询状态
                myLoading = MyLoading.show(this, false, 60000);
                TaskControl.doCheckWirelessDeviceStatus(this, mDeviceNumber);
                break;
        }
    }

    @Override
    public void handleReceiveMessage(Intent intent) {
        super.handleReceiveMessage(intent);
        // A successful light-up reply is accepted with no feedback.
        if (intent.hasExtra("lightMachineResponse") && intent.getBooleanExtra("lightMachineResponse", false)) {
            // 响应成功, 不做任何处理
        } else if (intent.hasExtra("checkDeviceStatusResponse") && intent.getBooleanExtra("checkDeviceStatusResponse", false)) {
            // 得到设备状态
            byte code = intent.getByteExtra("btWelcomeDeviceStatus", (byte) 0xff);
            // The table used depends on the device type read from the bean.
            String str = mWirelessDevice ? BTInteractionConstants.WIRELESS_DEVICE_STATUS_MAP.get((int) code) : BTInteractionConstants.WIRE_DEVICE_STATUS_MAP.get((int) code);
            String info = getResources().getString(R.string.common_response)
                    + "\n" + getResources().getString(R.string.bt_welcome_device_status_tip)
                    + str;
            // 提示设备状态
            if (myLoading != null && myLoading.isShowing()) {
                myLoading.hide();
            }
            showInfoDialog(info);
        }  else if (intent.hasExtra("checkWirelessDeviceStatusResponse") && intent.getBooleanExtra("checkWirelessDeviceStatusResponse", false)) {
            // 得到设备状态
            byte code = intent.getByteExtra("btWelcomeDeviceStatus", (byte) 0xff);
            // Wireless status replies always use the wireless table.
            String str = BTInteractionConstants.WIRELESS_DEVICE_STATUS_MAP.get((int) code);
            String info = getResources().getString(R.string.common_response)
                    + "\n" + getResources().getString(R.string.bt_welcome_device_status_tip)
                    + str;
            // 提示无线设备状态
            if (myLoading != null && myLoading.isShowing()) {
                myLoading.hide();
            }
            showInfoDialog(info);
        }
    }
}
