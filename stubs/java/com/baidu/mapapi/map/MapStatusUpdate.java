// Stand-in for the Baidu Map SDK (not served): a change of centre, zoom, or both (fitting a box).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {

    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    MapStatus apply(MapStatus status, int width, int height) {
        if (bounds != null) {
            float fit = status.zoom;
            double dx = BaiduMap.worldX(bounds.northeast) - BaiduMap.worldX(bounds.southwest);
            double dy = BaiduMap.worldY(bounds.southwest) - BaiduMap.worldY(bounds.northeast);
            if (width > 0 && height > 0 && (dx > 0 || dy > 0)) {
                fit = (float) (Math.log(Math.min(width / dx, height / dy)) / Math.log(2));
            }
            return new MapStatus(bounds.getCenter(), fit);
        }
        return new MapStatus(target != null ? target : status.target, zoom != null ? zoom : status.zoom);
    }
}
