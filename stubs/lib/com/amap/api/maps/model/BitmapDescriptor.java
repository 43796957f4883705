// Stand-in for the AMap SDK's BitmapDescriptor: the image of a marker or of the location dot.
// Nothing is drawn, so it holds nothing.
package com.amap.api.maps.model;

public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
