// Stand-in for the AMap search SDK's GeocodeSearch. There is no geocoding server, so a reverse
// geocode answers (on the main thread, code 1000) with an address made from the query's own
// coordinates: province "纬<whole latitude>省", city "经<whole longitude>市", district
// "纬<latitude, 2 decimals>区", township "经<longitude, 2 decimals>镇", street
// "纬<latitude, 6 decimals>路", number "经<longitude, 6 decimals>号".
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    /** Never throws here; the real SDK declares it. */
    public GeocodeSearch(Context context) throws AMapException {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final RegeocodeResult result = new RegeocodeResult(addressOf(query.getPoint()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private static RegeocodeAddress addressOf(LatLonPoint point) {
        double lat = point.getLatitude();
        double lon = point.getLongitude();
        StreetNumber streetNumber = new StreetNumber(String.format(Locale.US, "纬%.6f路", lat),
                String.format(Locale.US, "经%.6f号", lon));
        return new RegeocodeAddress(String.format(Locale.US, "纬%d省", (long) lat),
                String.format(Locale.US, "经%d市", (long) lon),
                String.format(Locale.US, "纬%.2f区", lat),
                String.format(Locale.US, "经%.2f镇", lon),
                streetNumber);
    }
}
