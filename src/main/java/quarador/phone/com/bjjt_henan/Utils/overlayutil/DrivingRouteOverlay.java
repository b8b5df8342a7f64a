/*
 * Draws a driving route on a Baidu map as a polyline, with markers at its first and last way
 * points. setData must come before addToMap or zoomToSpan. Without a route, both of those return
 * and do nothing. Each overlay the map hands back is kept, so removeFromMap can take every one of
 * them off again.
 */
package quarador.phone.com.bjjt_henan.Utils.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线图层：路线折线及起点、终点标注
 */
public class DrivingRouteOverlay {

    private BaiduMap baiduMap;
    private DrivingRouteLine routeLine;
    /**
     * Holds each overlay added since the last removeFromMap. Calling addToMap twice without
     * removing in between draws a second set, and the list tracks both sets.
     */
    private List<Overlay> overlays = new ArrayList<Overlay>();

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void setData(DrivingRouteLine routeLine) {
        this.routeLine = routeLine;
    }

    public void addToMap() {
        if (routeLine == null) return;
        List<LatLng> points = routeLine.getWayPoints();
        overlays.add(baiduMap.addOverlay(new PolylineOptions().points(points)));
        // Reads index 0 and index size-1, so the route needs at least one way point; with exactly
        // one, both markers sit on the same spot.
        overlays.add(baiduMap.addOverlay(new MarkerOptions().position(points.get(0))));
        overlays.add(baiduMap.addOverlay(new MarkerOptions().position(points.get(points.size() - 1))));
    }

    public void removeFromMap() {
        for (Overlay overlay : overlays) {
            overlay.remove();
        }
        // Clearing the list after removal keeps a later removeFromMap from calling remove on
        // overlays that are already gone.
        overlays.clear();
    }

    /**
     * 缩放地图，使整条路线可见
     */
    public void zoomToSpan() {
        if (routeLine == null) return;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : routeLine.getWayPoints()) {
            builder.include(point);
        }
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }
}
