/*
 * Shows a grid of device classes fetched from the server and sends the user to the setup screen
 * that fits the tapped class. onCreate reads the user bean from the launching intent, sets up the
 * title bar and grid, then getProductInfoList runs a GET whose JSON "data" array becomes product
 * beans on the UI thread. onItemClick stores the tapped class id in deviceType. That field is
 * shared state: the WiFi-list jump and the QR result handled in onActivityResult both read it, and
 * the scanner is only started after a tap has set it. Depending on the class id and a per-class
 * preference flag, the user reaches a guide screen, a WiFi list or a QR scanner.
 */
package com.cyvolia.xnpa.activities.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.common.MyLoading;
import com.cyvolia.xnpa.components.commonproduct.CommonProductAdapter;
import com.cyvolia.xnpa.components.commonproduct.CommonProductBean;
import com.cyvolia.xnpa.components.commonuser.CommonUserBean;
import com.cyvolia.xnpa.services.interaction.web.WebHttpGetReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpResponseParser;
import com.cyvolia.xnpa.services.interaction.web.WebTask;
import com.cyvolia.xnpa.services.interaction.web.WebTaskHelper;
import com.cyvolia.xnpa.supports.ThreadUtil;
import com.cyvolia.xnpa.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebDeviceSelectActivity extends RootActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private GridView productGridView;
    /**
     * Backing rows for the grid. It is handed to the adapter once and then cleared and refilled in
     * place on each successful fetch.
     */
    private List<CommonProductBean> mDataList;
    /**
     * Set from the response in onSuccess and read later inside the posted runnable, so the
     * runnable walks the array of the latest response.
     */
    private JSONArray gateJsonArray;
    private CommonProductAdapter  adapter;
    String  TAG="WebDeviceSelectActivity";
    /**
     * Class ids as they arrive in each item's dcid. onItemClick and onActivityResult compare
     * deviceType against these strings.
     */
    private final String  typeCode9008="8";
    private final String  typeCode8130="470";
    private final String  typeCode8131="471";
    private final String  typeCode8132="472";
    private final String  typeCode8141="479";
    private final String  typeCode8135="426";
    /**
     * Relative path handed to WebHttpGetReq.get; no query parameters are sent with it.
     */
    private String URL_PRODUCT_LIST = "/api/device/deviceclasslist";
    private CommonUserBean mUserBean;
    /**
     * Set in onItemClick from the tapped bean's dcid; null until the first tap.
     */
    private String deviceType;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null getContents() means the scan returned no text, so nothing is launched.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult.getContents() == null) {
            Log.d("MainActivity", "Cancelled scan");
        } else {
            Log.d("MainActivity", scanResult.getContents());
            // Routes the scanned text by the class chosen before the scan. For example, after
            // tapping an item with dcid "471", the text goes to WebNBAliasActivity as "deviceID".
            // For a class matching no branch, the scan result is only logged.
            if (deviceType.equals(typeCode8130)){
                Intent swipperIntent = new Intent(WebDeviceSelectActivity.this, WebConnectWifHelpActivity.class);
                // For this class the scanned text is passed on as an SSID, not a device id.
                swipperIntent.putExtra("ssid", scanResult.getContents());
                swipperIntent.putExtra("webIntentUserBean", mUserBean);
                swipperIntent.putExtra("devicetype",deviceType);
                startActivity(swipperIntent);
            }else if (deviceType.equals(typeCode8131)||deviceType.equals(typeCode8132)){
                Intent swipperIntent = new Intent(WebDeviceSelectActivity.this, WebNBAliasActivity.class);
                swipperIntent.putExtra("deviceID",scanResult.getContents());
                swipperIntent.putExtra("webIntentUserBean", mUserBean);
                swipperIntent.putExtra("devicetype",deviceType);
                startActivity(swipperIntent);
            }else if (deviceType.equals(typeCode9008)){
                Intent swipperIntent = new Intent(WebDeviceSelectActivity.this, WebNBAliasActivity.class);
                swipperIntent.putExtra("deviceID",scanResult.getContents());
                swipperIntent.putExtra("webIntentUserBean", mUserBean);
                swipperIntent.putExtra("devicetype",deviceType);
                startActivity(swipperIntent);
            }else if(deviceType.equals("479")||deviceType.equals("426")){
                Intent swipperIntent = new Intent(WebDeviceSelectActivity.this, WebNBAliasActivity.class);
                swipperIntent.putExtra("qrInforBean",Utils.enCodeQRCode(this,scanResult.getContents()));
                swipperIntent.putExtra("webIntentUserBean", mUserBean);
                swipperIntent.putExtra("devicetype",deviceType);
                startActivity(swipperIntent);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_device_select_activity_layout);
        Log.e(TAG, "onCreate: WebDeviceSelectActivity----------------------" );
        Intent intentFromOld = getIntent();
        // The extra is optional. Without it, mUserBean stays null and null is what every later
        // intent carries as "webIntentUserBean".
        if (intentFromOld.hasExtra("webIntentUserBean")) {
            mUserBean = (CommonUserBean) intentFromOld.getSerializableExtra("webIntentUserBean");
        }
        // Must exist before getProductInfoList, which gives this list to the adapter.
        mDataList = new ArrayList<>();
        RelativeLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.web_model_theme_color));
        TextView titleText = titleBar.findViewById(R.id.default_title_bar_title);
        titleText.setText(R.string.web_device_select_activity_title);
        titleText.setTextColor(getResources().getColor(R.color.web_model_title_bar_title_color));
        Button titleCancel = titleBar.findViewById(R.id.default_title_bar_cancel);
        titleCancel.setOnClickListener(this);
        productGridView = (GridView) findViewById(R.id.product_gridview);
        productGridView.setOnItemClickListener(this);
        // The class list is fetched once per creation of the activity.
        getProductInfoList();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.default_title_bar_cancel) {
            finish();
        }
    }

    private void getProductInfoList() {
        // The adapter is built and attached only on the first call; later calls reuse it.
        if (adapter == null) {
            adapter = new CommonProductAdapter(WebDeviceSelectActivity.this);
            productGridView.setAdapter(adapter);
        }

        // The adapter gets mDataList itself. The runnable below edits that same list and then
        // calls notifyDataSetChanged.
        adapter.setmData(mDataList);

        WebTask task = new WebTask() {
            MyLoading myLoading;
            WebHttpGetReq req;

            @Override
            public void run() throws Exception {
                // The loading view is shown when the task runs, with 30 * 1000 = 30000 as its
                // limit argument. Each exit path of onSuccess and onFailure hides it again.
                myLoading = MyLoading.show(WebDeviceSelectActivity.this, false, 30 * 1000);
                req = new WebHttpGetReq();
                // The two null arguments mean no extra parameters are passed beyond the path.
                req.get(URL_PRODUCT_LIST, null, null);
            }

            @Override
            public void onSuccess() {
                JSONObject obj = WebHttpResponseParser.parseResponse(req.responseContent);
                // A response with a bad format stops here, and the grid keeps its current rows.
                if (!WebHttpResponseParser.globalCheckResponseJsonFormat(WebDeviceSelectActivity.this, obj)) {
                    myLoading.hide();
                    return;
                }else{
                    // When the response is not OK, only the case that passes both the token and
                    // the server checks shows err_msg in a dialog. Either failed check just hides
                    // the loading view, leaving any message to those helpers.
                    if (!WebHttpResponseParser.globalCheckResponseJsonOK(WebDeviceSelectActivity.this, obj)) {
                        if (!WebHttpResponseParser.globalCheckResponseJsonToken(WebDeviceSelectActivity.this, obj)) {
                        } else {
                            if (!WebHttpResponseParser.globalCheckResponseJsonServer(WebDeviceSelectActivity.this, obj)) {
                            } else {
                                int errCode = obj.optInt("err_code", -1);
                                String errMsg = obj.optString("err_msg");
                                MyDialog.quickShow(WebDeviceSelectActivity.this, errMsg);
                                myLoading.hide();
                                return;
                            }
                        }
                        myLoading.hide();
                        return;
                    }
                }
                //解析网关数据
                if (obj.has("data")) {
                    gateJsonArray = obj.optJSONArray("data");
                    if (gateJsonArray == null) {
                        myLoading.hide();
                        return;
                    }
                } else {
                    myLoading.hide();
                    return;
                }
                // The list is cleared and refilled inside a UI-thread runnable, so the grid's rows
                // and the notify call change together on the thread that draws them.
                ThreadUtil.postOnUI(new Runnable() {
                    @Override
                    public void run() {
                        mDataList.clear();
                        for (int i = 0; i < gateJsonArray.length(); i++) {
                            JSONObject o = gateJsonArray.optJSONObject(i);
                            // Array entries that are not JSON objects are skipped. Missing fields
                            // become empty strings, so a bean's dcid is never null.
                            if (o != null){
                                CommonProductBean bean = new CommonProductBean();
                                bean.dcid = o.optString("dcid","");
                                bean.dcname = o.optString("dcname","");
                                bean.iconUrl = o.optString("iconUrl","");
                                mDataList.add(bean);
                            }
                        }
                        adapter.notifyDataSetChanged();

                    }
                });
                // Runs right after posting, so the loading view may be hidden before the grid
                // refreshes.
                myLoading.hide();
            }

            @Override
            public void onFailure(Exception e) {
                // A failed request only hides the loading view; the grid keeps whatever rows it
                // had.
                myLoading.hide();
            }
        };
        WebTaskHelper.getInstance().execute(task);
    }

    /**
     * Carries deviceType forward, so this must run after onItemClick has set it.
     */
    void jumpWifiListActivity() {
        Intent listIntent = new Intent(WebDeviceSelectActivity.this, WebWifiListActivity.class);
        listIntent.putExtra("webIntentUserBean", mUserBean);
        listIntent.putExtra("devicetype",deviceType);
        startActivity(listIntent);
    }

    /**
     * Starts the ZXing scan with a custom capture screen, QR codes only and orientation locked.
     * The scanned text comes back through onActivityResult.
     */
    void jumpQRSwimperActivity() {
        IntentIntegrator integrator = new IntentIntegrator(WebDeviceSelectActivity.this);
        integrator.setCaptureActivity(WebSwipperCodeActivity.class);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setOrientationLocked(true);
        integrator.initiateScan();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Set before any branch, so the later scan result is routed for this class.
        deviceType=mDataList.get(position).dcid;
        // This class offers two paths in a dialog: the positive button opens the WiFi list and the
        // negative button opens the QR scanner.
        if (deviceType.equals(typeCode9008)){
            //支持wifi配网设备
            AlertDialog.Builder builder = new AlertDialog.Builder(WebDeviceSelectActivity.this);
            builder.setTitle("选择添加方式");
            builder.setMessage("二维码添加方式仅限2G版9008机型");
            builder.setCancelable(true);
            builder.setPositiveButton("WiFi", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    jumpWifiListActivity();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("二维码", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    jumpQRSwimperActivity();
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

        }else if (deviceType.equals(typeCode8130)||deviceType.equals(typeCode8131)||deviceType.equals(typeCode8132)||deviceType.equals(typeCode8135)||deviceType.equals(typeCode8141)){
            SharedPreferences preferences = getSharedPreferences(deviceType, Context.MODE_PRIVATE);
            boolean isAppear = preferences.getBoolean("isAppear", true);
            if (isAppear){
                Intent wifiIntent = new Intent(WebDeviceSelectActivity.this, WebAddLeaderActivity.class);
                wifiIntent.putExtra("webIntentUserBean", mUserBean);
                wifiIntent.putExtra("devicetype",deviceType);
                startActivity(wifiIntent);
            }else{
                // For any class outside the listed codes, a tap only records deviceType and opens
                // nothing.
                jumpQRSwimperActivity();
            }
        }

    }
}
