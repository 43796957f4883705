/*
 * Shows the user's position on an AMap map and the devices near it. Each location fix from the
 * map's location layer starts a reverse-geocode, and the address it returns fills the top text
 * view. The first fix after onCreate also posts a one-time request for devices within RADIUS of
 * that point. The parsed devices are appended to mData, and each one becomes a marker whose
 * snippet holds its index in mData, so marker clicks and info-window rendering find the device by
 * that index. mSelectMarker and mSelectIcon track the highlighted marker so that its normal icon
 * can be put back on the next click or location fix.
 */
package com.cyvolia.xnpa.activities.web;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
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
import com.bumptech.glide.Glide;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.common.MyLoading;
import com.cyvolia.xnpa.components.commonuser.CommonUserBean;
import com.cyvolia.xnpa.components.webaround.MapDeviceBean;
import com.cyvolia.xnpa.services.interaction.web.WebHttpPostReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpResponseParser;
import com.cyvolia.xnpa.services.interaction.web.WebTask;
import com.cyvolia.xnpa.services.interaction.web.WebTaskHelper;
import com.cyvolia.xnpa.supports.ThreadUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备位置定位
 */
public class WebAroundDeviceActivity extends RootActivity implements View.OnClickListener, AMap.OnMyLocationChangeListener,GeocodeSearch.OnGeocodeSearchListener,
        AMap.OnMapLoadedListener,AMap.OnMarkerClickListener,AMap.OnInfoWindowClickListener,AMap.InfoWindowAdapter {
    private Button back_btn,right_btn;
    private AMap aMap;
    private MapView mapView;
    private UiSettings mUiSeting;
    private TextView topAddressTextView;
    private CommonUserBean mUserBean;
    private MyLocationStyle myLocationStyle;
    private GeocodeSearch geocodeSearch;
    /**
     * Static, so it is shared by every instance of this activity. onCreate sets it to true and the
     * first handled fix clears it, which limits the nearby-device request to once per creation.
     */
    static boolean isFirstLocation;
    /**
     * Drawable id of the unselected icon for the device status of mSelectMarker. onMarkerClick
     * sets it and the restore steps use it. An unknown status leaves it at its previous value.
     */
    private Integer mSelectIcon;
    /**
     * The marker last clicked. It is never cleared, so later fixes and clicks keep resetting its
     * icon.
     */
    private Marker mSelectMarker;

    private static final String URL_AROUND_DEVICE_INFO = "/api/device/arounddevice";
    /**
     * Sent unchanged as the radius body parameter of the nearby-device request. It is separate
     * from the 200 radius used for reverse geocoding.
     */
    private static final String RADIUS ="100";
    /**
     * Devices in the order they were parsed. Marker snippets store indexes into this list, so
     * entries must only be appended while markers exist.
     */
    private List<MapDeviceBean> mData = new LinkedList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_around_device_activity_layout);
        // Reset here because the static flag may still be false from an earlier instance.
        isFirstLocation = true;
        Intent intent = getIntent();
        // Callers are expected to pass the user bean, because getArroundDeviceList reads
        // mUserBean.token when it builds the request.
        if(intent.hasExtra("webIntentUserBean")){
            mUserBean = (CommonUserBean)intent.getSerializableExtra("webIntentUserBean");
        }
        initView();
        // initView must run first so that mapView is bound, and the MapView needs its onCreate
        // before init calls getMap.
        mapView.onCreate(savedInstanceState);
        init();
    }

    private void initView(){
        back_btn = (Button)findViewById(R.id.default_title_bar_cancel);
        right_btn = (Button)findViewById(R.id.default_title_bar_other);
        topAddressTextView = (TextView)findViewById(R.id.address_info_text_view);
        back_btn.setOnClickListener(this);
        right_btn.setOnClickListener(this);
        mapView = (MapView)findViewById(R.id.map_view);
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // This guard makes the map configuration and listener registration happen only once.
        if (aMap == null) {
            aMap = mapView.getMap();
            // 限制地图放大倍数
            aMap.setMaxZoomLevel(18);
            // Zoom is clamped to the range 10–18, so the zoomTo(18) in onMyLocationChange lands on
            // the maximum.
            aMap.setMinZoomLevel(10);
            aMap.setMyLocationEnabled(true);
            // 初始化UiSeting对象
            mUiSeting = aMap.getUiSettings();
            mUiSeting.setRotateGesturesEnabled(false);
            mUiSeting.setMyLocationButtonEnabled(false);
            configerLocationStyle();
            // Combined with the 5000 ms interval set in configerLocationStyle, the location layer
            // keeps delivering fixes, and each one reaches onMyLocationChange through the listener
            // registered next.
            aMap.setMyLocationStyle(myLocationStyle.myLocationType(2));
            // 设置监听器
            aMap.setOnMyLocationChangeListener(this);
            aMap.setOnMapLoadedListener(this);//设置amap加载成功事件监听器
            aMap.setOnMarkerClickListener(this);//设置点击marker事件监听器
            aMap.setInfoWindowAdapter(this);//设置自定义InfoWindow样式
        }
    }

    /**
     * 更改地图参数
     */
    private void configerLocationStyle(){
        myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.interval(5000); //设置连续定位模式下的定位间隔，单位为毫秒。
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point));//设置小蓝点的图标
        // Alpha 0 on both the stroke and the fill hides the accuracy circle, leaving only the
        // gps_point icon visible.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
    }

    /**
     * 配置地理位置反编码
     */
    private void configerGeoSearch(LatLonPoint latLonPoint, Float radius, String latLonType){
//        初始化geocodeSearch
        try {
            // A new GeocodeSearch and query are built on every call, which means on every location
            // fix. The result arrives later in onRegeocodeSearched.
            geocodeSearch = new GeocodeSearch(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
//        设置监听
        geocodeSearch.setOnGeocodeSearchListener(this);
//        初始化RegeocodeQuery
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint,radius,latLonType);
//        调用getFromLocationAsyn()方法
        geocodeSearch.getFromLocationAsyn(regeocodeQuery);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The MapView receives each lifecycle call of the activity so that its map follows the
        // activity's state.
        mapView.onDestroy();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView store its own state in the bundle that onCreate later hands back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.default_title_bar_cancel:
                finish();
                break;
            case R.id.default_title_bar_other:
                // Passes the same user bean on so that the device-list screen gets the current
                // user.
                Intent intent = new Intent(this,WebMyDeviceActivity.class);
                intent.putExtra("webIntentUserBean", mUserBean);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onMyLocationChange(Location location) {
        if (location != null) {
            Log.e("amap", "onMyLocationChange 定位成功， lat: " + location.getLatitude() + " lon: " + location.getLongitude());
            // 定位成功回调信息，设置相关消息
            Bundle bundle = location.getExtras();
            // A fix without an extras bundle is skipped entirely: no geocode, no device request,
            // no icon reset and no camera move.
            if (bundle != null) {
                // Rounds to six decimals with US symbols so that the decimal separator is always
                // '.', which Double.valueOf needs. For example, 31.2304167 formats to "31.230417"
                // and parses back to 31.230417.
                DecimalFormat decimalFormat = new DecimalFormat("#.000000", DecimalFormatSymbols.getInstance(Locale.US));//格式化
                String latStr =String.valueOf(decimalFormat.format(location.getLatitude()));
                String lonStr =String.valueOf(decimalFormat.format(location.getLongitude()));

                double lat= Double.valueOf(latStr);
                double lon= Double.valueOf(lonStr);

                //逆地理编码:根据经纬度获取地址信息(经纬度保留六位小数)
                LatLonPoint latLonPoint = new LatLonPoint(lat,lon);//纬度、经度
                float radius = 200F;                //查询范围
                String latLonType =GeocodeSearch.AMAP;   //逆地理编码查询条件：latLonType  - 输入的点的坐标类型
                configerGeoSearch(latLonPoint,radius,latLonType);

                // The device request uses the unrounded coordinates from location, not the
                // six-decimal lat/lon used for the geocode.
                if (isFirstLocation) {
                    // 获取当前位置周围的设备
                    getArroundDeviceList(true,location.getLatitude(), location.getLongitude(), RADIUS);
                    isFirstLocation = false;
                }

                // Closes the selected marker's info window and restores its normal icon, so each
                // fix undoes the highlight from onMarkerClick.
                if(null != mSelectMarker && null != mSelectIcon){
                    mSelectMarker.hideInfoWindow();
                    mSelectMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),mSelectIcon)));
                }
                //此方法为设置定位到当前位置后放大的级别
                aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
            }
        } else {
            // Only a null location shows this toast, while a fix with no extras is ignored
            // silently.
            Toast.makeText(WebAroundDeviceActivity.this, "定位失败,稍后再试!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override    /*逆地理编码回调*/
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only code 1000 updates the address; any other code leaves the text view as it was.
        if (rCode == 1000) {
            String province = result.getRegeocodeAddress().getProvince();
            String city = result.getRegeocodeAddress().getCity();
            String district = result.getRegeocodeAddress().getDistrict();
            String township = result.getRegeocodeAddress().getTownship();
            String road = result.getRegeocodeAddress().getStreetNumber().getStreet();
            String intersection = result.getRegeocodeAddress().getStreetNumber().getNumber();
            Log.d("逆地理编码",province+city+district+township+road+intersection);
            // The parts are joined with no separator, from province down to street number, into
            // one string.
            final String address_str = province+city+district+township+road+intersection;
            ThreadUtil.postOnUI(new Runnable() {
                @Override
                public void run() {
                    topAddressTextView.setText(address_str);
                    topAddressTextView.setTextSize(16);
                }
            });
        }
    }

    /**
     * Only reverse geocoding is requested in this class, so this forward-geocode callback does
     * nothing.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * 获取周围设备
     */
    private void getArroundDeviceList(final boolean for_user, final double latitude,final double longitude,final String radius){
        // run builds and posts the request; onSuccess or onFailure then handles the outcome. When
        // for_user is true, a loading dialog is shown in run and every exit path below hides it.
        WebTask task = new WebTask() {
            WebHttpPostReq req = null;
            MyLoading ld = null;
            @Override
            public void run() throws Exception {
                if(for_user){
                    ld = MyLoading.show(WebAroundDeviceActivity.this, false, 30000);
                }
                this.req = new WebHttpPostReq();
                this.req.setBodyParam("latitude", String.valueOf(latitude));
                this.req.setBodyParam("longitude", String.valueOf(longitude));
                this.req.setBodyParam("radius", radius);

                // mUserBean must be set by this point; the token goes in a request header, not the
                // body.
                this.req.setReqHeadParam("token", mUserBean.token);

                this.req.post(URL_AROUND_DEVICE_INFO, null, null);
            }
            @Override
            public void onSuccess() {
                // The checks run in order: format, OK status, presence of "data", and "data" being
                // an array. Each failure hides the loader and returns without changing mData or
                // the map.
                JSONObject response_json = WebHttpResponseParser.parseResponse(this.req.responseContent);
                if(!WebHttpResponseParser.globalCheckResponseJsonFormat(WebAroundDeviceActivity.this, response_json)){
                    // Invalid format
                    if(for_user) {
                        this.ld.hide();
                    }
                    return;
                }

                // For a response that is not OK, the token and server checks decide whether
                // err_msg is shown in a dialog. In every case the request ends here.
                if(!WebHttpResponseParser.globalCheckResponseJsonOK(WebAroundDeviceActivity.this, response_json)) {
                    if (WebHttpResponseParser.globalCheckResponseJsonToken(WebAroundDeviceActivity.this, response_json)) {

                        if (WebHttpResponseParser.globalCheckResponseJsonServer(WebAroundDeviceActivity.this, response_json)) {
                            response_json.optInt("err_code", -1);
                            String errmsg = response_json.optString("err_msg");
                            MyDialog.quickShow(WebAroundDeviceActivity.this, errmsg);
                        }
                    }

                    if(for_user) {
                        this.ld.hide();
                    }
                    return;
                }

                if(!response_json.has("data")){
                    if(for_user) {
                        this.ld.hide();
                    }
                    return;
                }

                // optJSONArray gives null when "data" exists but is not an array, which leads to
                // the early return below.
                JSONArray json_data = response_json.optJSONArray("data");
                if(json_data == null){

                    if(for_user) {
                        this.ld.hide();
                    }
                    return;
                }

                if(for_user) {
                    this.ld.hide();
                }
                // The loader is hidden before parsing, so the markers appear after it is gone.
                handelResponesData(json_data);
            }
            @Override
            public void onFailure(Exception e) {
                // A failure in run only hides the loader; no message is shown to the user.
                if(for_user) {
                    this.ld.hide();
                }
            }
        };
        WebTaskHelper helper = WebTaskHelper.getInstance();
        helper.execute(task);
    }

    /**
     * 获取response数据处理
     */
    private void handelResponesData(JSONArray jsonArray){
        // Appends to mData instead of replacing it, so indexes of earlier entries stay valid.
        MapDeviceBean bean = null;
        int dataLength = jsonArray.length();
        for (int i = 0; i <dataLength ; i++) {
            try {
                // A JSONException from getJSONObject skips only that entry and the loop goes on.
                JSONObject jsonObject =jsonArray.getJSONObject(i);
                bean = new MapDeviceBean();
                // A missing did becomes -1, and missing text fields become empty strings.
                bean.device_did = jsonObject.optLong("did", -1);
                bean.device_alis = jsonObject.optString("name", "");
                bean.device_class_id = jsonObject.optString("deviceclassid", "");
                bean.device_manufacturerid = jsonObject.optString("manufacturerid", "");
                bean.device_status = jsonObject.optString("status", "");
                // The coordinates come in as strings and are parsed with Double.valueOf.
                bean.device_longitude = Double.valueOf(jsonObject.optString("longitude",""));
                bean.device_latitude = Double.valueOf(jsonObject.optString("latitude",""));
                bean.device_icon_url = jsonObject.optString("iconUrl", "");
                bean.device_address = jsonObject.optString("address","");
                mData.add(bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Once parsing ends, markers are drawn for every entry now in mData.
        handlDataToMap();
    }

    /**
     * 地图上设置Marker
     */
    private void handlDataToMap(){
        // Adds one marker per mData entry and keeps no handle to the markers it adds.
        for(int i = 0;i<mData.size();i++) {
            MapDeviceBean bean = mData.get(i);
            // 设置Marker
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.draggable(false);
            markerOptions.position(new LatLng(bean.device_latitude, bean.device_longitude));
            markerOptions.title(bean.device_alis);
            // The loop index is stored as the snippet so that later callbacks can map a marker
            // back to mData.get(i). For example, the third device drawn gets the snippet "2".
            markerOptions.snippet(String.valueOf(i));//设置当前Marker 位置

            // Statuses 0, 1, 2 and 255 each pick a status icon. Any other value leaves the marker
            // with the map's default icon.
            int state=Integer.valueOf(bean.device_status);
            switch (state){
                case 0://正常
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.normal_normal)));
                    break;
                case 1://火警
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.fire_normal)));
                    break;
                case 2://故障
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mu_normal)));
                    break;
                case 255://离线
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.offline_normal)));
                    break;
                default:
                    break;
            }
            // Flat markers lie on the map surface instead of facing the screen.
            markerOptions.setFlat(true);//设置marker平贴地图效果
            aMap.addMarker(markerOptions);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Restores the normal icon of the previous selection before the new marker is highlighted.
        if(mSelectMarker!=null && mSelectIcon!=null){
            mSelectMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),mSelectIcon)));
        }
        Log.e("onMarkerClick", "点击Marker" + marker.getId());
        // The snippet is the mData index written in handlDataToMap, so mData.get(id) is the
        // clicked device.
        int id=Integer.valueOf(marker.getSnippet());
        MapDeviceBean bean=mData.get(id);
        // Each known status swaps in its _location icon and remembers the matching _normal icon so
        // it can be restored later. An unknown status changes neither.
        int state=Integer.parseInt(bean.device_status);
        switch (state){
            case 0://正常
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.normal_location)));
                mSelectIcon=R.drawable.normal_normal;
                break;
            case 1://火警
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.fire_location)));
                mSelectIcon=R.drawable.fire_normal;
                break;
            case 2://故障
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mu_location)));
                mSelectIcon=R.drawable.mu_normal;
                break;
            case 255://离线
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.offline_location)));
                mSelectIcon=R.drawable.offline_normal;
                break;
            default:
                break;
        }
        // The top text view now shows the device address instead of the user's geocoded address,
        // until the next fix replaces it.
        topAddressTextView.setText(bean.device_address);
        mSelectMarker = marker;
        // Returning false lets the map carry on with its default marker-click behaviour after this
        // handler.
        return false;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the map's default window frame and asks getInfoContents for the
        // body.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // A fresh view is inflated for each window and filled by render.
        View infoContent= getLayoutInflater().inflate(R.layout.map_device_marker_contents_layout,null);
        render(marker,infoContent);
        return infoContent;
    }

    /**
     * Finds the device by the marker's snippet index and loads its icon with Glide from a fixed
     * host joined with device_icon_url. It also shows the marker title in grey at 15sp.
     */
    public void render(Marker marker,View view){
        int id= Integer.parseInt(marker.getSnippet());
        MapDeviceBean bean = mData.get(id);

        ImageView imageView;
        imageView = (ImageView)view.findViewById(R.id.badge);

        // device icon url
        String imageUrl = "http://device-icons.example:5007" + bean.device_icon_url;
        // 将图片设置到ImageView里
        Glide.with(this).load(imageUrl).into(imageView);

        String title = marker.getTitle();
        TextView titleUi = (TextView) view.findViewById(R.id.title);
        if (title != null) {
            SpannableString titleText = new SpannableString(title);
            // The span colours the whole title, from index 0 to its length.
            titleText.setSpan(new ForegroundColorSpan(Color.rgb(111,111,110)), 0,
                    titleText.length(), 0);
            titleUi.setTextSize(15);
            titleUi.setText(titleText);

        } else {
            // A marker without a title gets an empty title line.
            titleUi.setText("");
        }
    }

    /**
     * Registered in init but does nothing once the map has loaded.
     */
    @Override
    public void onMapLoaded() {

    }

    /**
     * InfoWindow点击事件回调
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        Log.e("onInfoWindowClick", "你点击了infoWindow窗口" + marker.getTitle());
    }

}
