/*
 * Screen for choosing a number from 1 to 32 on a grid of tiles and sending it to a device with
 * TaskControl.doWriteID. Tapping a tile highlights it and copies its number into mMachineIDSelect.
 * The write button sends at most once per second, and only when that text is not empty.
 * mOldMachineID is never reassigned here, so every request passes 0 as the old ID. Replies come in
 * through handleReceiveMessage, which shows a success or failure dialog on the UI thread by
 * comparing the reported ID with the selection shown at that moment.
 */
package com.cyvolia.xnpa.activities.bt;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.percent.PercentRelativeLayout;
import com.cyvolia.xnpa.services.taskservice.TaskControl;
import com.cyvolia.xnpa.supports.CheckUtil;
import com.cyvolia.xnpa.supports.ThreadUtil;
import com.cyvolia.xnpa.supports.Utils;

public class BTBusWriteIDActivity extends RootActivity implements View.OnClickListener {

    private Button mCancelBtn;
    private TextView mMachineIDSelect;
    private Button mWriteBtn;
    private PercentRelativeLayout mMachineNumberZone;

    /**
     * Minimum gap in milliseconds between two write requests sent from the button.
     */
    private final int WRITE_SEPARATOR_TIME = 1000;
    private int mOldMachineID = 0;
    /**
     * Starts at -1 so the first click always passes the throttle check, because the current time
     * minus -1 is far above 1000.
     */
    private long mLastWriteTime = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bt_bus_write_id_activity_layout);

        // 设置ActionBar部分
        setStatusBarColorID(R.color.bt_model_theme_color);
        registerTitleBarID(R.id.title_bar);
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.bt_model_theme_color));
        TextView titleBarTitle = (TextView) titleBar.findViewById(R.id.default_title_bar_title);
        titleBarTitle.setText(R.string.bt_bus_setting_write_id);
        titleBarTitle.setTextColor(getResources().getColor(R.color.bt_model_title_bar_title_color));
        mCancelBtn = (Button) titleBar.findViewById(R.id.default_title_bar_cancel);
        mCancelBtn.setOnClickListener(this);

        // 设置其他组件
        mMachineIDSelect = (TextView) findViewById(R.id.bt_bus_write_id_input);
        mWriteBtn = (Button) findViewById(R.id.bt_bus_write_id_btn);
        mWriteBtn.setOnClickListener(this);

        mMachineNumberZone = (PercentRelativeLayout) findViewById(R.id.bt_bus_write_id_select_zone);

        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // The screen width in pixels sets the tile size, so the six columns span the full width on
        // any display.
        int screenWidth = dm.widthPixels;

        float textSize = 15;
        int margin = Utils.dip2px(this, 2);
        // Each tile is one sixth of the screen width minus a margin on both sides. For example, a
        // width of 1080 px and a margin of 6 px give 180 - 12 = 168 px wide and 84 px high.
        float itemWidth = (screenWidth * 1f / 6) - 2 * margin;
        float itemHeight = (itemWidth * 1f / 2);
        // Makes 32 tiles labelled 1 to 32 in six columns, which gives rows 0 to 5 with only two
        // tiles (i = 30 and 31) in the last row.
        for (int i = 0; i < 32; i++) {
            int row = i / 6;
            int col = i % 6;
            // Each tile is placed by its left and top margins rather than by layout rules. With
            // the 168 px example, column 2 of row 1 gets left = 2 * 180 = 360 and top = 1 * (84 +
            // 12) = 96, plus the margin.
            int left = (int) (col * (itemWidth + 2 * margin));
            int top = (int) (row * (itemHeight + 2 * margin));
            TextView tvMachineNumber = new TextView(this);
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams((int) itemWidth, (int) itemHeight);
            rllp.setMargins(margin + left, top + margin, margin, margin);
            tvMachineNumber.setLayoutParams(rllp);
            tvMachineNumber.setGravity(Gravity.CENTER);
            tvMachineNumber.setPadding(0, 0, 0, 0);
            tvMachineNumber.setTextSize(textSize);
            tvMachineNumber.setText(String.valueOf(i + 1));
            tvMachineNumber.setBackgroundColor(0xffbebebe);
            tvMachineNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Paints every other tile a different grey and the tapped tile green, so
                    // exactly one tile looks selected. Tiles keep their first grey only until the
                    // first tap.
                    int childCount = mMachineNumberZone.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View childView = mMachineNumberZone.getChildAt(i);
                        if (childView != tvMachineNumber) {
                            childView.setBackgroundColor(0xffb1b4b3);
                        } else {
                            childView.setBackgroundColor(0xff47b985);
                        }
                        mMachineIDSelect.setText(tvMachineNumber.getText().toString());
                    }
                }
            });
            mMachineNumberZone.addView(tvMachineNumber);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.default_title_bar_cancel:
                finish();
                break;
            case R.id.bt_bus_write_id_btn:
                // The timestamp is recorded before the empty check, so a rejected attempt also
                // starts a new one-second window.
                if (System.currentTimeMillis() - mLastWriteTime < WRITE_SEPARATOR_TIME) {
                    break;
                } else {
                    mLastWriteTime = System.currentTimeMillis();
                }

                // When CheckUtil.isEmpty reports the text as empty, nothing is sent.
                if (CheckUtil.isEmpty(BTBusWriteIDActivity.this, mMachineIDSelect.getText().toString(), "器件编号")) {
                    break;
                }

                try {
                    // In this code the text only comes from tile labels, so it parses to a number
                    // from 1 to 32. A parse failure, or any exception from doWriteID, ends the
                    // click without sending and without any message.
                    int machineID = Integer.parseInt(mMachineIDSelect.getText().toString());
                    TaskControl.doWriteID(this, mOldMachineID, machineID);
                } catch (Exception e) {
                }
                break;
        }
    }

    @Override
    public void handleReceiveMessage(Intent data) {
        super.handleReceiveMessage(data);

        // Only a reply that carries the flag set to true is handled; all other messages stop after
        // the base class has processed them.
        if (data.hasExtra("writeMachineResponse") && data.getBooleanExtra("writeMachineResponse", false)) {
            final int machineID = data.getIntExtra("writeMachineNewID", -1);
            data.getIntExtra("writeMachineNewType", -1);

            // The reply can arrive off the UI thread, so reading the view and showing dialogs are
            // posted to the UI thread.
            ThreadUtil.postOnUI(new Runnable() {
                @Override
                public void run() {
                    String responseMessage = getResources().getString(R.string.common_response) + "\n"
                            + getResources().getString(R.string.bt_bus_setting_machine_id) + ":" + machineID;
                    showInfoDialogForDebug(responseMessage);
                    // Success means the reported ID equals the tile selected when the reply
                    // arrives. If the user picks another tile before the reply, the comparison
                    // uses the new tile.
                    if (machineID == Integer.parseInt(mMachineIDSelect.getText().toString())) {
                        MyDialog.quickShow(BTBusWriteIDActivity.this, R.string.bt_bus_setting_write_id_success);
                    } else {
                        MyDialog.quickShow(BTBusWriteIDActivity.this, R.string.bt_bus_setting_write_id_failure);
                    }
                }
            });
        }
    }
}
