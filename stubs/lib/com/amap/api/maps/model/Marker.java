// Stand-in for the AMap SDK's Marker: keeps what its MarkerOptions gave it. A marker pinned with
// setPositionByPixels stays on that screen point, so its position follows the camera.
package com.amap.api.maps.model;

import android.graphics.Point;

import com.amap.api.maps.AMap;

public class Marker {
    private final AMap map;
    private final String id;
    private final String title;
    private final String snippet;
    private final boolean draggable;
    private LatLng position;
    private Point pixels;

    public Marker(AMap map, String id, MarkerOptions options) {
        this.map = map;
        this.id = id;
        title = options.getTitle();
        snippet = options.getSnippet();
        draggable = options.isDraggable();
        position = options.getPosition();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public LatLng getPosition() {
        if (pixels != null) {
            return map.getProjection().fromScreenLocation(pixels);
        }
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        pixels = null;
    }

    public void setPositionByPixels(int x, int y) {
        pixels = new Point(x, y);
    }

    /**
     * The icon is dropped here, whereas the SDK redraws the marker with it.
     */
    public void setIcon(BitmapDescriptor icon) {
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }
}
