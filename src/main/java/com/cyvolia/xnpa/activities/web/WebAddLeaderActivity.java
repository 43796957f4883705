/*
 * Shows a setup guide image for the chosen device type, then launches a QR scan and routes the
 * result to the next setup screen. onCreate reads "devicetype" and the user bean from the intent
 * and picks the guide image. The next button stores whether the guide should appear again and
 * starts the scanner through IntentIntegrator, with WebSwipperCodeActivity as the capture screen.
 * onActivityResult takes the scanned text, or the manual-entry result code, and forwards it
 * together with the user bean and device type. deviceType must be present, since every branch
 * calls equals on it.
 */
package com.cyvolia.xnpa.activities.web;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.commonuser.CommonUserBean;
import com.cyvolia.xnpa.supports.PermissionUtil;
import com.cyvolia.xnpa.util.Utils;

import java.io.Serializable;

public class WebAddLeaderActivity extends RootActivity {
    /**
     * When a result arrives with no scanned content, this result code opens WebCodeInputActivity
     * for types 471 and 472 instead of the scan path.
     */
    public static final int InputCodeResult = 10000;

    private CommonUserBean mUserBean;
    private CheckBox mIs_dissappear_check_box;
    private Button mNext_button;
    private ImageView mFlow_leader_image_view;
    private String deviceType;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // No scanned content means the scan ended without a code; only types 471 and 472 have a
        // manual-entry screen, and every other type just logs.
        if (result.getContents() == null) {
            if (resultCode == InputCodeResult) {
                if (deviceType.equals("471") || deviceType.equals("472")) {
                    Intent intent = new Intent(this, WebCodeInputActivity.class);
                    intent.putExtra("webIntentUserBean", mUserBean);
                    intent.putExtra("devicetype", deviceType);
                    startActivity(intent);
                }
            }
            Log.d("MainActivity", "Cancelled scan");
        } else {
            Log.d("MainActivity", "Scanned");
            // For type 470 the scanned text is passed as "ssid" to the Wi-Fi help screen, and for
            // 471 and 472 it is passed unchanged as "deviceID". For 479 and 426 it is first
            // converted by Utils.enCodeQRCode and passed as "qrInforBean". Any other type starts
            // nothing.
            if (deviceType.equals("470")) {
                Intent intent = new Intent(this, WebConnectWifHelpActivity.class);
                intent.putExtra("ssid", result.getContents());
                intent.putExtra("webIntentUserBean", mUserBean);
                intent.putExtra("devicetype", deviceType);
                startActivity(intent);
            } else if (deviceType.equals("471") || deviceType.equals("472")) {
                Intent intent = new Intent(this, WebNBAliasActivity.class);
                intent.putExtra("deviceID", result.getContents());
                intent.putExtra("webIntentUserBean", mUserBean);
                intent.putExtra("devicetype", deviceType);
                startActivity(intent);
            } else if (deviceType.equals("479")) {
                Intent intent = new Intent(this, WebNBAliasActivity.class);
                intent.putExtra("qrInforBean", Utils.enCodeQRCode(this, result.getContents()));
                intent.putExtra("webIntentUserBean", mUserBean);
                intent.putExtra("devicetype", deviceType);
                startActivity(intent);
            } else if (deviceType.equals("426")) {
                Intent intent = new Intent(this, WebNBAliasActivity.class);
                intent.putExtra("qrInforBean", Utils.enCodeQRCode(this, result.getContents()));
                intent.putExtra("webIntentUserBean", mUserBean);
                intent.putExtra("devicetype", deviceType);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_add_leader_activity_layout);

        Intent mIntent = getIntent();
        if (mIntent.hasExtra("devicetype")) {
            deviceType =(String) mIntent.getStringExtra("devicetype");
        }
        if (mIntent.hasExtra("webIntentUserBean")) {
            Serializable mSerializable =mIntent.getSerializableExtra("webIntentUserBean");
            mUserBean = (CommonUserBean) mSerializable;
        }

        // Going back finishes without saving the checkbox choice or starting a scan.
        Button mback_button = (Button) findViewById(R.id.default_title_bar_cancel);
        mback_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mFlow_leader_image_view = (ImageView) findViewById(R.id.leader_flow_image_view);

        mFlow_leader_image_view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);//图片不拉伸
        mIs_dissappear_check_box = (CheckBox) findViewById(R.id.leader_flow_check_box);
        // Type 470 gets its own guide, the four other known types share one image, and any other
        // type keeps the layout's default image.
        if (deviceType.equals("470")) {
            mFlow_leader_image_view.setImageResource(R.drawable.leader_flow);
        } else if (deviceType.equals("471") || deviceType.equals("472") || deviceType.equals("479") || deviceType.equals("426")) {
            mFlow_leader_image_view.setImageResource(R.drawable.liucheng_nb);
        }
        mNext_button = (Button) findViewById(R.id.next_btn);
        mNext_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jump_next_activity();
            }
        });
    }

    private void jump_next_activity() {
        if (deviceType.equals("470")) {
            // Each known type has its own preferences file named after the type, holding
            // "isAppear" as the inverse of the checkbox, so ticking the box stores false. commit
            // writes synchronously before the scan starts. Unknown types store nothing.
            SharedPreferences mSharedPreferences = getSharedPreferences("470", MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            mEditor.putBoolean("isAppear", !mIs_dissappear_check_box.isChecked());
            mEditor.commit();
        } else if (deviceType.equals("471")) {
            SharedPreferences mSharedPreferences = getSharedPreferences("471", MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            mEditor.putBoolean("isAppear", !mIs_dissappear_check_box.isChecked());
            mEditor.commit();
        } else if (deviceType.equals("472")) {
            SharedPreferences mSharedPreferences = getSharedPreferences("472", MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            mEditor.putBoolean("isAppear", !mIs_dissappear_check_box.isChecked());
            mEditor.commit();
        } else if (deviceType.equals("479")) {
            SharedPreferences mSharedPreferences = getSharedPreferences("479", MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            mEditor.putBoolean("isAppear", !mIs_dissappear_check_box.isChecked());
            mEditor.commit();
        } else if (deviceType.equals("426")) {
            SharedPreferences mSharedPreferences = getSharedPreferences("426", MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            mEditor.putBoolean("isAppear", !mIs_dissappear_check_box.isChecked());
            mEditor.commit();
        }
        // The scan starts only if the camera is available; otherwise camera permission is
        // requested and this tap launches no scan.
        if (PermissionUtil.isCameraAvable(this)) {
            IntentIntegrator mIntentIntegrator = new IntentIntegrator(this);
            mIntentIntegrator.setCaptureActivity(WebSwipperCodeActivity.class);
            mIntentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
            mIntentIntegrator.setOrientationLocked(true);
            // The prompt text is the device type string itself, handed to the capture screen
            // together with QR-only format and locked orientation.
            mIntentIntegrator.setPrompt(deviceType);
            mIntentIntegrator.initiateScan();
        } else {
            PermissionUtil.requestCameraPermission(this);
        }
    }
}
