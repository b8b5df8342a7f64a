// Stand-in for the Baidu Map search SDK (not served; an online service): a driving route is the
// straight line from start to end, driven at 36 km/h; the result comes on the main thread.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.CoordUtil;
import com.baidu.mapapi.model.LatLng;

import java.util.Arrays;
import java.util.Collections;

public class RoutePlanSearch {

    private static final double METRES_PER_SECOND = 10;

    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (option.from == null || option.to == null
                || option.from.getLocation() == null || option.to.getLocation() == null) return false;
        LatLng start = option.from.getLocation();
        LatLng end = option.to.getLocation();
        double metres = CoordUtil.getDistance(CoordUtil.ll2point(start), CoordUtil.ll2point(end));
        DrivingRouteLine line = new DrivingRouteLine(Arrays.asList(start, end),
                (int) Math.round(metres), (int) Math.round(metres / METRES_PER_SECOND));
        final DrivingRouteResult result = new DrivingRouteResult(Collections.singletonList(line));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetDrivingRouteResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
