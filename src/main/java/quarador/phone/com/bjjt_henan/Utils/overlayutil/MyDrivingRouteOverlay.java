/*
 * Adds no behaviour to DrivingRouteOverlay; it only passes the map to the parent constructor.
 */
package quarador.phone.com.bjjt_henan.Utils.overlayutil;

import com.baidu.mapapi.map.BaiduMap;

/**
 * 地图页使用的驾车路线图层
 */
public class MyDrivingRouteOverlay extends DrivingRouteOverlay {

    public MyDrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }
}
