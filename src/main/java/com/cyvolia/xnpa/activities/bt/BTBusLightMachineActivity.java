/*
 * Lets the user pick a bus device number and light that device up, using two requests through
 * TaskControl. On creation it asks for the occupied codes, and the reply fills a grid with the
 * numbers from 1 to 32 that are absent from it; tapping a cell copies its number into the ID
 * field. Pressing fire parses that ID, keeps it in machineID and requests the device's parameters.
 * When the parameter reply reports feature 0, the light-up command is sent with the kept ID, and
 * the light-up reply shows a success tip. Every reply arrives through handleReceiveMessage, and
 * view work is posted to the UI thread.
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

import java.util.ArrayList;
import java.util.List;

public class BTBusLightMachineActivity extends RootActivity implements View.OnClickListener {
    private Button mCancelBtn;
    private TextView mMachineIDSelect;
    private Button mFire;
    /**
     * Minimum gap in milliseconds between two accepted presses of the fire button.
     */
    private final int FIRE_SEPARATOR_TIME=1000;
    /**
     * Time of the last accepted fire press; starting at -1 lets the first press always pass the
     * gap check.
     */
    private long mLastFireTime=-1;
    private PercentRelativeLayout mMachineNumberZone;
    /**
     * ID parsed at the last fire press; the device-setting reply carries no ID that is read here,
     * so the light-up command sends this stored value.
     */
    private int machineID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bt_bus_light_machine_activity_layout);
        setStatusBarColorID(R.color.bt_model_theme_color);
        registerTitleBarID(R.id.title_bar);
        RelativeLayout titleBar= (RelativeLayout) findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.bt_model_theme_color));
        TextView titleTv= (TextView) titleBar.findViewById(R.id.default_title_bar_title);
        titleTv.setText(R.string.bt_bus_setting_light_machine);
        titleTv.setTextColor(getResources().getColor(R.color.bt_model_title_bar_title_color));
        mCancelBtn= (Button) titleBar.findViewById(R.id.default_title_bar_cancel);
        mCancelBtn.setOnClickListener(this);

        mMachineIDSelect= (TextView) findViewById(R.id.bt_bus_light_machine_id_input);
        mFire= (Button) findViewById(R.id.bt_bus_light_machine_fire);
        mFire.setOnClickListener(this);

        mMachineNumberZone= (PercentRelativeLayout) findViewById(R.id.bt_bus_light_machine_select_zone);

        // The answer comes back through handleReceiveMessage as emptyCodeQueryingResponse and
        // builds the number grid.
        TaskControl.doCheckEmptyCode(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.default_title_bar_cancel:
                finish();
                break;
            case R.id.bt_bus_light_machine_fire:
                // Presses less than 1000 ms after the last accepted one are dropped silently, e.g.
                // last at 5000 and now 5600 gives 600 < 1000.
                if(System.currentTimeMillis()-mLastFireTime<FIRE_SEPARATOR_TIME){
                    return;
                }
                // The time is stamped before validation, so a press with an empty ID still starts
                // a new 1000 ms wait.
                mLastFireTime=System.currentTimeMillis();
                // Stops when CheckUtil reports the ID text as empty; the third argument is the
                // field's label.
                if(CheckUtil.isEmpty(this,mMachineIDSelect.getText().toString(),"器件编号")){
                    return;
                }
                // The field is set before the request so that the later device-setting reply
                // lights up this ID; non-numeric text makes parseInt throw, which is swallowed, so
                // nothing is sent and the previous machineID stays.
                try {
                    machineID=Integer.parseInt(mMachineIDSelect.getText().toString());
                    TaskControl.doCheckDeviceParams(this,machineID);
                }catch (Exception e){}
                break;
        }
    }

    @Override
    public void handleReceiveMessage(Intent intent) {
        super.handleReceiveMessage(intent);
        // Each branch needs the flag extra to be present and true; a false flag falls through to
        // the next check.
        if(intent.hasExtra("emptyCodeQueryingResponse")&&intent.getBooleanExtra("emptyCodeQueryingResponse", false)){
            final int maxValue=intent.getIntExtra("checkEmptyCodeTotal",-1);
            final int[] emptyCodeArray=intent.getIntArrayExtra("checkEmptyCodeArray");
            // Grid building touches views, so it is posted to the UI thread through ThreadUtil.
            ThreadUtil.postOnUI(new Runnable() {
                @Override
                public void run() {
                    //设置备用设备编号
                    prepareEmptyCodeList(emptyCodeArray);
                }
            });
        }else if(intent.hasExtra("lightMachineResponse")&&intent.getBooleanExtra("lightMachineResponse", false)){
            // This local machineID shadows the field and comes from the reply itself, -1 if the
            // extra is missing.
            final int machineID=intent.getIntExtra("lightMachineID",-1);
            ThreadUtil.postOnUI(new Runnable() {
                @Override
                public void run() {
                    String msg=BTBusLightMachineActivity.this.getResources().getString(R.string.common_response)+"\n"
                            +BTBusLightMachineActivity.this.getResources().getString(R.string.bt_bus_setting_machine_id)+":"+machineID;
                    showInfoDialogForDebug(msg);
                    MyDialog.quickShow(BTBusLightMachineActivity.this,R.string.bt_bus_setting_light_up_success_tip);
                }
            });
        }else if(intent.hasExtra("deviceSettingResponse")&&intent.getBooleanExtra("deviceSettingResponse", false)){
            final byte number=intent.getByteExtra("deviceSettingNumber",(byte)-1);
            final byte type=intent.getByteExtra("deviceSettingType",(byte)-1);
            final byte feature=intent.getByteExtra("deviceSettingFeature",(byte)-1);
            final byte sensibility=intent.getByteExtra("deviceSettingSensibility",(byte)-1);
            final String place=intent.getStringExtra("deviceSettingPlace");
            // Any missing extra defaults to -1 and aborts; a real byte of 0xFF also reads as -1
            // and aborts the same way.
            if(number==-1||type==-1||feature==-1||sensibility==-1){
                return;
            }else{
                // feature&0xFF turns the signed byte into 0..255, so only the values 1 and 0 lead
                // to an action; any other value does nothing.
                String featureStatus=String.valueOf(feature&0xFF);
                // Feature 1: no light-up is sent and a tip is shown instead.
                if("1".equals(featureStatus)){
                    ThreadUtil.postOnUI(new Runnable() {
                        @Override
                        public void run() {
                            MyDialog.quickShow(BTBusLightMachineActivity.this,R.string.bt_bus_setting_light_up_enable_tip);
                        }
                    });
                }else if("0".equals(featureStatus)){
                    // Feature 0: sends the light-up command with the ID stored at the last fire
                    // press; unlike the other branches, this call is not posted to the UI thread.
                    TaskControl.doLightUpMachine(this,machineID);
                }
            }

        }
    }

    /**
     * Builds one grid cell for each number from 1 to 32 that is absent from array, in ascending
     * order. Each entry must lie in 1..32, since value-1 indexes orderedIdList; a duplicate just
     * clears the same slot again. For array {2,5} the cells show 1,3,4,6,…,32, thirty in all.
     */
    private void prepareEmptyCodeList(int[] array){
        boolean[] orderedIdList=new boolean[32];
        for(int i=0;i<32;i++){
            orderedIdList[i]=true;
        }
        for(int i=0;i<array.length;i++){
            orderedIdList[array[i]-1]=false;
        }
        List<Integer> emptyIdList=new ArrayList<>();
        for(int i=0;i<orderedIdList.length;i++){
            if(orderedIdList[i]){
                emptyIdList.add((i+1));
            }
        }
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int windowWidth = dm.widthPixels;
        float textSize=15;

        // margin is 2 dp in pixels on each side of a cell, so each column slot is itemWidth plus
        // 2*margin and six slots fill the screen width.
        int margin=Utils.dip2px(this,2);
        // six items per row
        float itemWidth=windowWidth*1.0f/6-margin*2;
        // Cells are half as tall as they are wide; e.g. a width of 1080 px with a margin of 6 px
        // gives itemWidth 1080/6-12 = 168 and itemHeight 84.
        float itemHeight=itemWidth*1/2;
        for(int i=0;i<emptyIdList.size();i++){
            // Cell i sits at row i/6 and column i%6; with the numbers above, i=7 gives row 1,
            // column 1, left 1*(168+12)=180 and top 1*(84+12)=96, each then increased by margin.
            final int rowID=i/6;
            final int columnID=i%6;
            float leftMargin=columnID*(itemWidth+margin*2);
            float topMargin=rowID*(itemHeight+margin*2);
            final TextView numberView=new TextView(this);
            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams((int)itemWidth,(int)itemHeight);
            layoutParams.setMargins((int)leftMargin+margin,(int)topMargin+margin,margin,margin);
            numberView.setLayoutParams(layoutParams);
            numberView.setGravity(Gravity.CENTER);
            numberView.setPadding(0,0,0,0);
            numberView.setTextSize(textSize);
            numberView.setText(String.valueOf(emptyIdList.get(i)));
            numberView.setBackgroundColor(0xFFB1B4B3);
            // Tapping a cell paints it green and every other child of the zone grey, and copies
            // its number into the ID field, so one cell shows as selected.
            numberView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count=mMachineNumberZone.getChildCount();
                    for(int i=0;i<count;i++){
                        View view=mMachineNumberZone.getChildAt(i);
                        if(view!=numberView){
                            view.setBackgroundColor(0xFFB1B4B3);
                        }else{
                            view.setBackgroundColor(0xFF47B985);
                        }
                        mMachineIDSelect.setText(numberView.getText().toString());
                    }
                }
            });
            // Each reply adds its cells to whatever the zone already holds.
            mMachineNumberZone.addView(numberView);
        }
    }
}
