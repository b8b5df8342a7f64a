// Stand-in for the Baidu Map SDK (not served).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {

    private List<LatLng> points;

    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    @Override
    Overlay create() {
        if (points == null || points.size() < 2) throw new IllegalArgumentException("a polyline needs two points");
        return new Polyline(new ArrayList<LatLng>(points));
    }
}
