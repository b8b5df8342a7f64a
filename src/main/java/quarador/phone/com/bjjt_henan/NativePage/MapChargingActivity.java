/*
 * Map page of nearby charging stations. On the first location fix, searchOnline runs a keyword POI
 * search within 10 km of curLatLng, and the result listener adds one marker per returned PoiInfo,
 * storing its name, address and phone number as extras. Tapping a marker opens an info window with
 * two buttons: cancel closes it, and confirm closes it and hands the station position to
 * startNavApp. The search object belongs to this activity and is destroyed in onDestroy before the
 * base class cleanup.
 */
package quarador.phone.com.bjjt_henan.NativePage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.List;

import quarador.phone.com.bjjt_henan.R;

public class MapChargingActivity extends MapAbstract {

    /**
     * Created lazily on the first searchOnline call and released in onDestroy.
     */
    private PoiSearch keySearch;
    private PoiNearbySearchOption keyOption;

    @Override
    protected int getView() {
        return R.layout.activity_charging_map;
    }

    @Override
    protected String getTitleText() {
        return "附近充电站";
    }

    @Override
    protected int getOffset(View view, Bundle extras, final LatLng latLng) {
        // The navigation buttons live in a ViewStub that is inflated here, so only this page's
        // info window has them. Each tap builds a fresh window view, so each view's stub is
        // inflated once.
        ViewStub searchVS = (ViewStub) view.findViewById(R.id.overlay_vs_nav);
        searchVS.inflate();
        nameTV.setText(extras.getString("name"));
        addTV.setText(extras.getString("address"));
        phoneTV.setText("电话：" + extras.getString("phonenum"));
        view.findViewById(R.id.overlay_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baiduMap.hideInfoWindow();
            }
        });
        view.findViewById(R.id.overlay_btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baiduMap.hideInfoWindow();
                // latLng is the marker position passed into showInfoWindow, so navigation targets
                // the tapped station.
                startNavApp(latLng);
            }
        });
        //偏移量------直接获取图片高度即可
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_charge_station);
        // Lifts the window by the icon height so it opens above the marker.
        return bitmap.getHeight();
    }

    @Override
    protected float getScale() {
        return 14f;
    }

    @Override
    protected int getDescriptorIcon() {
        return R.mipmap.icon_charge_station;
    }

    @Override
    protected void initNeedView() {
    }

    @Override
    protected void searchOnline() {
        //初始化检索器
        if (keySearch == null) {
            keySearch = PoiSearch.newInstance();
            //检索结果监听
            keySearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
                @Override
                public void onGetPoiResult(PoiResult res) {
                    // A failed search adds no markers and only shows a toast.
                    if (res == null || res.getAllPoi() == null) {
                        Toast.makeText(MapChargingActivity.this, "检索位置失败，请检查定位权限和网络连接", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    List<PoiInfo> infoLists = res.getAllPoi();
                    // Markers are added on top of any already on the map; nothing here clears
                    // earlier ones.
                    for (int x = 0; x < infoLists.size(); x++) {
                        showChargeStation(infoLists.get(x));
                    }
                }

                @Override
                public void onGetPoiDetailResult(PoiDetailResult res) {
                }

                @Override
                public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

                }

                @Override
                public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

                }
            });
        }

        if (keyOption == null) {
            // The option is built once, with the position at the time of the first search and a
            // radius of 10000 metres, so later fixes do not move the search centre.
            keyOption = new PoiNearbySearchOption().location(curLatLng).radius(10000);
        }
        keySearch.searchNearby(keyOption.keyword("充电站"));
    }

    @Override
    protected void locationSuccessChild(BDLocation location) {

    }

    @Override
    protected void onDestroy() {
        // The search is released before super.onDestroy, which then tears down the map and
        // location.
        if (keySearch != null) {
            keySearch.destroy();
            keySearch = null;
        }
        super.onDestroy();
    }

    //展示坐标
    private void showChargeStation(PoiInfo info) {
        if (info == null) {
            return;
        }
        // Markers use the POI's own coordinates and the shared mDescriptor icon. The extras keys
        // must match those read in getOffset.
        LatLng sLatLng = info.location;
        OverlayOptions option = new MarkerOptions().position(sLatLng).icon(mDescriptor);
        Marker mMarker = (Marker) baiduMap.addOverlay(option);
        //设置气泡参数
        Bundle extraInfo = new Bundle();
        extraInfo.putString("name", info.name);
        extraInfo.putString("address", info.address);
        extraInfo.putString("phonenum", info.phoneNum);
        mMarker.setExtraInfo(extraInfo);
    }

}
