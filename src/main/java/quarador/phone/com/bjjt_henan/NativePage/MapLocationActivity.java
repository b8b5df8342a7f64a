/*
 * Drives a driving-route planner screen with a start field and a destination field; each field
 * shows a place name as text and keeps its LatLng in the view tag. Tapping either field opens a
 * keyword search panel, and flag records which field the next picked result fills. Once both
 * fields hold text and coordinates, searchNaLines runs a driving search whose routes fill a
 * one-row grid, and the first route is clicked automatically to draw it on the map. The clear
 * button removes the drawn route and resets the fields, and the route search object is created
 * lazily and destroyed in onDestroy.
 */
package quarador.phone.com.bjjt_henan.NativePage;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.Utils.overlayutil.MyDrivingRouteOverlay;

public class MapLocationActivity extends MapAbstract {

    private LinearLayout navLayout;
    private GridView linesGV;
    private Button clearBtn;
    private TextView navTV;
    /**
     * One overlay is reused for every route pick: it is created on the first pick, then removed
     * before each redraw and on clear, so at most one route is drawn at a time.
     */
    private MyDrivingRouteOverlay lineOverlay;

    /**
     * The text of startTV and endTV is only the display name; the tag holds the LatLng that
     * searchNaLines casts and sends, so a field counts as set only when its text is non-empty and
     * its tag is non-null.
     */
    private TextView startTV;
    private TextView endTV;
    private ImageView reverseIV;

    /**
     * Holds the route lines from the last successful driving search; grid positions index straight
     * into this list.
     */
    private NavLinesAdapter linesAdapter;
    @Override
    protected int getView() {
        return R.layout.activity_location_map;
    }

    @Override
    protected String getTitleText() {
        return "交通状况";
    }

    @Override
    protected float getScale() {
        return 15f;
    }

    @Override
    protected int getDescriptorIcon() {
        return R.mipmap.icon_charge_station;
    }

    @Override
    protected int getOffset(View view, Bundle bundle, LatLng centerLatLng) {
        return 0;
    }

    @Override
    protected void initNeedView() {
        // The search bar sits inside a ViewStub, so it must be inflated before any of the ids
        // below can be found.
        ViewStub searchVS = (ViewStub) findViewById(R.id.traffic_vs_search);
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

        //起始地反转得监听
        reverseIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap within one second is ignored, so a double tap cannot swap the
                // fields twice and undo itself.
                if(!isFastClick()){
                    String startS = startTV.getText().toString().trim();
                    String endS = endTV.getText().toString().trim();

                    startTV.setText(endS);
                    endTV.setText(startS);
                    //反转经纬度
                    Object lat = startTV.getTag();
                    startTV.setTag(endTV.getTag());
                    endTV.setTag(lat);

                    // Between these two checks both texts and both tags must be present, otherwise
                    // the swap only changes the fields and no route search is made.
                    if (startTV.getTag() == null || TextUtils.isEmpty(startS)){
                        return;  //起始地点为空
                    }
                    if (endTV.getTag() == null || TextUtils.isEmpty(endS)){
                        return;  //目的地为空
                    }
                    //搜索路线
                    searchNaLines();
                }
            }
        });

        //默认起点定位的地址
        startTV.setText("我的位置");
        //设置起始地点监听
        startTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 marks the start field as the target of the next search-result pick.
                flag = 0;
                showSearchView(true);
            }
        });
        //设置目的地的监听
        endTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 marks the destination field as the target of the next search-result pick.
                flag = 1;
                showSearchView(true);
            }
        });
        //设置清除按钮的监听
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //将可见布局隐藏
                navLayout.setVisibility(View.GONE);

                //删除地图上的画线
                if (lineOverlay != null)
                    lineOverlay.removeFromMap();

                //还原搜索栏
                startTV.setText("我的位置");
                // The start goes back to the current location with its coordinates, and the
                // destination is emptied with a null tag, so a new destination must be picked
                // before the next search.
                startTV.setTag(curLatLng);
                endTV.setText("");
                endTV.setTag(null);
            }
        });

        //GridView的适配器
        linesAdapter = new NavLinesAdapter(this);
        linesGV.setAdapter(linesAdapter);
        linesGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                updateFlag = false;
                updateIBtn.setImageResource(R.mipmap.icon_c11);

                // The position indexes the list set in onGetDrivingRouteResult, which is also the
                // list the grid shows, so the cell and the route always match.
                DrivingRouteLine data = linesAdapter.getLists().get(position);

                if (lineOverlay == null){
                    lineOverlay = new MyDrivingRouteOverlay(baiduMap);
                }else{
                    // An existing overlay is cleared before new data is set, so the previously
                    // chosen route disappears.
                    lineOverlay.removeFromMap();
                }

                lineOverlay.setData(data);
                lineOverlay.addToMap(); //添加进地图
                // Called after addToMap so the camera fits the route that was just drawn.
                lineOverlay.zoomToSpan();
            }
        });

        //开始导航的监听
        navTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation target is the destination, unless it equals curLatLng exactly in
                // both latitude and longitude (for example after a swap moved "我的位置" to the end);
                // then the start coordinates are used instead.
                LatLng p2 = (LatLng) endTV.getTag();
                if (p2.latitude == curLatLng.latitude && p2.longitude == curLatLng.longitude)
                    p2 = (LatLng) startTV.getTag();
                startNavApp(p2);
            }

        });

        //设置适配器
        keyAdapter = new KeyResultAdapter(this);
        searchLV.setAdapter(keyAdapter);
        searchLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //隐藏搜索页面
                showSearchView(false);

                // The index refers to keyAdapter's info list, which showSearchView clears each
                // time the panel opens and refresh fills as the user types.
                PoiInfo info = (PoiInfo) keyAdapter.getInfoLists().get(i);
                // The picked place fills the field chosen by flag, and a route search runs only
                // when the other field also has both text and coordinates.
                if (flag == 0){
                    //添加起始地址
                    startTV.setText(info.name);
                    startTV.setTag(info.location); //存入经纬度
                    if (endTV.getTag() == null || TextUtils.isEmpty(endTV.getText().toString().trim())){
                        return;
                    }
                    //搜索路线
                    searchNaLines();
                }else if (flag == 1){
                    //添加目的地名字
                    endTV.setText(info.name);
                    endTV.setTag(info.location); //存入经纬度
                    if (startTV.getTag() == null || TextUtils.isEmpty(startTV.getText().toString().trim())){
                        return;
                    }
                    //搜索路线
                    searchNaLines();
                }
            }
        });
        //为输入框添加监听
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every change goes to keyAdapter.refresh, including the clear done by setText("")
                // in showSearchView.
                keyAdapter.refresh(editable);
            }
        });
        //返回监听
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchView(false);
            }
        });

    }


    /**
     * The field is static, so one one-second window is shared by every instance of this activity.
     */
    private static long lastClickTime;
    /**
     * Returns true when called less than 1000 ms after the last accepted call; only an accepted
     * call moves lastClickTime, so rejected taps do not extend the window. For example, taps at 0,
     * 600 and 1100 ms give false, true, false.
     */
    public static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        if ( time - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    protected void locationSuccessChild(BDLocation location) {
        // The start tag is set only while it is still null, so later location updates do not
        // overwrite a start the user picked or a swap produced.
        if (startTV != null && startTV.getTag() == null){
            startTV.setTag(curLatLng);
        }

        //添加定位城市
        String cityName = location.getCity();
        // The located city goes to keyAdapter through setCityName.
        if (keyAdapter != null){
            keyAdapter.setCityName(cityName);
        }
    }

    @Override
    protected void searchOnline() {

    }

    //获取线路
    private RoutePlanSearch search;
    private DrivingRoutePlanOption option;
    /**
     * The first call builds the search and its listener, and later calls reuse both along with
     * option, resetting only from and to; both tags must already hold LatLng values because they
     * are cast and sent without checks.
     */
    private void searchNaLines(){
        if (search == null){
            search = RoutePlanSearch.newInstance();
            search.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
                @Override
                public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

                }

                @Override
                public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

                }

                @Override
                public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

                }

                @Override
                public void onGetDrivingRouteResult(DrivingRouteResult result) {
                    // A null result, any error code or an empty route list shows the failure
                    // toast and stops here.
                    if (result == null || SearchResult.ERRORNO.NO_ERROR != result.error
                            || result.getRouteLines() == null || result.getRouteLines().isEmpty()) {
                        // A null result, any error code or an empty route list ends here with this
                        // toast, and the route grid keeps its earlier contents.
                        Toast.makeText(MapLocationActivity.this,"检索驾车路线失败，请检查定位权限和网络连接",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //设置列数
                    linesGV.setNumColumns(result.getRouteLines().size());
                    //设置适配器
                    linesAdapter.setLists(result.getRouteLines());
                    //显示布局
                    navLayout.setVisibility(View.VISIBLE);
                    //自动点击第一条路线
                    linesGV.performItemClick(null, 0, -1);
                }

                @Override
                public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

                }

                @Override
                public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

                }
            });
        }

        if (option == null){
            option = new DrivingRoutePlanOption();
        }

        PlanNode sNode = PlanNode.withLocation((LatLng)startTV.getTag());
        PlanNode eNode = PlanNode.withLocation((LatLng)endTV.getTag());
        search.drivingSearch(option.from(sNode).to(eNode));

    }

    @Override
    protected void onDestroy() {
        // The search is destroyed and set to null, and keyAdapter is destroyed, before
        // super.onDestroy runs.
        if (search != null) {
            search.destroy();
            search = null;
        }
        if (keyAdapter != null) {
            keyAdapter.destroy();
        }
        super.onDestroy();
    }


    //搜索栏
    private LinearLayout searchLayout;
    private EditText searchET;
    private ListView searchLV;
    private Button backBtn;
    private KeyResultAdapter keyAdapter;

    //当前选择的是起点(0)还是终点(1)
    private int flag;

    /**
     * Opening shows the panel, empties the input, focuses it, shows the keyboard and drops earlier
     * results; closing hides both the panel and the keyboard.
     */
    private void showSearchView(boolean isShow){
        if (isShow){
            searchLayout.setVisibility(View.VISIBLE);
            searchET.setText("");
            searchET.requestFocus();//获取焦点
            CommontUtils.showSoftKeyBoard(this,searchET);
            keyAdapter.setInfoLists(null);
        }else{
            searchLayout.setVisibility(View.GONE);
            CommontUtils.hideSoftKeyBoard(this);
        }
    }
}
