/*
 * Base activity for full-screen map pages. onCreate inflates the subclass layout, loads the marker
 * icon, wires the title, back and locate buttons and the map, then starts continuous location
 * through LocationHelper. Each fix updates the position dot, lets the subclass react and recentres
 * the map while follow mode is on; on the first fix only, it calls searchOnline so subclasses can
 * place markers around curLatLng. Tapping a marker opens an info window whose content and vertical
 * offset come from the subclass's getOffset. Location runs between onResume and onPause, and
 * onDestroy tears down location, the map and the receiver.
 */
package quarador.phone.com.bjjt_henan.NativePage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

import quarador.phone.com.baidulib.baidu.LocationHelper;
import quarador.phone.com.bjjt_henan.R;

public abstract class MapAbstract extends Activity {

    protected TextView titleTV;
    protected ImageButton updateIBtn;
    protected BaiduMap baiduMap;
    protected BitmapDescriptor mDescriptor;
    /**
     * Follow mode: while true, each location fix recentres the map. The touch listener clears it
     * on a drag, and requestLocation sets it again.
     */
    protected boolean updateFlag = true;
    /**
     * Null until the first location fix; updateMap and subclass searches read it.
     */
    protected LatLng curLatLng;
    protected TextView nameTV, addTV, phoneTV;
    private MapView mMapView;
    private LocationHelper locationHelper;
    private String appCaseNumber;
    /**
     * Makes searchOnline run on the first successful fix only, not on later updates.
     */
    private boolean firstFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout from getView must be set before initViews looks up the shared ids, so each
        // subclass layout has to contain tv_title, hn_btn_back, traffic_ibtn_location and
        // bmapView.
        setContentView(getView());
        //实例化描述器
        initCaseNumberDescriptor();
        // initViews runs before initValues because initValues uses baiduMap, and the subclass
        // initNeedView may use titleTV.
        initViews();
        initValues();
    }

//  ------------------------------------------------------------- 初始化部分

    private void initCaseNumberDescriptor() {
        appCaseNumber = getIntent().getStringExtra("appcaseno");
        // mDescriptor is the icon that subclasses reuse for the markers they add.
        mDescriptor = BitmapDescriptorFactory.fromResource(getDescriptorIcon());
    }

    private void initViews() {
        titleTV = (TextView) findViewById(R.id.tv_title);
        titleTV.setText(getTitleText());

        findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        updateIBtn = (ImageButton) findViewById(R.id.traffic_ibtn_location);
        updateIBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLocation();
            }
        });

        //获取地图控件引用
        mMapView = (MapView) findViewById(R.id.bmapView);
        //移除百度水印
        mMapView.removeViewAt(1);
        baiduMap = mMapView.getMap();
        //移除缩放按钮
        mMapView.showZoomControls(false);
        //开启定图层
        baiduMap.setMyLocationEnabled(true);
        //开启交通图
        baiduMap.setTrafficEnabled(true);
        //指南针
        baiduMap.getUiSettings().setCompassEnabled(false);
        baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Only the first move event of a drag switches the button icon; later
                        // moves find the flag already false.
                        if (updateFlag) {
                            updateFlag = false;
                            updateIBtn.setImageResource(R.mipmap.icon_c11);
                        }
                        break;
                }
            }
        });
        // The receiver listens for two action strings and shows a matching toast. It is registered
        // here and unregistered in onDestroy, so the two calls stay paired.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        sdkReceiver = new SDKReceiver();
        registerReceiver(sdkReceiver, iFilter);
    }

    private void initValues() {
        initNeedView();

        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The marker's extra Bundle is set by the subclass when it adds the marker;
                // returning true marks the click as handled.
                showInfoWindow(marker.getExtraInfo(), marker.getPosition());
                return true;
            }
        });

        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(getScale());
        baiduMap.setMapStatus(msu);
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.icon_mark);
        // NORMAL mode shows the position with a custom icon and direction without moving the map
        // itself, so recentring is left to updateMap.
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, descriptor));
        //百度地图定位
        locationHelper = new LocationHelper(this, new LocationHelper.LocationListener() {
            @Override
            public void locationSuccess(BDLocation location) {
                // A null fix, or a map view already nulled in onDestroy, ends the callback after a
                // toast.
                if (location == null || mMapView == null) {
                    Toast.makeText(MapAbstract.this, "定位失败，请检查定位权限和网络连接", Toast.LENGTH_SHORT).show();
                    return;
                }
                double curLatitude = location.getLatitude();
                double curLongitude = location.getLongitude();
                //将当前定位的纬度经度存入全局变量
                curLatLng = new LatLng(curLatitude, curLongitude);
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        .direction(location.getDirection())
                        .latitude(curLatitude)
                        .longitude(curLongitude)
                        .build();
                //设置定位数据
                baiduMap.setMyLocationData(locData);
                // The subclass hook runs after the location data is applied but before recentring
                // and the first search.
                locationSuccessChild(location);
                //更新地图中心点
                if (updateFlag) {
                    updateMap();
                }
                //首次进入搜索在线数据
                if (firstFlag) {
                    firstFlag = false;
                    // Called after curLatLng is set, so subclasses searching around it get the
                    // current position.
                    searchOnline();
                }
            }

            @Override
            public void locationFail() {
            }
        });
        locationHelper.start();
    }

    /**
     * Returns at once for markers without extra info. Otherwise it inflates a fresh window view
     * and points nameTV, addTV and phoneTV at it. getOffset then fills them and returns a pixel
     * height, and the window is shifted up by that height so it sits above the marker icon instead
     * of covering it.
     */
    protected void showInfoWindow(Bundle bundle, final LatLng latLng) {
        if (bundle == null) {
            return;
        }
        View infoWindowView = LayoutInflater
                .from(MapAbstract.this).inflate(R.layout.baidumap_infowindow_view, null);
        nameTV = (TextView) infoWindowView.findViewById(R.id.overlay_name);
        addTV = (TextView) infoWindowView.findViewById(R.id.overlay_add);
        phoneTV = (TextView) infoWindowView.findViewById(R.id.overlay_phone);
        InfoWindow infoWindow = null;
        int offsetY = getOffset(infoWindowView, bundle, latLng);
        infoWindow = new InfoWindow(infoWindowView, latLng, -offsetY);
        baiduMap.showInfoWindow(infoWindow);
    }

    //------------------------------------------------------ 函数部分

    //定位按钮回调刷新位置
    private void requestLocation() {
        // Does nothing while already following. Otherwise it turns follow mode back on, restores
        // the button icon and recentres on the last fix.
        if (!updateFlag) {
            updateFlag = true;
            updateIBtn.setImageResource(R.mipmap.icon_c11_b);
            updateMap();
        }
    }

    //更新地图中心点
    private void updateMap() {
        // Animates the centre to the last known fix while keeping the current zoom.
        MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(curLatLng);
        baiduMap.animateMapStatus(status);
    }

    //启动导航
    protected void startNavApp(LatLng latLng) {
        try {
            // The baidumap navigation URI is tried first. If no activity handles it, startActivity
            // throws ActivityNotFoundException and a second navigation app is tried by its package
            // name. If that fails too, a toast says no map client is installed.
            String location = latLng.latitude + "," + latLng.longitude;
            Intent baiduIntent = new Intent();
            baiduIntent.setData(Uri.parse("baidumap://map/navi?location=" + location));
            startActivity(baiduIntent);
        } catch (ActivityNotFoundException e) {
            try {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("androidamap://navi?");
                stringBuilder.append("sourceApplication=").append("快处快赔");
                stringBuilder.append("&lat=").append(latLng.latitude);
                stringBuilder.append("&lon=").append(latLng.longitude);
                stringBuilder.append("&dev=").append("0");
                Intent gdIntent = new Intent("android.intent.action.VIEW", Uri.parse(stringBuilder.toString()));
                gdIntent.setPackage("com.autonavi.minimap");
                startActivity(gdIntent);
            } catch (Exception ee) {
                Toast.makeText(MapAbstract.this, "未安装地图客户端，无法为您导航", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Restarts location only for request code 66; other results are ignored here.
        if (requestCode == 66) {
            locationHelper.start();
        }
    }

    //--------------------------------------------------------------- 生命周期

    @Override
    protected void onDestroy() {
        // Location is released before the map view is destroyed. mMapView is then nulled, so a
        // late location callback sees null and returns early.
        if (locationHelper != null) {
            locationHelper.destroy();
        }
        //关闭定图层
        if (baiduMap != null) {
            baiduMap.setMyLocationEnabled(false);
        }
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        mMapView = null;
        unregisterReceiver(sdkReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();
        // Location updates run only while the page is in front: onPause stops them and this call
        // restarts them.
        if (locationHelper != null) {
            locationHelper.start();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();
        if (locationHelper != null) {
            locationHelper.stop();
        }
        super.onPause();
    }

//--------------------------------------------------------------- 自定义广播

    private SDKReceiver sdkReceiver;

    /**
     * Maps the two SDK error actions to the key_error and net_error toasts; other actions are
     * ignored.
     */
    public class SDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            if (s.equals("permission check error")) {
                Toast.makeText(MapAbstract.this, getResources()
                        .getString(R.string.key_error), Toast.LENGTH_SHORT).show();
            } else if (s.equals("network error")) {
                Toast.makeText(MapAbstract.this, getResources()
                        .getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

//------------------------------------------------------------------ 以下抽象方法

    protected abstract int getView();

    /**
     * Text that initViews places in the title bar.
     */
    protected abstract String getTitleText();

    /**
     * Fills nameTV, addTV and phoneTV from the marker's extras and returns, in pixels, how far the
     * info window is lifted above the marker position.
     */
    protected abstract int getOffset(View view, Bundle extras, LatLng position);

    /**
     * Initial zoom level, applied once in initValues.
     */
    protected abstract float getScale();

    protected abstract int getDescriptorIcon();

    /**
     * Called at the start of initValues, after the shared views exist, for subclass-specific
     * views.
     */
    protected abstract void initNeedView();

    /**
     * Called once, on the first successful location fix.
     */
    protected abstract void searchOnline();

    /**
     * Called on each successful fix, after the location data is applied to the map.
     */
    protected abstract void locationSuccessChild(BDLocation location);

}
