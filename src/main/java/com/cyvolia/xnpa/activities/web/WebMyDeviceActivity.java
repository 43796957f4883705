/*
 * Shows the signed-in user's devices as draggable markers on an AMap map and lets the user move a
 * device and save its new point with a typed address. onCreate sets up the map and then
 * getMyDeviceList fetches the list on a WebTask. handelResponesData turns the JSON array into
 * MapDeviceBean entries in mData, and handlDataToMap adds one marker per entry whose snippet holds
 * that entry's index, so the click, info window and drag handlers can find the bean again. Ending
 * a drag reverse-geocodes the new point into the top address bar and opens a dialog; confirming it
 * posts the device id, combined address and six-decimal coordinates. mData, currentLatLng,
 * mDragMarker and mDragIcon carry state between these callbacks.
 */
package com.cyvolia.xnpa.activities.web;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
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
import com.cyvolia.xnpa.components.percent.PercentRelativeLayout;
import com.cyvolia.xnpa.components.webaround.MapDeviceBean;
import com.cyvolia.xnpa.services.interaction.web.WebHttpGetReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpPostReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpResponseParser;
import com.cyvolia.xnpa.services.interaction.web.WebTask;
import com.cyvolia.xnpa.services.interaction.web.WebTaskHelper;
import com.cyvolia.xnpa.supports.CheckUtil;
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
 * The activity is its own listener for the back button, map loading, marker clicks and drags, map
 * touches, info windows and geocode results, so the whole flow runs through the overridden methods
 * below.
 */
public class WebMyDeviceActivity extends RootActivity implements View.OnClickListener,
        AMap.OnMyLocationChangeListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener,
        AMap.InfoWindowAdapter, GeocodeSearch.OnGeocodeSearchListener, AMap.OnMarkerDragListener,
        AMap.OnMapTouchListener {

    /**
     * Relative path of the POST that saves a device's new point and address.
     */
    private String UP_LOAD_DEV_POINT_URL = "/api/device/devicespoint";


    /**
     * Relative path of the GET that lists the user's devices.
     */
    private final String URL_MY_DEVICE_INFO = "/api/device/devicelist";

    private MapView mapView;
    private Button back_btn;
    private AMap aMap;
    private CommonUserBean mUserBean;

    /**
     * Position where the last drag ended; set in onMarkerDragEnd and read by the dialog's confirm
     * button, so it stays null until a drag has finished.
     */
    private LatLng currentLatLng;

    private TextView topAddressTextView;

    private PercentRelativeLayout topAddressZone;
    /**
     * Devices in server order. A marker's snippet is its index in this list, so entries must keep
     * their positions while markers exist; each load appends without clearing.
     */
    private List<MapDeviceBean> mData = new LinkedList<>();

    /**
     * Gathers every marker position so onMapLoaded can fit the camera to them; created once in
     * init.
     */
    private LatLngBounds.Builder lat_buider;
    /**
     * Marker of the most recent drag; the confirm button reads its snippet to know which device to
     * update.
     */
    private Marker mDragMarker;

    /**
     * Drawable id of the normal icon for the dragged marker's status, used to put the icon back
     * when the drag ends or the next drag starts.
     */
    private Integer mDragIcon;

    private MyLocationStyle myLocationStyle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_my_device_activity_layout);
        back_btn = ((Button) this.findViewById(R.id.default_title_bar_cancel));
        back_btn.setOnClickListener(this);
        Intent incomeIntent = getIntent();
        if (incomeIntent.hasExtra("webIntentUserBean")) {
            // The token for both requests comes from this bean; sendDevicePointData returns early
            // when it is null.
            this.mUserBean = (CommonUserBean) incomeIntent.getSerializableExtra("webIntentUserBean");
        }
        back_btn = ((Button) this.findViewById(R.id.default_title_bar_cancel));
        topAddressTextView = ((TextView) this.findViewById(R.id.address_info_text_view));
        topAddressZone = ((PercentRelativeLayout) this.findViewById(R.id.top_address_zone));
        // INVISIBLE keeps the bar's layout space while hiding it until a marker is clicked.
        topAddressZone.setVisibility(View.INVISIBLE);
        back_btn.setOnClickListener(this);
        mapView = ((MapView) this.findViewById(R.id.map_view));
        // The MapView has to receive the activity's lifecycle calls, starting with onCreate here,
        // before init calls getMap.
        mapView.onCreate(savedInstanceState);
        init();

        // The first load shows the loading dialog and asks for unshared devices that have a point.
        getMyDeviceList(true, "false", "true");
    }

    /**
     * Builds a WebTask whose run sends the GET with both flags as query parameters and the token
     * as a header. onSuccess passes the data array on only when every check passes, and each exit
     * hides the loading dialog if one was shown.
     */
    private void getMyDeviceList(final boolean isLoading, final String isShare, final String hasPoint) {



        WebTask any = new WebTask() {

            WebHttpGetReq req;
            MyLoading myLoading;

            @Override
            public void run() throws Exception {

                if (isLoading) {
                    // When isLoading is false myLoading stays null, which is why every hide below
                    // is guarded by the same flag.
                    myLoading = MyLoading.show(WebMyDeviceActivity.this, false, 30000);
                }


                req = new WebHttpGetReq();
                req.setReqParam("IsShare", isShare);
                req.setReqParam("hasPointOnly", hasPoint);
                req.setReqHeadParam("token", mUserBean.token);
                req.get(URL_MY_DEVICE_INFO, null, null);
            }

            @Override
            public void onSuccess() {

                // Checks run in order: JSON format, then OK status. On a failed status the token
                // and server checks are tried first, and only an error they let through is shown
                // as err_msg in a dialog.
                JSONObject response = WebHttpResponseParser.parseResponse(req.responseContent);
                if (!WebHttpResponseParser.globalCheckResponseJsonFormat(WebMyDeviceActivity.this, response)) {
                    if (isLoading) {
                        myLoading.hide();
                    }
                    return;
                }

                if (!WebHttpResponseParser.globalCheckResponseJsonOK(WebMyDeviceActivity.this, response)) {
                    if (!WebHttpResponseParser.globalCheckResponseJsonToken(WebMyDeviceActivity.this, response)) {
                        if (isLoading) {
                            myLoading.hide();
                        }
                        return;
                    }
                    if (!WebHttpResponseParser.globalCheckResponseJsonServer(WebMyDeviceActivity.this, response)) {
                        if (isLoading) {
                            myLoading.hide();
                        }
                        return;
                    }

                    int err_code = response.optInt("err_code", -1);
                    String err_msg = response.optString("err_msg");
                    MyDialog.quickShow(WebMyDeviceActivity.this, err_msg);
                    if (isLoading) {
                        myLoading.hide();
                    }
                    return;
                }

                // A response without a data array is treated as an empty result and draws nothing.
                if (!response.has("data")) {
                    if (isLoading) {
                        myLoading.hide();
                    }
                    return;
                }
                JSONArray dataArray = response.optJSONArray("data");
                if (dataArray == null) {
                    if (isLoading) {
                        myLoading.hide();
                    }
                    return;
                }
                if (isLoading) {
                    myLoading.hide();
                }
                // The loading dialog is hidden before parsing, so the markers appear after it
                // closes.
                handelResponesData(dataArray);
            }

            @Override
            public void onFailure(Exception error) {
                if (isLoading) {
                    myLoading.hide();
                }
            }
        };
        WebTaskHelper.getInstance().execute(any);

    }

    /**
     * Copies each JSON object into a MapDeviceBean and appends it to mData, then draws the
     * markers. An element that fails getJSONObject is logged and skipped, so mData can hold fewer
     * entries than the array. Longitude and latitude arrive as strings and are parsed with
     * Double.valueOf.
     */
    private void handelResponesData(JSONArray dataArray) {
        int length = dataArray.length();
        for (int i = 0; i < length; i++) {
            try {
                JSONObject dataObject = dataArray.getJSONObject(i);
                MapDeviceBean bean = new MapDeviceBean();
                // A missing did becomes -1 and missing text fields become empty strings.
                bean.device_did = dataObject.optLong("did", -1);
                bean.device_alis = dataObject.optString("name", "");
                bean.device_class_id = dataObject.optString("deviceclassid", "");
                bean.device_manufacturerid = dataObject.optString("manufacturerid", "");
                bean.device_status = dataObject.optString("status", "");
                bean.device_longitude = Double.valueOf(dataObject.optString("longitude", ""));
                bean.device_latitude = Double.valueOf(dataObject.optString("latitude", ""));
                bean.device_icon_url = dataObject.optString("iconUrl", "");
                bean.device_address = dataObject.optString("address", "");
                mData.add(bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Draws every entry in mData, not only the ones just added.
        handlDataToMap();
    }

    /**
     * Adds one draggable flat marker per bean, titled with its name. The icon is chosen by status:
     * 0 normal, 1 fire, 2 mu, 255 offline; any other status sets no icon.
     */
    private void handlDataToMap() {
        for (int pos = 0; pos < mData.size(); pos++) {
            MapDeviceBean bean = mData.get(pos);
            MarkerOptions options = new MarkerOptions();
            options.draggable(true);
            LatLng latLng = new LatLng(bean.device_latitude, bean.device_longitude);
            options.position(latLng);
            options.title(bean.device_alis);
            // The index as text is the only link from a marker back to its bean; onMarkerClick,
            // render, the drag handlers and the confirm button all parse it.
            options.snippet(String.valueOf(pos));
            String status = bean.device_status;
            // The status string must parse as an integer.
            int statusValue = Integer.valueOf(status);
            switch (statusValue) {
                case 0:
                    options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.normal_normal)));
                    break;
                case 1:
                    options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.fire_normal)));
                    break;
                case 2:
                    options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mu_normal)));
                    break;
                case 255:
                    options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.offline_normal)));
                    break;
            }
            options.setFlat(true);
            // Each position widens the bounds that onMapLoaded fits the camera to.
            lat_buider.include(latLng);
            aMap.addMarker(options);

        }
    }


    /**
     * Gets the map only once, limits zoom to the 10 to 18 range, turns off rotate gestures and
     * creates the bounds builder, then registers the listeners.
     */
    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setMaxZoomLevel(18.0f);
            aMap.setMinZoomLevel(10.0f);
            aMap.getUiSettings().setRotateGesturesEnabled(false);

            lat_buider = new LatLngBounds.Builder();
        }
        configerLocationStyle();
    }


    private void configerLocationStyle() {
        // Registers this activity for each map callback it implements.
        aMap.setOnMyLocationChangeListener(this);
        aMap.setOnMarkerDragListener(this);
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnMapTouchListener(this);

    }

    /**
     * Replaced by a new instance on every reverse-geocode request.
     */
    private GeocodeSearch geocodeSearch;

    /**
     * Creates a GeocodeSearch, sets this activity as its listener and starts an asynchronous
     * reverse geocode whose answer arrives in onRegeocodeSearched. radiu is the search radius and
     * style the coordinate type passed to RegeocodeQuery.
     */
    private void configerGeoSearch(LatLonPoint point, Float radiu, String style) {
        try {
            geocodeSearch = new GeocodeSearch(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        geocodeSearch.setOnGeocodeSearchListener(this);
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(point, radiu, style);
        geocodeSearch.getFromLocationAsyn(regeocodeQuery);
    }


    /**
     * This method and the three after it forward the activity lifecycle to the MapView, which the
     * AMap SDK needs to create, pause, resume, save and release the map.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }


    /**
     * Only the title bar's cancel button is handled, and it closes the screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.default_title_bar_cancel:
                finish();
                break;
        }
    }


    @Override
    public void onMyLocationChange(Location location) {

    }

    @Override
    public void onMapLoaded() {
        // LatLngBounds.Builder.build() has no bounds to give if no point was included, so the
        // camera is only fitted when the device list has arrived and held at least one device.
        // The 150 is the padding in pixels around the bounds.
        if (mData.isEmpty()) {
            return;
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(lat_buider.build(), 150));
    }

    /**
     * Shows the address bar with the clicked device's stored address. Returning false keeps the
     * map's default click behaviour, which includes opening the info window built by
     * getInfoContents.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        topAddressZone.setVisibility(View.VISIBLE);
        int pos = Integer.valueOf(marker.getSnippet());
        MapDeviceBean bean = mData.get(pos);
        topAddressTextView.setText(bean.device_address);
        return false;
    }

    /**
     * Returning null makes the map draw its default window frame and ask getInfoContents for the
     * inside.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // A fresh content view is inflated on every call and filled through render.
        View infoContent = getLayoutInflater().inflate(
                R.layout.map_device_marker_contents_layout, null);
        render(marker, infoContent);
        return infoContent;
    }

    /**
     * Finds the bean from the marker's snippet and loads its icon with Glide into the badge
     * asynchronously. The icon address is a fixed host prefix plus the bean's relative icon path.
     */
    public void render(Marker marker, View view) {
        int pos = Integer.parseInt(marker.getSnippet());
        MapDeviceBean bean = mData.get(pos);
        ImageView badge = ((ImageView) view.findViewById(R.id.badge));
        String icon_url = "http://api.example:5007" + bean.device_icon_url;
        Glide.with(this)
                .load(icon_url)
                .into(badge);
        String title = marker.getTitle();
        TextView titleUi = ((TextView) view.findViewById(R.id.title));
        if (title != null) {
            SpannableString titleText = new SpannableString(title);
            // The span colours the whole title grey; a null title clears the text instead.
            titleText.setSpan(new ForegroundColorSpan(Color.rgb(0x6f, 0x6f, 0x6e)), 0,
                    titleText.length(), 0);
            titleUi.setTextSize(15);
            titleUi.setText(titleText);

        } else {
            titleUi.setText("");
        }

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    //拖拽开始
    @Override
    public void onMarkerDragStart(Marker marker) {
        //首先把先前的mark复位
        if (mDragMarker != null && mDragIcon != null) {
            mDragMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), mDragIcon)));
        }

        Log.e("onMarkerDragStart", "拖拽了Marker" + marker.getId());
        // The snippet gives the dragged marker's index into mData.
        int pos = Integer.valueOf(marker.getSnippet());

        MapDeviceBean bean = mData.get(pos);
        // Only statuses 0, 1, 2 and 255 change the icon and set mDragIcon. Any other status leaves
        // mDragIcon at its previous value, which is null on the first drag; a null icon is not
        // put back.
        int status = Integer.parseInt(bean.device_status);
        switch (status) {
            case 0:
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.normal_select)));
                mDragIcon = R.drawable.normal_normal;
                break;
            case 1:
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.fire_select)));
                mDragIcon = R.drawable.fire_normal;
                break;
            case 2:
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mu_select)));
                mDragIcon = R.drawable.mu_normal;
                break;
            case 255:
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.offline_select)));
                mDragIcon = R.drawable.offline_normal;
                break;
        }
        // While dragging, the bar shows the device's stored address; onRegeocodeSearched replaces
        // it once the drop point is geocoded.
        topAddressTextView.setText(bean.device_address);
        mDragMarker = marker;

    }

    //拖拽结束
    @Override
    public void onMarkerDragEnd(Marker markerend) {

        // Puts back the normal icon saved by onMarkerDragStart; when none was saved the selected
        // icon, if any, stays.
        if (mDragIcon != null) {
            markerend.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), mDragIcon)));
        }


        int pos = Integer.parseInt(markerend.getSnippet());
        LatLng latLng = markerend.getPosition();
        // Saved for the confirm button, which formats it again when posting.
        currentLatLng = latLng;

        // Coordinates are rounded to six decimals, for example 31.2304167 becomes "31.230417". The
        // pattern "#" drops the integer part when it is zero, so 0.5 prints as ".500000".
        // The US symbols keep the decimal point that Double.valueOf reads on any locale.
        DecimalFormat df = new DecimalFormat("#.000000", DecimalFormatSymbols.getInstance(Locale.US));

        String latStr = String.valueOf(df.format(latLng.latitude));
        String lngStr = String.valueOf(df.format(latLng.longitude));

        // The rounded strings are parsed back, so the geocode query uses the same six-decimal
        // point that is later posted.
        double latDou = Double.valueOf(latStr);
        double lngDou = Double.valueOf(lngStr);

        // Radius 200 with AMap's own coordinate type; the result is delivered to
        // onRegeocodeSearched.
        configerGeoSearch(new LatLonPoint(latDou, lngDou), 200.0f, "autonavi");

        // The dialog opens at once without waiting for the geocode, and the confirm button reads
        // whatever the address bar holds when pressed.
        showDetailAddress();
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

        // 1000 is the AMap success code; any other code leaves the bar unchanged. The parts are
        // joined with no separators.
        if (rCode == 1000) {

            String province = result.getRegeocodeAddress().getProvince();//省

            String city = result.getRegeocodeAddress().getCity();

            String district = result.getRegeocodeAddress().getDistrict();//区

            String township = result.getRegeocodeAddress().getTownship();

            String street = result.getRegeocodeAddress().getStreetNumber().getStreet();//街

            String streetNumber = result.getRegeocodeAddress().getStreetNumber().getNumber();

            Log.e("逆地理编码", province + city + district + township + street + streetNumber);

            String address = province + city + district + township + street + streetNumber;

            topAddressTextView.setText(address);

            topAddressTextView.setTextSize(16f);


        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * The detail-address dialog; a new one is built on every drag end.
     */
    private MyDialog mAliasDialog;

    /**
     * Builds a cancelable dialog with one text field and a confirm button. Cancelling sends
     * nothing, and the marker stays where it was dropped.
     */
    private void showDetailAddress() {
        MyDialog.Builder builder = new MyDialog.Builder(this);
        builder.setTitle(R.string.common_tip);
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.nb_address_activity_address_layout, null);
        builder.setContentView(contentView);
        mAliasDialog = builder.create();

        mAliasDialog.setCancelable(true);
        mAliasDialog.setCanceledOnTouchOutside(true);

        final EditText aliasInput = ((EditText) contentView.findViewById(R.id.web_wifi_device_alias_input));
        Button confirmBtn = ((Button) contentView.findViewById(R.id.web_wifi_device_confirm_btn));

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed and then checked for being empty, for special characters
                // and for a length of 1 to 50; each failed check returns and leaves the dialog
                // open.
                String address = aliasInput.getText().toString().trim();
                int pos = Integer.parseInt(mDragMarker.getSnippet());
                MapDeviceBean bean = mData.get(pos);
                String gid = String.valueOf(bean.device_did);
                if (CheckUtil.isEmpty(WebMyDeviceActivity.this, address, "详细地址")) return;
                if (CheckUtil.isSpecialChar(WebMyDeviceActivity.this, address, "详细地址")) return;
                if (CheckUtil.isNotInRange(WebMyDeviceActivity.this, address, 1, 50, "别名"))
                    return;
                double latitude = currentLatLng.latitude;
                double longitude = currentLatLng.longitude;

                DecimalFormat df = new DecimalFormat("#.000000", DecimalFormatSymbols.getInstance(Locale.US));

                String latStr = String.valueOf(df.format(latitude));
                String lngStr = String.valueOf(df.format(longitude));

                // Joins the typed text with the last line of the address bar. For example, a bar
                // of "A\nB" and input "C" gives "C\nB"; a bar without a newline, such as a fresh
                // geocode result, is used whole.
                String origin = topAddressTextView.getText().toString();
                String[] splits = new String[]{};
                if (origin.contains("\n")) {
                    splits = origin.split("\n");
                }
                String fullAddress = null;
                if (splits.length > 0) {
                    fullAddress = address + "\n" + splits[splits.length - 1];
                } else {
                    fullAddress = address + "\n" + origin;
                }
                // Longitude is passed before latitude to match sendDevicePointData's parameters;
                // the dialog closes at once, before the result is known.
                sendDevicePointData(gid, fullAddress, lngStr, latStr);
                mAliasDialog.dismiss();
            }
        });
        mAliasDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

            }
        });
        mAliasDialog.show();
    }

    /**
     * Returns without sending when no user bean came in. The WebTask posts the four values as body
     * parameters with the token header, and onSuccess runs the same checks as the list request.
     * Only the address bar changes on success; mData keeps the bean's old coordinates.
     */
    private void sendDevicePointData(final String gid, final String address, final String longitude, final String latitude) {
        if (null == mUserBean) {
            return;
        }
        WebTask addMyDevice = new WebTask() {

            MyLoading myLoading;
            WebHttpPostReq req;

            @Override
            public void run() throws Exception {

                myLoading = MyLoading.show(WebMyDeviceActivity.this, false, 30000);

                req = new WebHttpPostReq();
                req.setBodyParam("did", gid);
                req.setBodyParam("address", address);
                req.setBodyParam("longitude", longitude);
                req.setBodyParam("latitude", latitude);
                req.setReqHeadParam("token", mUserBean.token);
                req.post(UP_LOAD_DEV_POINT_URL, null, null);

            }

            @Override
            public void onSuccess() {
                JSONObject jObj = WebHttpResponseParser.parseResponse(req.responseContent);

                if (!WebHttpResponseParser.globalCheckResponseJsonFormat(WebMyDeviceActivity.this, jObj)) {
                    myLoading.hide();
                    return;
                }
                if (!WebHttpResponseParser.globalCheckResponseJsonOK(WebMyDeviceActivity.this, jObj)) {

                    if (!WebHttpResponseParser.globalCheckResponseJsonToken(WebMyDeviceActivity.this, jObj)) {
                        myLoading.hide();
                        return;
                    }
                    if (!WebHttpResponseParser.globalCheckResponseJsonServer(WebMyDeviceActivity.this, jObj)) {
                        myLoading.hide();
                        return;
                    }

                    // Unlike the list request, an err_code of 0 falls through to the success path
                    // even after the OK check fails.
                    int err_code = jObj.optInt("err_code", -1);
                    if (err_code != 0) {
                        String err_msg = jObj.optString("err_msg");
                        MyDialog.quickShow(WebMyDeviceActivity.this, err_msg);
                        myLoading.hide();
                        return;
                    }
                }

                myLoading.hide();


                // The bar then shows the saved two-line address, whose last line the next confirm
                // keeps.
                ThreadUtil.postOnUI(new Runnable() {
                    @Override
                    public void run() {
                        topAddressTextView.setText(address);
                    }
                });
            }

            @Override
            public void onFailure(Exception error) {
                myLoading.hide();
            }
        };
        WebTaskHelper.getInstance().execute(addMyDevice);
    }


    @Override
    public void onTouch(MotionEvent motionEvent) {

    }


}
