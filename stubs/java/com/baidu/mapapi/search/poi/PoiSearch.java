// Stand-in for the Baidu Map search SDK (not served; an online service): answers from the small
// list of places below, matched by keyword (in name or address) and by city or distance, and
// delivers the result on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.model.CoordUtil;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    // name|address|phone|city|latitude|longitude (bd09ll)
    private static final String[] PLACES = {
            "郑州火车站|二七区二马路82号|12306|郑州市|34.7517|113.6650",
            "郑州东站|郑东新区心怡路|12306|郑州市|34.7644|113.7794",
            "二七广场|二七区人民路与解放路交叉口||郑州市|34.7605|113.6766",
            "河南博物院|金水区农业路8号||郑州市|34.7943|113.6757",
            "紫荆山公园|金水区金水路与紫荆山路交叉口||郑州市|34.7638|113.6889",
            "河南省人民医院|金水区纬五路7号||郑州市|34.7752|113.6860",
            "郑州大学|高新区科学大道100号||郑州市|34.8230|113.5425",
            "中原万达广场|中原区中原中路与秦岭路交叉口||郑州市|34.7516|113.6115",
            "碧沙岗公园|中原区建设西路与嵩山路交叉口||郑州市|34.7567|113.6303",
            "郑州新郑国际机场|新郑市迎宾大道||郑州市|34.5330|113.8474",
            "国家电网中原万达充电站|中原区中原中路万达广场停车场|95598|郑州市|34.7522|113.6128",
            "国家电网秦岭路充电站|中原区秦岭路与建设西路交叉口|95598|郑州市|34.7640|113.6102",
            "国家电网碧沙岗充电站|中原区建设西路碧沙岗公园北门|95598|郑州市|34.7580|113.6310",
            "国家电网郑州东站充电站|郑东新区心怡路郑州东站东广场|95598|郑州市|34.7650|113.7820",
            "清明上河园|龙亭区龙亭西路5号||开封市|34.8125|114.3470",
            "龙门石窟|洛龙区龙门中街13号||洛阳市|34.5618|112.4812",
    };

    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (TextUtils.isEmpty(option.city) || TextUtils.isEmpty(option.keyword)) return false;
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        for (PoiInfo info : places(option.keyword)) {
            if (cityName(info.city).equals(cityName(option.city))) found.add(info);
        }
        deliver(found);
        return true;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        if (option.location == null || TextUtils.isEmpty(option.keyword)) return false;
        final LatLng centre = option.location;
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        for (PoiInfo info : places(option.keyword)) {
            if (distance(centre, info.location) <= option.radius) found.add(info);
        }
        Collections.sort(found, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Double.compare(distance(centre, a.location), distance(centre, b.location));
            }
        });
        deliver(found);
        return true;
    }

    public void destroy() {
        listener = null;
    }

    /**
     * Places come only from the sixteen fixed PLACES rows, matched by a case-insensitive substring
     * of name or address, whereas the Baidu SDK sends the keyword to its online place search
     * service and answers from its own data.
     */
    private static List<PoiInfo> places(String keyword) {
        keyword = keyword.toLowerCase();
        List<PoiInfo> list = new ArrayList<PoiInfo>();
        for (String row : PLACES) {
            String[] f = row.split("\\|", -1);
            if (!f[0].toLowerCase().contains(keyword) && !f[1].toLowerCase().contains(keyword)) continue;
            PoiInfo info = new PoiInfo();
            info.name = f[0];
            info.address = f[1];
            info.phoneNum = f[2];
            info.city = f[3];
            info.location = new LatLng(Double.parseDouble(f[4]), Double.parseDouble(f[5]));
            list.add(info);
        }
        return list;
    }

    private static String cityName(String city) {
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    private static double distance(LatLng a, LatLng b) {
        return CoordUtil.getDistance(CoordUtil.ll2point(a), CoordUtil.ll2point(b));
    }

    private void deliver(List<PoiInfo> found) {
        final PoiResult result = new PoiResult(found);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetPoiResult(result);
            }
        });
    }
}
