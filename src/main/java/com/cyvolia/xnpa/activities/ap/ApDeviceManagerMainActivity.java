/*
 * Entry screen for adding or deleting wireless devices on the host. Tapping the add or delete
 * image only sends the matching start command through APSendControl. The action screen opens only
 * when the host's reply reaches handleReceiveMessage. A startRegWirelessMachineResponse opens
 * ApDeviceManagerActionActivity in add mode and a startDeleteWirelessMachineResponse opens it in
 * delete mode; the ACTIONTYPE extra tells the two apart.
 */
package com.cyvolia.xnpa.activities.ap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.common.MyLoading;
import com.cyvolia.xnpa.services.interaction.ap.send.APSendControl;
import com.cyvolia.xnpa.supports.ThreadUtil;

public class ApDeviceManagerMainActivity extends RootActivity implements View.OnClickListener {
    private MyLoading myLoading;
    @Override
    public void handleReceiveMessage(Intent intent) {
        super.handleReceiveMessage(intent);
        if(intent.hasExtra("startRegWirelessMachineResponse")){
            final Intent intent_add =new Intent(ApDeviceManagerMainActivity.this,ApDeviceManagerActionActivity.class);
            // The extra is set and startActivity is called inside the task passed to
            // ThreadUtil.postOnUI, which is why the intent is declared final for the anonymous
            // Runnable.
            ThreadUtil.postOnUI(new Runnable() {
                @Override
                public void run() {
                    intent_add.putExtra(ApDeviceManagerActionActivity.ACTIONTYPE,true);
                    startActivity(intent_add);
                }
            });
        }else if(intent.hasExtra("startDeleteWirelessMachineResponse")){
            final Intent intent_delete =new Intent(ApDeviceManagerMainActivity.this,ApDeviceManagerActionActivity.class);
            ThreadUtil.postOnUI(new Runnable() {
                @Override
                public void run() {
                    intent_delete.putExtra(ApDeviceManagerActionActivity.ACTIONTYPE,false);
                    startActivity(intent_delete);
                }
            });
        }else if(intent.hasExtra("apSendError")){
            // A send error only shows a toast; no screen opens, and tapping again sends the start
            // command once more.
            Toast.makeText(ApDeviceManagerMainActivity.this, "与家用主机连接中断,请断开重连", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_device_manager_main_activity);
        Button default_title_bar_cancel = (Button) this.findViewById(R.id.default_title_bar_cancel);
        ImageView add_device_image_view = (ImageView) this.findViewById(R.id.add_device_image_view);
        ImageView delete_device_image_view = (ImageView) this.findViewById(R.id.delete_device_image_view);
        default_title_bar_cancel.setOnClickListener(this);
        add_device_image_view.setOnClickListener(this);
        delete_device_image_view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.default_title_bar_cancel:
                this.finish();
                break;
            case R.id.add_device_image_view:
                // Nothing opens on the tap itself; without the host's start reply the user stays
                // on this screen.
                APSendControl.doStartRegWirelessMachine();
                break;
            case R.id.delete_device_image_view:
                APSendControl.doStartDeleteWirelessMachine();
                break;
        }
    }
}
