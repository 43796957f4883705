/*
 * Reads the ID of a bus device on request and shows it. The read button clears the shown ID and
 * calls TaskControl.doReadID; the reply comes back through handleReceiveMessage as
 * readMachineResponse, and its new ID is written to the text view and shown in a debug dialog on
 * the UI thread.
 */
package com.cyvolia.xnpa.activities.bt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.services.taskservice.TaskControl;
import com.cyvolia.xnpa.supports.ThreadUtil;

public class BTBusReadIDActivity extends RootActivity implements View.OnClickListener {
    private Button mCancelBtn;
    private TextView mMachineID;
    private Button mReadBtn;
    /**
     * Minimum gap in milliseconds between two accepted read presses.
     */
    private final int READ_SEPARATOR_TIME=1000;
    /**
     * Starts at -1 so the first press always passes the gap check.
     */
    private long mLastReadTime=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bt_bus_read_id_activity_layout);
        setStatusBarColorID(R.color.bt_model_theme_color);
        registerTitleBarID(R.id.title_bar);
        RelativeLayout titleBar= (RelativeLayout) findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.bt_model_theme_color));
        TextView titleTv= (TextView) titleBar.findViewById(R.id.default_title_bar_title);
        titleTv.setText(R.string.bt_bus_setting_read_id);
        titleTv.setTextColor(getResources().getColor(R.color.bt_model_title_bar_title_color));
        mCancelBtn= (Button) titleBar.findViewById(R.id.default_title_bar_cancel);
        mCancelBtn.setOnClickListener(this);

        mMachineID= (TextView) findViewById(R.id.bt_bus_read_id_info);
        mReadBtn= (Button) findViewById(R.id.bt_bus_read_id_btn);
        mReadBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.default_title_bar_cancel:
                finish();
                break;
            case R.id.bt_bus_read_id_btn:
                // A press less than 1000 ms after the last accepted one shows a warning tip
                // instead of reading; e.g. last at 2000 and now 2400 warns.
                if(System.currentTimeMillis()-mLastReadTime<READ_SEPARATOR_TIME){
                    MyDialog.quickShow(this,R.string.bt_bus_setting_read_id_warning);
                    return;
                }
                // Stamped before the request, so the gap counts from this press even if doReadID
                // throws.
                mLastReadTime=System.currentTimeMillis();
                // The old ID is cleared so that the field stays empty until a reply arrives.
                mMachineID.setText("");
                try {
                    // Any exception from the request is swallowed, which leaves the field empty.
                    TaskControl.doReadID(this);
                }catch (Exception e){}
                break;
        }
    }

    @Override
    public void handleReceiveMessage(Intent intent) {
        super.handleReceiveMessage(intent);
        // Only a present and true readMachineResponse flag is handled here; other messages reach
        // only the superclass.
        if(intent.hasExtra("readMachineResponse")&&intent.getBooleanExtra("readMachineResponse", false)){
            // A missing ID extra shows as -1 in the field and the dialog.
            final int machineID=intent.getIntExtra("readMachineNewID",-1);
            int machineType=intent.getIntExtra("readMachineNewType",-1);
            ThreadUtil.postOnUI(new Runnable() {
                @Override
                public void run() {
                    mMachineID.setText(""+machineID);
                    String msg=BTBusReadIDActivity.this.getResources().getString(R.string.common_response)+"\n"
                            +BTBusReadIDActivity.this.getResources().getString(R.string.bt_bus_setting_machine_id)+":"+machineID;
                    showInfoDialogForDebug(msg);
                }
            });
        }
    }
}
