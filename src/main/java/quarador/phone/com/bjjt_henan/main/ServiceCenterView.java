/*
 * Lists service centers near the user's position and opens the details of the one tapped. init
 * inflates the layout, sets up the pull-to-refresh list and its adapter, creates a location
 * manager that reports back to this class and registers for framework messages. refresh shows a
 * progress dialog and asks for a location; the first fix that has a city code stores the
 * coordinates, searches with type 0 and releases the manager. The distance and rating headers
 * rerun the search with type 0 or 1 using the stored coordinates. A tapped row fetches full center
 * details and opens ServiceCenterDetailView, and message 24 with finishservice from that form
 * closes this one.
 */
package quarador.phone.com.bjjt_henan.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.listview_library_refrush.PullToRefreshBase;
import com.quarador.android.listview_library_refrush.PullToRefreshListView;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

import quarador.phone.com.bjjt_henan.Adapter.ServiceCenterAdapter;
import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.BDLocationManager;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;

/**
 * 附近服务中心
 */
public class ServiceCenterView extends LFView implements View.OnClickListener, BDLocationListener, ILSMsgListener {
    private View mView;
    private Context mContext;
    private PullToRefreshListView mListView;
    private ServiceCenterAdapter mAdapter;
    /**
     * Backing list handed to the adapter through setDatas; cleared in init and on each non-empty
     * result, nulled in OnDestroy.
     */
    private List<EntityBean> datas;
    private TextView distanceTV, rateTV, emptyIV;
    /**
     * Text forms of the last location fix; null until onReceiveLocation gets a usable fix, and
     * sent as they are with every search.
     */
    private String longitude, latitude;
    /**
     * Set to null after the first usable fix and in OnDestroy.
     */
    private BDLocationManager manager;
    private BaseApplication mApplication;
    private String appcaseno;
    private EntityBean[] infoBeans;
    private String isSingle;

    /**
     * Casts the context to MainActivity to reach app data; infoBeans and isSingle stay null and
     * are passed on that way to the detail form.
     */
    public ServiceCenterView(Context context, String caseno) {
        super(context);
        this.mContext = context;
        this.appcaseno = caseno;
        mApplication = ((MainActivity) mContext).getAppData();
    }

    /**
     * Holds case data only to hand it to ServiceCenterDetailView when a row is tapped.
     */
    public ServiceCenterView(Context context, String caseno, EntityBean[] infoBeans, String isSingle) {
        super(context);
        this.mContext = context;
        this.appcaseno = caseno;
        this.infoBeans = infoBeans;
        this.isSingle = isSingle;
        mApplication = ((MainActivity) mContext).getAppData();
    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter fp = new FormParameter();
        fp.setShowtitle(false);
        return fp;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void init() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_servicecenter, null);
        if (mView != null) {
            TextView tvTitle = (TextView) mView.findViewById(R.id.tv_title);
            tvTitle.setText("选择服务中心");
            mView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceCenterView.this.OnDestroy();
                    ServiceCenterView.this.closeForm();
                }
            });
            mView.findViewById(R.id.scenter_layout_distance).setOnClickListener(this);
            mView.findViewById(R.id.scenter_layout_rate).setOnClickListener(this);
            distanceTV = (TextView) mView.findViewById(R.id.scenter_tv_distance);
            rateTV = (TextView) mView.findViewById(R.id.scenter_tv_rate);

            mListView = (PullToRefreshListView) mView.findViewById(R.id.scenter_lv);
            emptyIV = (TextView) mView.findViewById(R.id.empty_tv);
            initRefreshView();
            mAdapter = new ServiceCenterAdapter(mContext);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Row positions start one past the datas indexes because the list's header row
                    // takes position 0; e.g. tapping position 1 opens datas.get(0).
                    if (position >= 1 && datas != null && datas.size() >= 1) {
                        EntityBean bean = datas.get(position - 1);
                        loadDetails(bean.getString("centerid"));
                    }
                }
            });

            // Reuses the existing list if init runs again, so the adapter never sees a stale
            // second list.
            if (datas == null) {
                datas = new ArrayList<>();
            } else {
                datas.clear();
            }

            // Created once; refresh depends on it, and onReceiveLocation releases it after the
            // first usable fix.
            if (manager == null) {
                manager = new BDLocationManager(mContext, true);
                manager.setLocationListener(this);
            }

            // Registers so onLSMsg receives message 24 from the detail form.
            addILSMsgListener(this);
        }
    }

    private void initRefreshView() {
        // Pulling is allowed from the bottom of the list only.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView.getLoadingLayoutProxy().setPullLabel("加载列表数据...");
        mListView.getLoadingLayoutProxy().setRefreshingLabel("正在载入...");
        mListView.getLoadingLayoutProxy().setReleaseLabel("放开以刷新...");
        mListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
            }
        });
    }

    /**
     * Fetches one center by id; restate 1 with a data bean opens the detail form and returns
     * early, and any other outcome falls through to show redes if it is non-empty.
     */
    private void loadDetails(String centerid)
    {
        String uid = mApplication.getKckpName();
        String token = mApplication.getToken();
        DialogUtils.showDialog(mContext);
        ApiImpI.getInstance(mContext).searchCpsCenterDetail(centerid, uid, token, new ApiImpI.RequestCallBack()
        {
            @Override
            public void onError(String error)
            {
                DialogUtils.closeDialog();
                if (!TextUtils.isEmpty(error))
                {
                    UiUtil.showToast(mContext, error);
                }
            }

            @Override
            public void onSuccess(Object result)
            {
                DialogUtils.closeDialog();
                if (mView != null)
                {
                    EntityBean bean = (EntityBean) result;
                    String restate = bean.getString("restate");
                    if (TextUtils.equals(restate, "1"))
                    {
                        EntityBean dataBean = bean.getBean("data");
                        if (dataBean != null)
                        {
                            ServiceCenterDetailView detailView = new ServiceCenterDetailView(mContext, dataBean, appcaseno, infoBeans, isSingle);
                            FrameworkManager.getInstance().showNewForm(mContext, detailView);
                            return;
                        }
                    }
                    String redes = bean.getString("redes");
                    if(!TextUtils.isEmpty(redes))
                    {
                        UiUtil.showToast(mContext, redes);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scenter_layout_distance:
                // Highlights the chosen header before reloading; the distance header sends type 0
                // and the rating header sends 1.
                showColor(0);
                DialogUtils.showDialog(mContext);
                searchCpsCenters("0");
                break;

            case R.id.scenter_layout_rate:
                showColor(1);
                DialogUtils.showDialog(mContext);
                searchCpsCenters("1");
                break;

            default:
                break;
        }
    }

    /**
     * Gives the theme color to the selected header and the plain color to the other; values other
     * than 0 or 1 change nothing.
     */
    private void showColor(int select) {
        switch (select) {
            case 0:
                distanceTV.setTextColor(mContext.getResources().getColor(R.color.themecolor));
                rateTV.setTextColor(mContext.getResources().getColor(R.color.lightblack));
                break;

            case 1:
                distanceTV.setTextColor(mContext.getResources().getColor(R.color.lightblack));
                rateTV.setTextColor(mContext.getResources().getColor(R.color.themecolor));
                break;

            default:
                break;
        }
    }

    @Override
    public void refresh() {
        // The progress dialog stays up until a usable fix triggers searchCpsCenters, which closes
        // it.
        DialogUtils.showDialog(mContext);
        manager.bdLocation();
    }

    @Override
    public void OnDestroy() {
        // Empties and drops the list, detaches the adapter, stops location updates and unregisters
        // the message listener; mView set to null makes pending callbacks skip UI work.
        super.OnDestroy();
        if (datas != null) {
            datas.clear();
            datas = null;
        }

        if (mListView != null) {
            mListView.setAdapter(null);
            mListView = null;
        }

        if (manager != null) {
            manager.ondestroty();
            manager = null;
        }

        removeILSMsgListener(this);
        mView = null;
    }

    @Override
    public Object onLSMsg(int i, Object... objects) {
        // Only message 24 whose first argument is finishservice closes the form; the detail form
        // sends it after a bind without case data.
        if (i == 24 && objects != null && objects.length > 0) {
            if ("finishservice".equals(objects[0])) {
                ServiceCenterView.this.OnDestroy();
                ServiceCenterView.this.closeForm();
            }
        }
        return null;
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Ignores fixes that arrive after OnDestroy.
        if (mView == null)
            return;
        if (bdLocation != null) {
            String city = bdLocation.getCityCode();
            // A fix without a city code is not used; the manager stays alive to deliver a later
            // one.
            if (StringUtils.isEmpty(city)) {
                return;
            }
            latitude = String.valueOf(bdLocation.getLatitude());
            longitude = String.valueOf(bdLocation.getLongitude());
            // The first usable fix runs a type 0 search, the same value the distance header sends.
            searchCpsCenters("0");
            //释放
            if (manager != null) {
                manager.ondestroty();
                manager = null;
            }
        }
    }

    @Override
    public void refreshByTime() {

    }

    private void searchCpsCenters(String type) {
        String uid = mApplication.getKckpName();
        String token = mApplication.getToken();
        // Sends null as the first argument, plus the chosen type and the stored coordinates, which
        // are null if no fix has arrived yet.
        ApiImpI.getInstance(mContext.getApplicationContext()).searchCpsCenter(null, uid, token, type, longitude, latitude, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String error) {
                // Both callbacks stop the pull spinner and close the progress dialog, whatever the
                // result.
                if (mListView != null) {
                    mListView.onRefreshComplete();
                }
                DialogUtils.closeDialog();
                if (!TextUtils.isEmpty(error)) {
                    UiUtil.showToast(mContext, error);
                }
            }

            @Override
            public void onSuccess(Object result) {
                if (mListView != null) {
                    mListView.onRefreshComplete();
                }
                DialogUtils.closeDialog();
                if (mView != null) {
                    EntityBean bean = (EntityBean) result;
                    String restate = bean.getString("restate");
                    if ("1".equals(restate)) {
                        EntityBean[] beans = bean.getBeans("data");
                        // A missing or empty data array leaves the rows from the previous search
                        // in place.
                        if (beans != null && beans.length > 0) {
                            datas.clear();
                            for (EntityBean data : beans) {
                                datas.add(data);
                            }
                            mAdapter.setDatas(datas);
                        }
                    } else {
                        String redes = bean.getString("redes");
                        UiUtil.showToast(mContext, redes);
                    }

                    // Hides the empty label when rows exist; otherwise makes it the list's empty
                    // view so the list shows it.
                    if (datas != null && datas.size() > 0) {
                        emptyIV.setVisibility(View.GONE);
                    } else {
                        mListView.setEmptyView(emptyIV);
                    }
                }
            }
        });
    }
}
