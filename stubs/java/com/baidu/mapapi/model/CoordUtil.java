// Stand-in for the Baidu Map SDK (not served): spherical Mercator projection and great-circle
// distance in metres.
package com.baidu.mapapi.model;

import com.baidu.mapapi.model.inner.Point;

public class CoordUtil {

    private static final double R = 6378137;

    public static Point ll2point(LatLng latLng) {
        if (latLng == null) return null;
        double lat = Math.toRadians(latLng.latitude);
        return new Point(R * Math.toRadians(latLng.longitude), R * Math.log(Math.tan(Math.PI / 4 + lat / 2)));
    }

    public static double getDistance(Point p1, Point p2) {
        double lat1 = 2 * Math.atan(Math.exp(p1.y / R)) - Math.PI / 2;
        double lat2 = 2 * Math.atan(Math.exp(p2.y / R)) - Math.PI / 2;
        double dLng = (p2.x - p1.x) / R;
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * R * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
