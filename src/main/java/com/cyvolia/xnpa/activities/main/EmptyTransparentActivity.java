/*
 * Shows a screen-filling transparent button that closes the activity when tapped, and on creation
 * routes a push-launched intent to the right page. An intent with a device id, or with a device id
 * and no location, goes to pushJump. An intent with a location goes to pushNBJump. Each jump
 * checks the static MainSelectActivity.ME: when it is null it restarts MainSelectActivity with the
 * same extras, otherwise it sends a TaskControl broadcast. onResume finishes the activity, so it
 * closes right after the routing done in onCreate.
 */
package com.cyvolia.xnpa.activities.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.services.taskservice.TaskControl;

public class EmptyTransparentActivity extends RootActivity
{

    private Button mBGBtn;
    
    public static final String ADDRESS = "address";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String EVENTTYPE = "event_type";
    public static final String DCLASS = "d_class";
    public static final String TIME = "time";

    public static final String PUSH_FLAG = "push_flag"; // 作为Push拉去的标志
    public static final String PUSH_GID = "push_gid"; // 跳转的gateDeviceId
    public static final String PUSH_CID = "push_cid"; // 跳转的commonDeviceId
    public static final String PUSH_DEVICE_ISSHARE = "push_device_isshare"; // 跳转的设备的分享标志

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The button is the whole content view, so a tap anywhere on the transparent window
        // finishes the activity.
        mBGBtn = new Button(this);
        mBGBtn.setBackgroundColor(Color.TRANSPARENT);
        mBGBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EmptyTransparentActivity.this.finish();
            }
        });

        setContentView(mBGBtn);

        setStatusBarColorID(R.color.web_model_theme_color); // 状态栏颜色调整
        
        Log.e("stats", "000空白页oncreate：");
        
        Intent intent = getIntent();

        // The flag defaults to false. Both branches below then finish without routing unless the
        // sender set it explicitly.
        boolean pushFlag = intent.getBooleanExtra(PUSH_FLAG, false); // 是否是Push拉起来的
        // A cid of -1 is treated as "no device": with a location it falls to the location branch,
        // without one pushJump opens the web welcome page. A missing cid reads as -200, but
        // hasExtra keeps that case out of this branch.
        if (intent.hasExtra(PUSH_CID) && (intent.getLongExtra(PUSH_CID, -200) != -1 || !intent.hasExtra(LONGITUDE)))
        {
        	long cid = intent.getLongExtra(PUSH_CID, -200); // 跳转的commonDeviceId
            long gid = intent.getLongExtra(PUSH_GID, -200); // 跳转的gateDeviceId
            boolean isShared = intent.getBooleanExtra(PUSH_DEVICE_ISSHARE, false); // 跳转的设备的分享标志
            // The ids are read before this check, but a non-push launch closes here and they go
            // unused.
            if(!pushFlag)
            {
            	finish();
            	return;
            }

            pushJump(cid, gid, isShared);
        }
        else if(intent.hasExtra(LONGITUDE))
        {
        	// Any exception while reading extras or jumping is only logged. The activity stays
        	// open until onResume finishes it.
        	try 
        	{
        		String positionStr = intent.getStringExtra(DCLASS);
        		String posType = intent.getStringExtra(EVENTTYPE);
        		String posAddress = intent.getStringExtra(ADDRESS);
        		String posTime = intent.getStringExtra(TIME);
        		// Latitude and longitude arrive as strings and are forwarded unchanged, never
        		// parsed into numbers.
        		String posLatitude = intent.getStringExtra(LATITUDE);
        		String posLongitude = intent.getStringExtra(LONGITUDE);
        		
        		long gid = intent.getLongExtra(PUSH_GID, -200); // 跳转的gateDeviceId
                long cid = intent.getLongExtra(PUSH_CID, -200); // 跳转的commonDeviceId
                boolean shareFlag = intent.getBooleanExtra(PUSH_DEVICE_ISSHARE, false); // 跳转的设备的分享标志
        		if(!pushFlag)
                {
                	finish();
                	return;
                }
                pushNBJump(positionStr, posType, posAddress, posTime, posLatitude, posLongitude, gid, cid, shareFlag);
			} 
        	catch (Exception e) 
        	{	
        		Log.e("异常", e.toString());
			}
        }
    }

    @Override
    public void handleReceiveMessage(Intent intent)
    {
        super.handleReceiveMessage(intent);
    }

    @Override
    protected void onResume()
    {
        // onCreate has already started the activity or sent the broadcast, so closing here ends
        // this screen's only job.
        super.onResume();
        Log.e("stats", "===>>===空白页恢复了运行。");
        this.finish();
    }

    /**
     * Example with MainSelectActivity.ME set: cid -1 sends the web welcome broadcast, and cid 5
     * with gid 3 sends the gate-device broadcast for gid 3. The cid is not passed on in that
     * broadcast.
     */
    private void pushJump(long cid, long gid, boolean shared)
    {
        Log.e("stats", "===>>===pushjump开始" + (MainSelectActivity.ME != null));
        if (MainSelectActivity.ME == null)
        {
            // 处理自启动
            Log.e("stats", "===>>===需要手动拉起来");
            markSelfStartActivity(MainSelectActivity.class);
            
            // Re-sends the same extra keys with PUSH_FLAG forced to true, so MainSelectActivity
            // can read them under the names this class defines.
            Intent smsService = new Intent(this, MainSelectActivity.class);
            // NEW_TASK lets the start run even when no task holds MainSelectActivity. CLEAR_TOP
            // brings an existing instance forward and clears the activities above it.
            smsService.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            smsService.putExtra(PUSH_FLAG, true);
            smsService.putExtra(PUSH_GID, gid);
            smsService.putExtra(PUSH_CID, cid);
            smsService.putExtra(PUSH_DEVICE_ISSHARE, shared);
            startActivity(smsService);
            finish();
        }
        else
        {
            Log.e("stats", "===>>===直接跳页" + cid);
            if(cid == -1)
            {
                TaskControl.sendBroadcastForJumpToWebWelcome(this);
            }
            else
            {
                TaskControl.sendBroadcastForJumpToGateDevice(this, gid, shared);
            }
        }
    }
    /**
     * The first parameter receives the DCLASS extra despite its name. It is put back under DCLASS
     * when forwarded.
     */
    private void pushNBJump(String positionType, String posType, String posAddress, String posTime, String posLatitude, String posLongitude,
    		long gid, long cid, boolean shareFlag)
    {
        Log.e("stats", "===>>===pushjump开始" + (MainSelectActivity.ME != null));
        if (MainSelectActivity.ME == null)
        {
            // 处理自启动
            Log.e("stats", "===>>===需要手动拉起来");
            markSelfStartActivity(MainSelectActivity.class);
        	
            Intent smsService = new Intent(this, MainSelectActivity.class);
            smsService.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            smsService.putExtra(PUSH_FLAG, true);
            smsService.putExtra(DCLASS, positionType);
            smsService.putExtra(EVENTTYPE, posType);
            smsService.putExtra(ADDRESS, posAddress);
            smsService.putExtra(TIME, posTime);
            smsService.putExtra(LATITUDE, posLatitude);
            smsService.putExtra(LONGITUDE, posLongitude);
            smsService.putExtra(PUSH_DEVICE_ISSHARE, shareFlag);
            smsService.putExtra(PUSH_GID, gid);
            smsService.putExtra(PUSH_CID, cid);
            
            startActivity(smsService);
            finish();
            
        }
        else
        {
        	// TaskControl takes shareFlag before gid and cid, in a different order from this
        	// method's parameters. Nothing finishes here; onResume closes the activity.
        	TaskControl.sendBroadcastForJumpToNBLocation(EmptyTransparentActivity.this, positionType, posType, posAddress, posTime, posLatitude, posLongitude, shareFlag,
                    gid, cid);
        }
    }
}
