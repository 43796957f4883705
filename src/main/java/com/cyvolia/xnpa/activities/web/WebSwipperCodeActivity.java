/*
 * Hosts the barcode scanner. onCreate builds a CaptureManager over the DecoratedBarcodeView, lets
 * it read its settings from the launching intent and starts decoding. The resume, pause, destroy,
 * save-state and permission callbacks are all forwarded to the manager, so the camera follows the
 * screen's lifecycle. The back button finishes with no result, while the manual input button
 * finishes with InputCodeResult.
 */
package com.cyvolia.xnpa.activities.web;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;

/**
 * 二维码扫描页面，由IntentIntegrator.setCaptureActivity指定并打开
 * <br>
 * 扫描由CaptureManager完成，结果经IntentIntegrator.parseActivityResult解析。
 * IntentIntegrator的prompt中携带的是设备类型而不是提示文字；471、472类型的设备可以改为手动输入设备编码，
 * 此时以WebAddLeaderActivity.InputCodeResult结束。
 */
public class WebSwipperCodeActivity extends RootActivity implements View.OnClickListener {

    private CaptureManager mCaptureManager;
    private DecoratedBarcodeView mBarcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_swipper_code_activity_layout);

        setStatusBarColorID(R.color.web_model_theme_color); // 状态栏颜色调整

        mBarcodeView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        Button backBtn = (Button) findViewById(R.id.default_title_bar_cancel);
        Button inputCodeBtn = (Button) findViewById(R.id.swipper_input_code_btn);
        backBtn.setOnClickListener(this);
        inputCodeBtn.setOnClickListener(this);

        String deviceType = getIntent().getStringExtra(Intents.Scan.PROMPT_MESSAGE);

        mCaptureManager = new CaptureManager(this, mBarcodeView);
        mCaptureManager.initializeFromIntent(getIntent(), savedInstanceState);
        // decode() starts scanning; a code that is read is handed back by the manager as the
        // activity result.
        mCaptureManager.decode();

        // initializeFromIntent shows the prompt as the status text; the prompt is the device type,
        // so a real hint replaces it.
        mBarcodeView.setStatusText("将二维码放入框内，即可自动扫描");

        // 仅471、472类型的设备可以手动输入设备编码
        if ("471".equals(deviceType) || "472".equals(deviceType)) {
            // For every other device type, the button keeps the visibility set in the layout.
            inputCodeBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCaptureManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCaptureManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCaptureManager.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mCaptureManager.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mCaptureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 音量键控制闪光灯
        return mBarcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.default_title_bar_cancel:
                finish();
                break;
            case R.id.swipper_input_code_btn:
                // No intent accompanies this result code, so the caller tells it apart from a scan
                // by the code alone.
                setResult(WebAddLeaderActivity.InputCodeResult);
                finish();
                break;
            default:
                break;
        }
    }
}
