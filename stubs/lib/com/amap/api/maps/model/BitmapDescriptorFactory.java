// Stand-in for the AMap SDK's BitmapDescriptorFactory.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * Both arguments are ignored here, while the SDK builds each descriptor from the given image.
 */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor();
    }
}
