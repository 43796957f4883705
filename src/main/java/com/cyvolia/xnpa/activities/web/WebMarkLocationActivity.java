/*
 * Lets the user pick a point for a device on an AMap map and upload it together with a typed
 * detail address. A marker is pinned to the screen center. The map locates the user once, and each
 * time the camera stops, currentLatLng becomes the camera target and is reverse-geocoded, with the
 * address written to mAddress_text_view. The title-bar finish button opens a dialog; confirming
 * combines the typed text with the displayed address and posts device id, address, longitude and
 * latitude with the user's token. On success it sets result 200 and calls clearActivitiesUtil with
 * WebWelcomeActivity.
 */
package com.cyvolia.xnpa.activities.web;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.common.MyLoading;
import com.cyvolia.xnpa.components.commonuser.CommonUserBean;
import com.cyvolia.xnpa.services.interaction.web.WebHttpPostReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpResponseParser;
import com.cyvolia.xnpa.services.interaction.web.WebTask;
import com.cyvolia.xnpa.services.interaction.web.WebTaskHelper;
import com.cyvolia.xnpa.supports.CheckUtil;
import com.cyvolia.xnpa.supports.ThreadUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

public class WebMarkLocationActivity extends RootActivity implements View.OnClickListener, AMap.OnMyLocationChangeListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, AMap.OnMarkerDragListener, GeocodeSearch.OnGeocodeSearchListener, AMap.OnCameraChangeListener{
    private MapView mMap_view;
    private Button mBack_btn;
    private Button finish_btn;
    private TextView mAddress_text_view;

    private AMap aMap;
    private MyLocationStyle myLocationStyle;
    /**
     * Recreated by every configerGeoSearch call; the newest instance carries the listener.
     */
    private GeocodeSearch geocodeSearch;
    /**
     * Device id from the DeviceID extra, sent as did; it stays null if the extra is absent.
     */
    private String device_id;

    /**
     * Path for the POST that uploads the device's point.
     */
    private String UP_LOAD_DEV_POINT_URL = "/api/device/devicespoint";
    private CommonUserBean mUserBean;
    /**
     * The detail-address dialog, kept so its confirm button can dismiss it.
     */
    private MyDialog mAliasDialog;
    //地图中心经纬度
    private LatLng currentLatLng ;
    private MarkerOptions mMarkerOptions ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_mark_location_activity_layout);

        Intent intent = getIntent();
        if(intent.hasExtra("DeviceID")){
            device_id = intent.getStringExtra("DeviceID");
        }

        // Without the user bean, sendDevicePointData returns before sending anything.
        if(intent.hasExtra("webIntentUserBean")){
            mUserBean = (CommonUserBean) intent.getSerializableExtra("webIntentUserBean");
        }
        mBack_btn = findViewById(R.id.default_title_bar_cancel);
        finish_btn = findViewById(R.id.default_title_bar_other);
        mAddress_text_view = findViewById(R.id.address_info_text_view);
        mMap_view = findViewById(R.id.map_view);

        mBack_btn.setOnClickListener(this);
        finish_btn.setOnClickListener(this);

        // mMap_view.onCreate receives the same bundle that onSaveInstanceState fills, so the map
        // can restore its state.
        mMap_view = findViewById(R.id.map_view);
        mMap_view.onCreate(savedInstanceState); // 此方法必须重写

        // Coarse location is requested when not yet granted, but init() runs right away without
        // waiting for the answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
        init();
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // getMap is fetched once; zoom is held between levels 10 and 18, so the later zoom to 15
        // falls inside that range.
        if (aMap == null) {
            aMap = mMap_view.getMap();
            aMap.setMaxZoomLevel(18);
            aMap.setMinZoomLevel(10);
        }
        configerLocationStyle();
    }

    /**
     * 配置定位参数
     */
    private void configerLocationStyle() {
        // A fresh style is built and applied together with the listeners for location, marker
        // drag, map load and camera changes.
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.showMyLocation(true);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
                fromResource(R.drawable.gps_point));// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.WHITE);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.WHITE);// 设置圆形的填充颜色
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationStyle(myLocationStyle.myLocationType(1));//定位一次，且将视角移动到地图中心点。
        aMap.setOnMyLocationChangeListener(this);
        aMap.setOnMarkerDragListener(this);
        aMap.setOnMapLoadedListener(this);
        aMap.setOnCameraChangeListener(this);

        // The center marker is added after the map and its listeners are set up, since it needs
        // aMap.
        addMarker();

    }

    /**
     * Starts one asynchronous reverse-geocode of latLonPoint; all three callers pass 10f and
     * "autonavi", and the answer arrives later in onRegeocodeSearched.
     */
    private void configerGeoSearch(LatLonPoint latLonPoint, Float radius, String language) {
        try {
            //构造 GeocodeSearch 对象，并设置监听。
            geocodeSearch = new GeocodeSearch(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        geocodeSearch.setOnGeocodeSearchListener(this);
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, radius, language);
        geocodeSearch.getFromLocationAsyn(regeocodeQuery);
    }

    /**
     * Creates the single non-draggable marker with the normal_select image. Placing it by pixels
     * keeps it at that screen point while the map moves under it, matching the center pixel
     * onClick reads.
     */
    private void addMarker() {
        mMarkerOptions =  new MarkerOptions();
        mMarkerOptions.draggable(false);
        mMarkerOptions.icon(BitmapDescriptorFactory
                .fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.normal_select)));
        Marker marker = aMap.addMarker(mMarkerOptions);
        Point centerPoint = getMapCenter();
        marker.setPositionByPixels(centerPoint.x, centerPoint.y);
    }


    /**
     * Returns half the display's pixel width and height, e.g. 1080 by 1920 gives (540, 960). The
     * size comes from the whole display, not the map view, and the same point both places the
     * marker and is read back in onClick.
     */
    private Point getMapCenter() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        return new Point(screenWidth / 2, screenHeight / 2);
    }


    /**
     * 方法必须重写
     */
    protected void onDestroy() {
        super.onDestroy();
        // Each lifecycle override passes the call on to mMap_view so the map follows the
        // activity's state.
        mMap_view.onDestroy();
    }

    /**
     * 方法必须重写
     */
    protected void onResume() {
        super.onResume();
        mMap_view.onResume();
    }

    /**
     * 方法必须重写
     */
    protected void onPause() {
        super.onPause();
        mMap_view.onPause();
    }

    /**
     * 方法必须重写
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Map state goes into the same bundle that onCreate later hands to mMap_view.onCreate.
        mMap_view.onSaveInstanceState(outState);
    }


    @Override
    public void onMyLocationChange(Location location) {
        // Only a non-null fix with non-null extras triggers a reverse-geocode and zoom; otherwise
        // the callback only logs.
        if (location != null) {
            // 定位回调监听
            Log.e("amap", "onMyLocationChange 定位成功， lat: " + location.getLatitude() + " lon: " + location.getLongitude());
            Bundle bundle = location.getExtras();
            if (bundle != null) {
                LatLonPoint latLonPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
                // The fix's own coordinates are geocoded here; onCameraChangeFinish geocodes again
                // once the view stops moving.
                configerGeoSearch(latLonPoint, 10f, "autonavi");
                // zoomTo changes only the zoom level, keeping the current center.
                aMap.moveCamera(CameraUpdateFactory.zoomTo(15f));
            } else {
                Log.e("amap", "定位信息， bundle is null ");

            }

        } else {
            Log.e("amap", "定位失败");
        }
    }



    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // Each address part is concatenated directly. A null part appears as the text "null", and
        // a missing street-number object contributes nothing.
        if (i != AMapException.CODE_AMAP_SUCCESS || regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
            // A failed or empty result leaves the text shown before.
            return;
        }
        String province = regeocodeResult.getRegeocodeAddress().getProvince();
        String city = regeocodeResult.getRegeocodeAddress().getCity();
        String district = regeocodeResult.getRegeocodeAddress().getDistrict();
        String township = regeocodeResult.getRegeocodeAddress().getTownship();
        boolean hasStreetNumber = regeocodeResult.getRegeocodeAddress().getStreetNumber() != null;
        String streetName = hasStreetNumber ? regeocodeResult.getRegeocodeAddress().getStreetNumber().getStreet() : "";
        String streetNumber = hasStreetNumber ? regeocodeResult.getRegeocodeAddress().getStreetNumber().getNumber() : "";
        Log.e("逆地理编码",province + city + district + township + streetName + streetNumber + "");

        // Several queries can be in flight at once, and whichever answer arrives last sets the
        // text that the dialog later reads back from this view.
        String address = province + city + district + township + streetName + streetNumber;
        mAddress_text_view.setText(address + "");
        mAddress_text_view.setTextSize(16);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.default_title_bar_cancel:
                finish();
                break;
            case R.id.default_title_bar_other:
                Point centerPoint = getMapCenter();
                // The saved location is the map point under the screen-center pixel, which is
                // where the marker is drawn.
                currentLatLng = aMap.getProjection().fromScreenLocation(centerPoint);
                // A new geocode starts while the dialog opens at once. The address is read only
                // when confirm is tapped, so the new answer is used only if it has arrived by
                // then.
                configerGeoSearch(new LatLonPoint(currentLatLng.latitude, currentLatLng.longitude), 10f, "autonavi");
                showDetailAddress();
                break;
        }
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        Log.e("amap","onMarkerDragStart: ");
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        Log.e("amap","onMarkerDrag: ");
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        Log.e("amap","onMarkerDragEnd: ");
        // Sets the point to save to the dragged marker's position, the same field the camera
        // callback and the finish button set.
        currentLatLng = marker.getPosition();
    }

    /**
     * Builds a new dialog on each call, and mAliasDialog is reassigned to it.
     */
    private void showDetailAddress(){
        MyDialog.Builder nwb = new MyDialog.Builder(this);
        nwb.setTitle(R.string.common_tip);
        View contentView = LayoutInflater.from(this).inflate(R.layout.nb_address_activity_address_layout, null);
        nwb.setContentView(contentView);
        mAliasDialog = nwb.create();
        mAliasDialog.setCancelable(true);
        mAliasDialog.setCanceledOnTouchOutside(true);

        final EditText aliasInput = 	contentView.findViewById(R.id.web_wifi_device_alias_input);//获取编辑框
        Button confirmBtn = contentView.findViewById(R.id.web_wifi_device_confirm_btn);//获取确定按钮
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Leading and trailing spaces are trimmed before the checks.
                String alias = aliasInput.getText().toString().trim();
                final String gid = device_id;
                // Checks run in order: empty, special characters, then length 1 to 50. The first
                // one that fails returns and leaves the dialog open.
                if(CheckUtil.isEmpty(WebMarkLocationActivity.this,alias, "详细地址")) {
                    return;
                }
                if(CheckUtil.isSpecialChar(WebMarkLocationActivity.this,alias, "详细地址")) {
                    return;
                }
                if(CheckUtil.isNotInRange(WebMarkLocationActivity.this,alias, 1, 50, "别名")) {
                    return;
                }

                // currentLatLng is read at confirm time, so it holds whichever of the camera
                // target or the finish-button center point was set most recently.
                double lat = currentLatLng.latitude;
                double lng = currentLatLng.longitude;
                // Six decimal places with a '.' separator regardless of device locale; e.g. 39.9
                // becomes "39.900000" and 0.5 becomes ".500000", because '#' allows no leading
                // zero.
                DecimalFormat df = new DecimalFormat("#.000000", DecimalFormatSymbols.getInstance(Locale.US));
                String str_lat = String.valueOf(df.format(lat));
                String str_lng = String.valueOf(df.format(lng));
                String address = mAddress_text_view.getText().toString();
                // If the view still holds that fixed text, a fixed failure notice is sent and the
                // typed detail is dropped. Otherwise the typed detail comes first, then a newline,
                // then the geocoded address.
                if (address.equals("获取地址中...")){
                    address =  "获取地址失败" + "\n" + "未获取详细地址";
                } else {
                    address = alias + "\n" + address;
                }
                // Longitude is passed before latitude, matching the parameter order of
                // sendDevicePointData.
                sendDevicePointData(gid,address,str_lng,str_lat);
                // The dialog closes as soon as the request is queued, before any server answer.
                mAliasDialog.dismiss();
            }
        });
        mAliasDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
            }
        });
        mAliasDialog.show();
    }


    /**
     * On a rejected or failed request only the loader is hidden, and the activity stays open for
     * another try.
     */
    private void sendDevicePointData(final String gid, final String address, final String longitude, final String latitude){
        if(mUserBean == null) {
            return;
        }
        WebTask task = new WebTask() {
            WebHttpPostReq req;
            MyLoading myLoading;
            @Override
            public void run() throws Exception {
                // The loader shows inside run, and each result path hides it.
                myLoading = MyLoading.show(WebMarkLocationActivity.this, false, 1000*30);
                req = new WebHttpPostReq();
                req.setBodyParam("did", gid);
                req.setBodyParam("address", address);
                req.setBodyParam("longitude", longitude);
                req.setBodyParam("latitude", latitude);
                // The token goes in a header; did, address, longitude and latitude go in the body.
                req.setReqHeadParam("token", mUserBean.token);
                req.post(UP_LOAD_DEV_POINT_URL, null, null);
            }
            @Override
            public void onSuccess()
            {
                JSONObject json = WebHttpResponseParser.parseResponse(req.responseContent);
                // A bad format or a non-OK status hides the loader and stops before any result is
                // set.
                if(!WebHttpResponseParser.globalCheckResponseJsonFormat(WebMarkLocationActivity.this, json)) {
                    myLoading.hide();
                    return;
                }
                if(!WebHttpResponseParser.globalCheckResponseJsonOK(WebMarkLocationActivity.this, json)) {
                    if(WebHttpResponseParser.globalCheckResponseJsonToken(WebMarkLocationActivity.this, json)
                            &&
                       WebHttpResponseParser.globalCheckResponseJsonServer(WebMarkLocationActivity.this, json)
                    ) {
                        // err_msg is shown only when both the token and server checks pass.
                        int errcode = json.optInt("err_code", -1);
                        String errmsg = json.optString("err_msg");
                        MyDialog.quickShow(WebMarkLocationActivity.this, errmsg);
                        myLoading.hide();
                    } else {
                        myLoading.hide();
                    }
                    return;
                }
                myLoading.hide();
                ThreadUtil.postOnUI(new Runnable()
                {
                    @Override
                    public void run() {
                        ThreadUtil.postOnUI(new Runnable()
                        {
                            @Override
                            public void run() {
                                // Result code 200 is set before clearActivitiesUtil is called with
                                // WebWelcomeActivity.
                                WebMarkLocationActivity.this.setResult(200);
                                WebMarkLocationActivity.this.clearActivitiesUtil(WebWelcomeActivity.class);
                            }
                        });
                    }
                });
            }
            @Override
            public void onFailure(Exception e) {
                // On failure this method only hides the loader.
                myLoading.hide();
            }
        };
        WebTaskHelper.getInstance().execute(task);
    }




    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Each time the camera stops, its target becomes the point to save and is
        // reverse-geocoded, so the address text follows the map center.
        currentLatLng = cameraPosition.target;
        configerGeoSearch(new LatLonPoint(currentLatLng.latitude, currentLatLng.longitude), 10f, "autonavi");
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }
}
