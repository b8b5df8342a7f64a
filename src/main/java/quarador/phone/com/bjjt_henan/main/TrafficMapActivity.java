/*
 * Shows a map screen whose mode comes from the intent's "type" extra: 0 shows live traffic with a
 * driving-route planner, 1 marks claim centers from the backend, 2 marks accident reports from the
 * backend, and 3 marks charging stations found by a nearby POI search. onCreate reads the extras
 * and picks the marker icon, wires up the map and an SDK error receiver, then configures the mode
 * and starts location updates. The location listener stores each fix in curLatLng, keeps the map
 * centered while updateFlag is set, and runs the mode's search on the first fix only, guarded by
 * firstFlag. Each marker carries a Bundle that showInfoWindow turns into a popup, and a marker or
 * route endpoint can be handed to an external map app for navigation.
 */
package quarador.phone.com.bjjt_henan.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.UiUtil;

import java.util.List;

import quarador.phone.com.bjjt_henan.Adapter.KeyResultAdapter;
import quarador.phone.com.bjjt_henan.Adapter.NavLinesAdapter;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.BDLocationManager;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.Utils.overlayutil.DrivingRouteOverlay;
import quarador.phone.com.bjjt_henan.Utils.overlayutil.MyDrivingRouteOverlay;
import quarador.phone.com.bjjt_henan.tinker.TinkerApplicationLike;
import quarador.phone.com.bjjt_henan.tinker.util.TinkerManager;

/**
 * 交通状况
 */
public class TrafficMapActivity extends Activity implements OnClickListener,
        TextWatcher {

    /**
     * Case number from the "appcaseno" extra; it is passed only to the claim-center search.
     */
    private String appCaseno;
    /**
     * Display mode from the "type" extra, default 0; it selects the title, zoom, marker icon, the
     * search run on the first fix and the info window layout.
     */
    private int type;

    private TextView titleTV;
    private LinearLayout trafficLayout;
    private MapView mapView;

    private ImageButton updateIBtn;
    /**
     * True while the map follows the user's position. Dragging the map or picking a route clears
     * it, and the locate button sets it again; the button icon switches between icon_c11 (not
     * following) and icon_c11_b (following).
     */
    private boolean updateFlag = true;
    /**
     * Lets the mode-specific search run on the first location fix only; later fixes just move the
     * location dot.
     */
    private boolean firstFlag = true;

    //搜索
    private ImageView reverseIV;
    /**
     * startTV and endTV show endpoint names as text and keep the endpoint LatLng in their view
     * tag; searchNaLines and the nav button read only the tags.
     */
    private TextView startTV;
    private TextView endTV;
    private Button clearBtn;
    /**
     * Holds the grid of alternative driving routes; it is shown once a route search succeeds.
     */
    private LinearLayout navLayout;
    private GridView linesGV;
    private TextView navTV;
    private NavLinesAdapter linesAdapter;
    private LinearLayout searchLayout;
    private EditText searchET;
    private ListView searchLV;
    private Button backBtn;
    /**
     * Records which endpoint the search panel is filling: 0 for start, 1 for end. It is set when
     * startTV or endTV is tapped and read by ItemClickImpI.
     */
    private int flag;
    private KeyResultAdapter keyAdapter;

    //百度地图API
    private RoutePlanSearch search;
    /**
     * Created once and reused; from and to are overwritten before each driving search.
     */
    private DrivingRoutePlanOption option;
    private PoiSearch keySearch;
    /**
     * Built once around the curLatLng current at that moment, so later location changes do not
     * move the charging-station search center.
     */
    private PoiNearbySearchOption keyOption;
    private BaiduMap baiduMap;
    /**
     * A single route overlay that is reused; the previous route is removed before another is
     * drawn.
     */
    private DrivingRouteOverlay lineOverlay;
    private BroadcastReceiver mReceiver;
    /**
     * Latest location fix; null until the listener receives its first location.
     */
    private LatLng curLatLng;
    private String cityName;

    private Dialog processDialog;
    private TextView cityTV;
    private BDLocationManager manager;
    /**
     * Marker icon chosen by type in getData; it stays null for type 0, which adds no markers.
     */
    private BitmapDescriptor sDescriptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.trafficcondition_main);

        // getData must run first because setData and the marker code read type and sDescriptor.
        // initViews must come before initValues because setData uses titleTV, trafficLayout and
        // baiduMap.
        getData();
        initViews();
        initValues();
    }


    /**
     * 获取数据
     */
    private void getData() {
        // A missing extra gives 0, the traffic-and-route mode.
        type = getIntent().getIntExtra("type", 0);
        appCaseno = getIntent().getStringExtra("appcaseno");

        if (type == 1) {
            sDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.icon_search_point);
        } else if (type == 2) {
            sDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.icon_accident_car);
        } else if (type == 3) {
            sDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.icon_charge_station);
        }
    }

    /**
     * 初始化所有控件
     */
    private void initViews() {
        titleTV = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.hn_btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        trafficLayout = (LinearLayout) findViewById(R.id.traffic_layout);

        //定位
        updateIBtn = (ImageButton) findViewById(R.id.traffic_ibtn_location);
        updateIBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLocation();
            }
        });

        //地图
        mapView = (MapView) findViewById(R.id.bmapView);
        // Removes the MapView's child at index 1 before the map is configured.
        mapView.removeViewAt(1);
        baiduMap = mapView.getMap();
        mapView.showZoomControls(false);
        baiduMap.setMyLocationEnabled(true);
        // The traffic layer is enabled in every mode, even though trafficLayout is hidden for
        // types 1 to 3.
        baiduMap.setTrafficEnabled(true);
        baiduMap.getUiSettings().setCompassEnabled(false);
        baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Any drag (ACTION_MOVE) turns follow mode off, so later fixes no longer pull the
                // map back. The flag check means the icon is swapped only once per switch.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (updateFlag) {
                            updateFlag = false;
                            updateIBtn.setImageResource(R.mipmap.icon_c11);
                        }
                        break;
                }
            }
        });

        //广播
        IntentFilter iFilter = new IntentFilter();
        // The receiver registered here is unregistered in onDestroy; the two calls must stay
        // paired.
        iFilter.addAction(SDKInitializer.SDK_BROADCAST_ACTION_STRING_PERMISSION_CHECK_ERROR);
        iFilter.addAction(SDKInitializer.SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR);
        mReceiver = new SDKReceiver();
        registerReceiver(mReceiver, iFilter);
    }

    /**
     * 更新定位
     */
    private void requestLocation() {
        // Does something only when follow mode was off; pressing the button while already
        // following does not recenter the map.
        if (!updateFlag) {
            updateFlag = true;
            updateIBtn.setImageResource(R.mipmap.icon_c11_b);
            updateMap();
        }
    }

    /**
     * 更新地图
     */
    private void updateMap() {
        // newLatLng changes only the map center and keeps the current zoom level; it is called
        // only after curLatLng has been set by a fix.
        MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(curLatLng);
        baiduMap.animateMapStatus(status);//动画方式设置地图中心点
    }

    /**
     * 初始化值
     */
    private void initValues() {
        // Mode setup runs before location starts, so zoom and marker listeners are in place before
        // the first fix arrives.
        setData();

        //定位
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.icon_mark);
        // NORMAL mode with direction enabled, drawn with the icon_mark bitmap instead of the
        // default location icon.
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, descriptor);
        baiduMap.setMyLocationConfigeration(config);

        // The manager is created once, and the listener is attached before startLocation so the
        // first fix reaches it.
        if (manager == null) {
            manager = new BDLocationManager(this);
            manager.setLocationListener(listener);
        }
        manager.startLocation();
    }

    /**
     * 请求返回后重新定位
     *
     * @param requestCode int
     * @param resultCode  int
     * @param data        Intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 66 is handled, by asking the location manager for a new fix through
        // bdLocation; other codes are ignored.
        switch (requestCode) {
            case 66:
                manager.bdLocation();
                break;
        }
    }

    /**
     * 配置数据
     */
    private void setData() {
        // The default of 3 is used only when type is outside 0 to 3; for example, type 5 sets no
        // title and zooms to 3.
        float scale = 3;
        if (type == 0) {
            titleTV.setText("交通状况");

            scale = 15;
            // Only type 0 inflates the nav and search panel, so startTV, keyAdapter and the other
            // panel fields stay null in the other modes.
            initNavView();
        } else if (type == 1) {
            titleTV.setText("附近理赔中心");
            trafficLayout.setVisibility(View.GONE);

            scale = 14;
            // Types 1 to 3 register the same listener. Returning true consumes the click, so only
            // the custom info window appears.
            baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    showInfoWindow(marker.getExtraInfo(), marker.getPosition());
                    return true;
                }
            });
        } else if (type == 2) {
            titleTV.setVisibility(View.INVISIBLE);

            // Type 2 hides the title and uses tv_register to show the city name, which the
            // location listener fills in.
            cityTV = (TextView) findViewById(R.id.tv_register);
            trafficLayout.setVisibility(View.GONE);

            scale = 15;
            baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    showInfoWindow(marker.getExtraInfo(), marker.getPosition());
                    return true;
                }
            });
        } else if (type == 3) {
            titleTV.setText("附近充电站");
            trafficLayout.setVisibility(View.GONE);

            scale = 14;
            baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    showInfoWindow(marker.getExtraInfo(), marker.getPosition());
                    return true;
                }
            });
        }

        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(scale);
        // The zoom is applied directly with setMapStatus, not animated.
        baiduMap.setMapStatus(msu);
    }

    /**
     * Builds the popup from the marker's Bundle. The keys read per type match those written by
     * showNearbyPosition, showAccidentPosition and showChargeStation. A marker without extra info
     * shows nothing.
     */
    private void showInfoWindow(Bundle bundle, final LatLng latLng) {
        if (bundle == null) return;
        View view = LayoutInflater.from(this).inflate(R.layout.baidumap_infowindow_view, null);
        TextView nameTV = (TextView) view.findViewById(R.id.overlay_name);
        TextView addTV = (TextView) view.findViewById(R.id.overlay_add);
        TextView phoneTV = (TextView) view.findViewById(R.id.overlay_phone);

        int offsetY = 0;
        if (type == 1) {
            nameTV.setText(bundle.getString("centername"));
            addTV.setText(bundle.getString("centeraddress"));
            phoneTV.setText("电话：" + bundle.getString("centerphone"));

            // The icon height becomes a negative y-offset, so the window sits above the marker
            // icon instead of over it; for example, an icon 60 px tall gives new InfoWindow(view,
            // latLng, -60).
            offsetY = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_search_point).getHeight();
        } else if (type == 2) {
            nameTV.setText("近1小时之内");
            // Only the address is shown for accidents; the "createtime" value stored in the Bundle
            // is not read here.
            addTV.setText(bundle.getString("imageaddress"));
            phoneTV.setVisibility(View.GONE);

            offsetY = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_accident_car).getHeight();
        } else if (type == 3) {
            ViewStub searchVS = (ViewStub) view.findViewById(R.id.overlay_vs_nav);
            // The layout is freshly inflated on each call, so the stub holding the cancel and
            // confirm buttons is inflated each time too.
            searchVS.inflate();

            nameTV.setText(bundle.getString("name"));
            addTV.setText(bundle.getString("address"));
            phoneTV.setText("电话：" + bundle.getString("phonenum"));

            view.findViewById(R.id.overlay_btn_cancel).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    baiduMap.hideInfoWindow();
                }
            });
            view.findViewById(R.id.overlay_btn_confirm).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    baiduMap.hideInfoWindow();

                    // Confirm closes the popup and starts external navigation to this marker's
                    // position.
                    startNavApp(latLng);
                }
            });

            offsetY = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_charge_station).getHeight();
        }
        // For any other type offsetY stays 0 and the window is anchored at the marker point
        // itself.
        InfoWindow mInfoWindow = new InfoWindow(view, latLng, -offsetY);
        baiduMap.showInfoWindow(mInfoWindow);
    }

    /**
     * 获取App程序的Like对象
     *
     * @return TinkerApplicationLike
     */
    public TinkerApplicationLike getAppLike() {
        // Casts whatever TinkerManager holds as the application-like object to
        // TinkerApplicationLike.
        return (TinkerApplicationLike) TinkerManager.getTinkerApplicationLike();
    }

    public BaseApplication getAppData() {
        // Returns null when there is no application-like object; otherwise returns the
        // BaseApplication that supplies the login name and token for the backend searches.
        return getAppLike() == null ? null : getAppLike()
                .getDataApp();
    }

    private BDLocationListener listener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //mapView 销毁后不在处理新接收的位置
            if (location == null || mapView == null) {
                UiUtil.showToast(TrafficMapActivity.this, "定位失败，请检查定位权限和网络连接");
                return;
            }

            //初始化位置
            double curLatitude = location.getLatitude();
            double curLongitude = location.getLongitude();
            curLatLng = new LatLng(curLatitude, curLongitude);
            // startTV exists only in type 0. Its tag is filled from the first fix only while no
            // start is chosen, which gives the default start label real coordinates.
            if (startTV != null && startTV.getTag() == null) {
                startTV.setTag(curLatLng);
            }
            // The city name feeds the keyword search adapter and, in type 2, the city label.
            cityName = location.getCity();
            if (cityTV != null) {
                cityTV.setText(cityName);
                cityTV.setVisibility(View.VISIBLE);
            }
            //设置城市
            if (keyAdapter != null) {
                keyAdapter.setCityName(cityName);
            }

            // Passing the accuracy radius and direction lets the location layer draw the accuracy
            // circle and heading arrow set up in initValues.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(location.getDirection()).latitude(curLatitude)
                    .longitude(curLongitude).build();
            baiduMap.setMyLocationData(locData);

            //更新地图
            if (updateFlag) updateMap();

            // firstFlag is cleared before the search starts, so later fixes do not run it again
            // even while the request is still pending.
            if (type == 1 && firstFlag) {
                firstFlag = false;
                searchCpsCenters();
            } else if (type == 2 && firstFlag) {
                firstFlag = false;
                searchAccidentNotify();
            } else if (type == 3 && firstFlag) {
                firstFlag = false;
                searchCharge();
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {

        }
    };

    /**
     * Requests claim centers for appCaseno with the stored login name and token. When restate is
     * "1", it adds a marker for each returned bean; otherwise it shows the server's redes text.
     */
    private void searchCpsCenters() {
        BaseApplication application = getAppData();
        String uid = application.getKckpName();
        String token = application.getToken();
        //数据加载提示
        if (processDialog == null) {
            processDialog = UiUtil.showProcessDialog(this, "加载数据中...");
        } else {
            processDialog.show();
        }
        ApiImpI.getInstance(getApplication()).searchCenters(appCaseno, uid, token, new ApiImpI.RequestCallBack() {
            @Override
            public void onSuccess(Object result) {
                if (processDialog != null && processDialog.isShowing()) {
                    processDialog.dismiss();
                }

                // The dialog is dismissed first, so it does not linger even when the activity is
                // already destroyed and no markers are drawn.
                if (mapView == null) return;

                EntityBean bean = (EntityBean) result;
                String restate = bean.getString("restate");
                if ("1".equals(restate)) {
                    EntityBean[] dataBean = bean.getBeans("data");
                    if (dataBean != null) {
                        for (int x = 0; x < dataBean.length; x++) {
                            showNearbyPosition(dataBean[x]);
                        }
                    }
                } else {
                    String redes = bean.getString("redes");
                    UiUtil.showToast(TrafficMapActivity.this, redes);
                }
            }

            @Override
            public void onError(String error) {
                if (processDialog != null && processDialog.isShowing()) {
                    processDialog.dismiss();
                }
                if (!TextUtils.isEmpty(error)) {
                    UiUtil.showToast(TrafficMapActivity.this, error);
                }
                // Keeps firstFlag false, so a failed search is not retried on later location
                // fixes.
                firstFlag = false;
            }
        });
    }

    private void searchAccidentNotify() {
        BaseApplication application = getAppData();
        String uid = application.getKckpName();
        String token = application.getToken();
        // The current position is sent as decimal strings; this method is reached only after a fix
        // has set curLatLng.
        final String lat = String.valueOf(curLatLng.latitude);
        String lon = String.valueOf(curLatLng.longitude);
        //数据加载提示
        if (processDialog == null) {
            processDialog = UiUtil.showProcessDialog(this, "加载数据中...");
        } else {
            processDialog.show();
        }
        ApiImpI.getInstance(getApplication()).searchAccidents(lat, lon, "60", uid, token, new ApiImpI.RequestCallBack() {
            @Override
            public void onSuccess(Object result) {
                if (processDialog != null && processDialog.isShowing()) {
                    processDialog.dismiss();
                }

                if (mapView == null) return;
                EntityBean bean = (EntityBean) result;
                String restate = bean.getString("restate");
                if ("1".equals(restate)) {
                    EntityBean[] dataBean = bean.getBeans("data");
                    // A response with no data array shows the picture dialog instead of markers.
                    // An empty array adds no markers and shows no dialog.
                    if (dataBean == null) {
                        showImgWindow();
                    } else {
                        for (int x = 0; x < dataBean.length; x++) {
                            showAccidentPosition(dataBean[x]);
                        }
                    }
                } else {
                    String redes = bean.getString("redes");
                    UiUtil.showToast(TrafficMapActivity.this, redes);
                }
            }

            @Override
            public void onError(String error) {
                if (processDialog != null && processDialog.isShowing()) {
                    processDialog.dismiss();
                }
                if (!TextUtils.isEmpty(error)) {
                    UiUtil.showToast(TrafficMapActivity.this, error);
                }
                firstFlag = false;
            }
        });
    }

    /**
     * Creates the POI search once with a callback that draws one marker per result, then runs a
     * nearby keyword search around the first stored position.
     */
    private void searchCharge() {
        if (keySearch == null) {
            keySearch = PoiSearch.newInstance();
            keySearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
                @Override
                public void onGetPoiResult(PoiResult res) {
                    // A null result or POI list shows a toast and draws nothing.
                    if (res == null || res.getAllPoi() == null) {
                        UiUtil.showToast(TrafficMapActivity.this,
                                "检索位置失败，请检查定位权限和网络连接");
                        return;
                    }

                    List<PoiInfo> infoLists = res.getAllPoi();
                    for (int x = 0; x < infoLists.size(); x++) {
                        showChargeStation(infoLists.get(x));
                    }
                }

                @Override
                public void onGetPoiDetailResult(PoiDetailResult res) {

                }
            });
        }
        if (keyOption == null) {
            keyOption = new PoiNearbySearchOption()
                    .location(curLatLng)//设置检索的中心点
                    .radius(10000);//10公里
        }
        // keyword() sets the keyword on keyOption itself and returns it, so the same option object
        // is searched each time.
        keySearch.searchNearby(keyOption.keyword("充电站"));
    }

    private void showImgWindow() {
        // Shows a dialog holding only the picture layout; it has no buttons wired here.
        Dialog dialog = new Dialog(this, R.style.AlertDialogStyle);
        dialog.setContentView(R.layout.baidumap_infowindow_picview);
        dialog.show();
    }

    /**
     * Skips null entries. The Bundle keys written below are the ones the type 3 branch of
     * showInfoWindow reads.
     */
    private void showChargeStation(PoiInfo info) {
        if (info == null) return;

        LatLng sLatLng = info.location;

        OverlayOptions option = new MarkerOptions().position(sLatLng).icon(sDescriptor);
        Marker marker = (Marker) baiduMap.addOverlay(option);
        Bundle bundle = new Bundle();
        bundle.putString("name", info.name);
        bundle.putString("address", info.address);
        bundle.putString("phonenum", info.phoneNum);
        marker.setExtraInfo(bundle);
    }

    private void showAccidentPosition(EntityBean pBean) {
        if (pBean == null) return;

        // The coordinates come back as strings. A missing or non-numeric value makes parseDouble
        // throw, which ends the marker loop in onSuccess.
        double sLatitude = Double.parseDouble(pBean.getString("imagelat"));
        double sLongitude = Double.parseDouble(pBean.getString("imagelon"));
        LatLng sLatLng = new LatLng(sLatitude, sLongitude);

        OverlayOptions option = new MarkerOptions().position(sLatLng).icon(sDescriptor);
        Marker marker = (Marker) baiduMap.addOverlay(option);
        Bundle bundle = new Bundle();
        bundle.putString("createtime", pBean.getString("createtime"));
        bundle.putString("imageaddress", pBean.getString("imageaddress"));
        marker.setExtraInfo(bundle);
    }

    private void showNearbyPosition(EntityBean pBean) {
        if (pBean == null) return;

        // In this response, gisp_x holds the latitude and gisp_y the longitude.
        double sLatitude = Double.parseDouble(pBean.getString("gisp_x"));
        double sLongitude = Double.parseDouble(pBean.getString("gisp_y"));
        LatLng sLatLng = new LatLng(sLatitude, sLongitude);

        // Skips any center whose distance from the current position is 10 * 1000 or more, the same
        // 10000 figure used as the charging-station search radius.
        if (CommontUtils.getDistance(curLatLng, sLatLng) >= 10 * 1000) {
            return;
        }

        OverlayOptions option = new MarkerOptions().position(sLatLng).icon(sDescriptor);
        Marker marker = (Marker) baiduMap.addOverlay(option);
        Bundle bundle = new Bundle();
        bundle.putString("centername", pBean.getString("centername"));
        bundle.putString("centeraddress", pBean.getString("centeraddress"));
        bundle.putString("centerphone", pBean.getString("centerphone"));
        marker.setExtraInfo(bundle);
    }

    /**
     * 初始化导航布局
     */
    private void initNavView() {
        //导航控件初始化
        ViewStub searchVS = (ViewStub) findViewById(R.id.traffic_vs_search);
        // The panel is inflated once and only in type 0; the findViewById calls below depend on
        // it.
        searchVS.inflate();

        reverseIV = (ImageView) findViewById(R.id.traffic_iv_reverse);
        startTV = (TextView) findViewById(R.id.traffic_tv_start);
        endTV = (TextView) findViewById(R.id.traffic_tv_end);
        clearBtn = (Button) findViewById(R.id.traffic_btn_clear);
        navLayout = (LinearLayout) findViewById(R.id.traffic_layout_nav);
        linesGV = (GridView) findViewById(R.id.traffic_gv_lines);
        navTV = (TextView) findViewById(R.id.traffic_tv_nav);
        searchLayout = (LinearLayout) findViewById(R.id.traffic_llayout_search);
        searchET = (EditText) findViewById(R.id.traffic_et_search);
        searchLV = (ListView) findViewById(R.id.traffic_lv_search);
        backBtn = (Button) findViewById(R.id.traffic_btn_back);

        reverseIV.setOnClickListener(this);
        // The start defaults to the current location; its tag is filled by the first fix or by the
        // clear button.
        startTV.setText("我的位置");
        startTV.setOnClickListener(this);
        endTV.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        linesAdapter = new NavLinesAdapter(this);
        linesGV.setAdapter(linesAdapter);
        // A single ItemClickImpI class serves both lists: mode 0 for the route grid and mode 1 for
        // keyword results.
        linesGV.setOnItemClickListener(new ItemClickImpI(0));
        navTV.setOnClickListener(this);
        keyAdapter = new KeyResultAdapter(this);
        searchLV.setAdapter(keyAdapter);
        searchLV.setOnItemClickListener(new ItemClickImpI(1));
        // The activity itself watches the search text; only afterTextChanged does any work.
        searchET.addTextChangedListener(this);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        //检索
        keyAdapter.refresh(s);
    }

    /**
     * Static, so the click throttle is shared by every instance of this activity.
     */
    private static long lastClickTime;

    /**
     * Returns true when less than 1000 ms have passed since the last accepted click, and in that
     * case leaves lastClickTime unchanged. For example, with a click accepted at t=0, a click at
     * 800 returns true, and one at 1200 returns false and stores 1200.
     */
    public static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.traffic_tv_nav:
                // Navigates to the end point. If the end equals the current location, as happens
                // after swapping with "my location", it navigates to the start point instead.
                LatLng latLng = (LatLng) endTV.getTag();
                if (curLatLng != null && latLng.latitude == curLatLng.latitude && latLng.longitude == curLatLng.longitude) {
                    latLng = (LatLng) startTV.getTag();
                }
                startNavApp(latLng);
                break;
            case R.id.traffic_btn_back:
                showSearchView(false);
                break;
            case R.id.traffic_iv_reverse:
                // Swapping is throttled, so a double tap does not swap twice and fire two route
                // searches.
                if (!isFastClick()) {
                    String start = startTV.getText().toString().trim();
                    String end = endTV.getText().toString().trim();
                    startTV.setText(end);
                    endTV.setText(start);
                    // The tags are swapped along with the texts, so each name keeps its
                    // coordinates.
                    Object temp = startTV.getTag();
                    startTV.setTag(endTV.getTag());
                    endTV.setTag(temp);
                    // Re-plans the route only when both sides have coordinates and the names were
                    // non-empty.
                    if (startTV.getTag() != null && !TextUtils.isEmpty(start) && endTV.getTag() != null && !TextUtils.isEmpty(end)) {
                        searchNaLines();
                    }
                }
                break;
            case R.id.traffic_tv_start:
                // Records which side to fill before opening the search panel.
                flag = 0;
                showSearchView(true);
                break;
            case R.id.traffic_tv_end:
                flag = 1;
                showSearchView(true);

                break;
            case R.id.traffic_btn_clear:
                // Hides the route panel, removes the drawn route, and resets the start to the
                // current location and the end to empty.
                navLayout.setVisibility(View.GONE);
                if (lineOverlay != null) lineOverlay.removeFromMap();
                startTV.setText("我的位置");
                startTV.setTag(curLatLng);
                endTV.setText("");
                endTV.setTag(null);
                break;
        }
    }

    /**
     * Opening the panel clears the text, which also triggers a refresh with empty text, then
     * empties the result list, focuses the field and shows the keyboard. Closing it hides the
     * keyboard.
     */
    private void showSearchView(boolean isShow) {
        if (isShow) {
            searchLayout.setVisibility(View.VISIBLE);
            searchET.setText("");
            searchET.requestFocus();
            CommontUtils.showSoftKeyBoard(this, searchET);
            keyAdapter.setInfoLists(null);
        } else {
            searchLayout.setVisibility(View.GONE);
            CommontUtils.hideSoftKeyBoard(this);
        }
    }

    /**
     * First tries an intent whose only content is a baidumap navi URI carrying the location as
     * "lat,lon". If no activity handles it, it tries a second map app, restricted by package, with
     * ACTION_VIEW. If that fails too, it shows a toast.
     */
    private void startNavApp(LatLng latLng) {
        try {
            String location = latLng.latitude + "," + latLng.longitude;
            Intent nav = new Intent();
            nav.setData(Uri.parse("baidumap://map/navi?location=" + location));
            startActivity(nav);
        } catch (ActivityNotFoundException e) {
            try {
                Intent gaode = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://navi?sourceApplication=" +
                        "快处快赔&lat=" + latLng.latitude + "&lon=" + latLng.longitude + "&dev=0"));
                gaode.setPackage("com.autonavi.minimap");
                startActivity(gaode);
            } catch (Exception e1) {
                UiUtil.showToast(this, "未安装地图客户端，无法为您导航");
            }
        }
    }

    /**
     * 检索驾车路线。
     */
    private void searchNaLines() {
        // The search object is created lazily; only the driving-route callback does any work.
        if (search == null) {
            search = RoutePlanSearch.newInstance();
            search.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
                @Override
                public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

                }

                @Override
                public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

                }

                @Override
                public void onGetDrivingRouteResult(DrivingRouteResult result) {
                    // A null result, a not-found error or an empty route list counts as failure
                    // and shows a toast; any other result with routes is drawn.
                    if (result == null || SearchResult.ERRORNO.RESULT_NOT_FOUND == result.error
                            || result.getRouteLines() == null || result.getRouteLines().isEmpty()) {
                        UiUtil.showToast(TrafficMapActivity.this,
                                "检索驾车路线失败，请检查定位权限和网络连接");
                        return;
                    }
                    // The grid gets one column per route; for example, 3 routes give 3 columns.
                    linesGV.setNumColumns(result.getRouteLines().size());
                    linesAdapter.setLists(result.getRouteLines());
                    navLayout.setVisibility(View.VISIBLE);
                    // Simulates a tap on position 0, so ItemClickImpI draws the first route at
                    // once.
                    linesGV.performItemClick(null, 0, -1);
                }
            });
        }

        if (option == null) {
            option = new DrivingRoutePlanOption();
        }
        // Both view tags must hold a LatLng here; callers check the tags before calling.
        PlanNode sNode = PlanNode.withLocation((LatLng) startTV.getTag());
        PlanNode eNode = PlanNode.withLocation((LatLng) endTV.getTag());
        option.from(sNode);
        option.to(eNode);
        search.drivingSearch(option);
    }

    @Override
    protected void onDestroy() {
        // Tears down in this order: stop location, destroy both searches and the adapter, turn off
        // the location layer, destroy the map, null mapView so pending callbacks return early,
        // unregister the receiver and dismiss the dialog.
        if (manager != null) manager.ondestroty();
        if (keySearch != null) keySearch.destroy();
        if (search != null) search.destroy();
        if (keyAdapter != null) keyAdapter.destroy();
        // 关闭定位图层
        if (baiduMap != null) baiduMap.setMyLocationEnabled(false);
        if (mapView != null) mapView.onDestroy();
        mapView = null;
        unregisterReceiver(mReceiver);
        if (processDialog != null) {
            processDialog.dismiss();
            processDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The map lifecycle is forwarded, and location updates are requested on resume and stopped
        // in onPause.
        mapView.onResume();

        if (manager != null) manager.bdLocation();
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        if (manager != null) manager.stop();
        super.onPause();
    }

    private class ItemClickImpI implements AdapterView.OnItemClickListener {

        /**
         * This type is the list mode (0 routes, 1 search results) and hides the activity's own
         * type field inside this class.
         */
        private int type;

        public ItemClickImpI(int type) {
            this.type = type;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (type) {
                case 0:
                    // Choosing a route turns follow mode off, so the next fix does not undo the
                    // zoomToSpan view.
                    updateFlag = false;
                    updateIBtn.setImageResource(R.mipmap.icon_c11);

                    DrivingRouteLine data = (DrivingRouteLine) linesAdapter.getLists().get(position);
                    // The overlay is created on first use on mapView's map; after that, the
                    // previous route is removed before the new data is drawn and fitted to the
                    // screen.
                    if (lineOverlay == null) {
                        lineOverlay = new MyDrivingRouteOverlay(mapView.getMap());
                    } else {
                        lineOverlay.removeFromMap();
                    }
                    lineOverlay.setData(data);
                    lineOverlay.addToMap();
                    lineOverlay.zoomToSpan();
                    break;
                case 1:
                    // The panel closes first. The chosen POI then fills the side picked by flag,
                    // and a route is searched only when the other side already has both
                    // coordinates and a name.
                    showSearchView(false);

                    PoiInfo select = (PoiInfo) keyAdapter.getInfoLists().get(position);
                    if (flag == 0) {
                        startTV.setText(select.name);
                        startTV.setTag(select.location);
                        if (endTV.getTag() == null || TextUtils.isEmpty(endTV.getText().toString().trim())) {
                            return;
                        }
                    } else if (flag == 1) {
                        endTV.setText(select.name);
                        endTV.setTag(select.location);
                        if (startTV.getTag() == null || TextUtils.isEmpty(startTV.getText().toString().trim())) {
                            return;
                        }
                    }
                    searchNaLines();
                    break;
            }
        }
    }

    /**
     * 构造广播监听类，监听 SDK key 验证以及网络异常广播
     */
    public class SDKReceiver extends BroadcastReceiver {
        /**
         * Shows the key-error or network-error string for the two registered SDK actions; other
         * actions are ignored.
         */
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action
                    .equals(SDKInitializer.SDK_BROADCAST_ACTION_STRING_PERMISSION_CHECK_ERROR)) {
                UiUtil.showToast(TrafficMapActivity.this,
                        getResources().getString(R.string.key_error));
            } else if (action
                    .equals(SDKInitializer.SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR)) {
                UiUtil.showToast(TrafficMapActivity.this,
                        getResources().getString(R.string.net_error));
            }
        }
    }
}
