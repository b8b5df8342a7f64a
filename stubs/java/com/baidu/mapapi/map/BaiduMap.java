// Stand-in for the Baidu Map SDK (not served; a renderer): draws nothing. It keeps the map status,
// the location layer and the overlays in a list, shows an info window as a child view of its
// MapView, and turns a tap on a marker's icon into a marker click.
package com.baidu.mapapi.map;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
    private boolean myLocationEnabled;
    private boolean trafficEnabled;
    private MyLocationConfiguration locationConfiguration;
    private MyLocationData locationData;
    private InfoWindow infoWindow;
    private OnMapTouchListener touchListener;
    private OnMarkerClickListener markerClickListener;
    private float downX, downY;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.apply(mapStatus, mapView.getWidth(), mapView.getHeight());
        placeInfoWindow();
    }

    public void animateMapStatus(MapStatusUpdate update) {
        // Applies the update at once, unlike the SDK, which animates the map to the new status;
        // the info window is therefore placed straight at the end state.
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        overlay.map = null;
    }

    public List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(overlays);
    }

    public void clear() {
        for (Overlay overlay : overlays) overlay.map = null;
        overlays.clear();
        hideInfoWindow();
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        mapView.addView(window.view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        placeInfoWindow();
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    void onTouch(MotionEvent event) {
        if (touchListener != null) touchListener.onTouch(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && markerClickListener != null
                && Math.hypot(event.getX() - downX, event.getY() - downY)
                < ViewConfiguration.get(mapView.getContext()).getScaledTouchSlop()) {
            Marker marker = markerAt(event.getX(), event.getY());
            if (marker != null) markerClickListener.onMarkerClick(marker);
        }
    }

    private Marker markerAt(float x, float y) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (!(overlays.get(i) instanceof Marker)) continue;
            Marker marker = (Marker) overlays.get(i);
            int[] size = mapView.iconSize(marker.icon);
            float[] p = toScreen(marker.getPosition());
            if (Math.abs(x - p[0]) <= size[0] / 2f && y <= p[1] && y >= p[1] - size[1]) return marker;
        }
        return null;
    }

    private void placeInfoWindow() {
        if (infoWindow == null) return;
        View view = infoWindow.view;
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        float[] p = toScreen(infoWindow.position);
        view.setTranslationX(p[0] - view.getMeasuredWidth() / 2f);
        view.setTranslationY(p[1] + infoWindow.yOffset - view.getMeasuredHeight());
    }

    private float[] toScreen(LatLng latLng) {
        double scale = Math.pow(2, mapStatus.zoom);
        return new float[]{
                (float) ((worldX(latLng) - worldX(mapStatus.target)) * scale + mapView.getWidth() / 2.0),
                (float) ((worldY(latLng) - worldY(mapStatus.target)) * scale + mapView.getHeight() / 2.0)};
    }

    // Mercator pixels of a 256-pixel-wide world at zoom 0.
    static double worldX(LatLng latLng) {
        return (latLng.longitude + 180) / 360 * 256;
    }

    static double worldY(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256;
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
