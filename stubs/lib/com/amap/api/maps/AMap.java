// Stand-in for the AMap SDK's map object. Nothing is drawn: it keeps the markers, the camera
// (target and zoom, within the zoom limits), the ui settings and the listeners. The methods under
// "host side" play the map engine's part (a location fix, a marker click or drag); a test calls
// them, and the listeners run on the main thread.
package com.amap.api.maps;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 10;
    private float minZoom = 3;
    private float maxZoom = 20;
    private boolean myLocationEnabled;
    private Marker infoWindowMarker;
    private View infoWindow;

    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerDragListener markerDragListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapTouchListener mapTouchListener;

    AMap() {
    }

    public void setMaxZoomLevel(float level) {
        maxZoom = level;
        zoom = clampZoom(zoom);
    }

    public void setMinZoomLevel(float level) {
        minZoom = level;
        zoom = clampZoom(zoom);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /**
     * The style is ignored in this stub; the AMap SDK applies it to the my-location marker.
     */
    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "Marker" + (markers.size() + 1), options);
        markers.add(marker);
        return marker;
    }

    /**
     * Returns every added marker whatever the camera shows, whereas the AMap SDK returns only the
     * markers within the visible screen.
     */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    /** Bounds from an empty builder are ignored; a change of target or zoom fires the camera listener. */
    public void moveCamera(CameraUpdate update) {
        LatLng newTarget = target;
        float newZoom = zoom;
        if (update.target != null) {
            newTarget = update.target;
        }
        if (update.bounds != null && update.bounds.southwest != null) {
            // Bounds only move the target to their centre here and leave the zoom as it was; the
            // AMap SDK also picks a zoom that fits the bounds.
            newTarget = new LatLng((update.bounds.southwest.latitude + update.bounds.northeast.latitude) / 2,
                    (update.bounds.southwest.longitude + update.bounds.northeast.longitude) / 2);
        }
        if (!Float.isNaN(update.zoom)) {
            newZoom = clampZoom(update.zoom);
        }
        if (newTarget.equals(target) && newZoom == zoom) {
            return;
        }
        target = newTarget;
        zoom = newZoom;
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(getCameraPosition());
            cameraChangeListener.onCameraChangeFinish(getCameraPosition());
        }
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    /**
     * The listener is dropped, so `onMapLoaded` never runs; the AMap SDK calls it once the map has
     * loaded.
     */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    /** Shows marker's info window: the adapter's getInfoWindow, or getInfoContents when that is null. */
    private void showInfoWindow(Marker marker) {
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        infoWindowMarker = marker;
        infoWindow = view;
    }

    /** Called by Marker.hideInfoWindow. */
    public void hideInfoWindow(Marker marker) {
        if (infoWindowMarker == marker) {
            infoWindowMarker = null;
            infoWindow = null;
        }
    }

    /** The view of the shown info window, or null. */
    public View getInfoWindowView() {
        return infoWindow;
    }

    void touch(MotionEvent event) {
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(event);
        }
    }

    // ---- host side ----

    /**
     * A location fix (with extras, as the SDK sends): the camera moves there and the listener
     * gets it. Nothing happens while my-location is off.
     */
    public void sendMyLocation(final double latitude, final double longitude) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (!myLocationEnabled) {
                    return;
                }
                Location location = new Location("gps");
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                location.setTime(System.currentTimeMillis());
                location.setExtras(new Bundle());
                moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
                myLocationChangeListener.onMyLocationChange(location);
            }
        });
    }

    /** A tap on marker; unless the listener returns true, its info window is shown. */
    public void clickMarker(final Marker marker) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
                    return;
                }
                showInfoWindow(marker);
            }
        });
    }

    /** Drags a draggable marker to position: drag start, drag, drag end. */
    public void dragMarker(final Marker marker, final LatLng position) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (!marker.isDraggable()) {
                    return;
                }
                if (markerDragListener != null) {
                    markerDragListener.onMarkerDragStart(marker);
                }
                marker.setPosition(position);
                if (markerDragListener != null) {
                    markerDragListener.onMarkerDrag(marker);
                    markerDragListener.onMarkerDragEnd(marker);
                }
            }
        });
    }

    private float clampZoom(float value) {
        return Math.max(minZoom, Math.min(maxZoom, value));
    }

    private static void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
