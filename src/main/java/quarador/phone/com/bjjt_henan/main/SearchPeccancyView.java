/*
 * Shows one vehicle's record summary and list on a pull-to-refresh screen, fetched with the car
 * fields of the bean passed to the constructor. init inflates the layout and wires the list, and
 * it must run before any request because it stores the car number that searchPeccancy sends. A
 * request starts either from refresh, which also shows a progress dialog, or from a pull gesture,
 * which the isLoading flag guards. Both callbacks clear that flag, close the dialog and stop the
 * refresh spinner. On success showView fills the three summary fields and the adapter.
 */
package quarador.phone.com.bjjt_henan.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;
import com.quarador.android.listview_library_refrush.PullToRefreshBase;
import com.quarador.android.listview_library_refrush.PullToRefreshListView;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.UiUtil;

import quarador.phone.com.bjjt_henan.Adapter.PeccancyAdapter;
import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;

public class SearchPeccancyView extends LFView {

    private Context mContext;
    private View mView;
    private PullToRefreshListView mListView;
    private TextView emptyIV;
    private PeccancyAdapter mAdapter;
    private EntityBean bean;
    private String carno;
    private TextView countTV;
    private TextView sCountTV;
    private TextView pCountTV;
    private BaseApplication mApplication;
    /**
     * Set when a pull-gesture request starts and cleared in both callbacks, so repeated pulls
     * during a request do not send duplicate queries.
     */
    private boolean isLoading = false;

    public SearchPeccancyView(Context context, EntityBean beans) {
        super(context);
        this.mContext = context;
        this.bean = beans;
        // The context must be a MainActivity, or this cast throws ClassCastException; the
        // application object supplies the user name and token for each request.
        this.mApplication = ((MainActivity)this.mContext).getAppData();
    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter form = new FormParameter();
        // The inflated layout carries its own title and back button, so the framework title bar is
        // turned off.
        form.setShowtitle(false);
        return form;
    }

    @Override
    public View getView() {
        return this.mView;
    }

    @Override
    public void init() {
        this.mView = LayoutInflater.from(this.mContext).inflate(R.layout.view_searchpeccancy, null);
        TextView titleTV = (TextView) this.mView.findViewById(R.id.tv_title);
        this.mView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Teardown runs before closeForm, so a response that arrives later finds mView
                // null and skips UI work.
                OnDestroy();
                closeForm();
            }
        });
        titleTV.setText(this.mContext.getResources().getString(R.string.breakrule_search));
        TextView carnumTV = (TextView) this.mView.findViewById(R.id.peccancy_tv_carnum);
        this.countTV = (TextView) this.mView.findViewById(R.id.peccancy_tv_count);
        this.sCountTV = (TextView) this.mView.findViewById(R.id.peccancy_tv_scount);
        this.pCountTV = (TextView) this.mView.findViewById(R.id.peccancy_tv_money);
        this.mListView = (PullToRefreshListView) this.mView.findViewById(R.id.peccancy_lv);
        this.emptyIV = (TextView) this.mView.findViewById(R.id.empty_tv);

        this.initRefreshView();

        this.mAdapter = new PeccancyAdapter(this.mContext);
        this.mListView.setAdapter(this.mAdapter);
        // The car number is read once here and reused by every later searchPeccancy call.
        this.carno = this.bean.getString("carno");
        carnumTV.setText(this.carno);
    }

    private void initRefreshView() {
        this.mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        this.mListView.getLoadingLayoutProxy().setPullLabel("加载列表数据...");
        this.mListView.getLoadingLayoutProxy().setRefreshingLabel("正在载入...");
        this.mListView.getLoadingLayoutProxy().setReleaseLabel("放开以刷新...");
        this.mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isLoading) {
                    searchPeccancy();
                    isLoading = true;
                }
            }
        });
    }

    @Override
    public void refresh() {
        // Shows the dialog that both callbacks close.
        DialogUtils.showDialog(this.mContext);
        this.searchPeccancy();
    }

    @Override
    public void refreshByTime() {

    }

    /**
     * Reads the user name and token from the application and the identification number, car type
     * and engine number from the bean, then sends them with the stored car number.
     */
    private void searchPeccancy() {
        String uid = this.mApplication.getKckpName();
        String token = this.mApplication.getToken();
        String carCode = this.bean.getString("identificationnum");
        String carType = this.bean.getString("cartype");
        String engineno = this.bean.getString("engineno");

        // the service expects a two-digit car type code
        if (!TextUtils.isEmpty(carType) && carType.length() == 1) {
            // A one-character type such as "2" becomes "02"; empty, null or longer values are sent
            // unchanged.
            carType = "0" + carType;
        }
        ApiImpI.getInstance(this.mContext).searchPeccancy(this.carno, carCode, engineno, carType, uid, token, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String error) {
                isLoading = false;
                DialogUtils.closeDialog();
                if (mListView != null) {
                    mListView.onRefreshComplete();
                }
                if (!TextUtils.isEmpty(error)) {
                    UiUtil.showToast(mContext, error);
                }
            }

            @Override
            public void onSuccess(Object result) {
                isLoading = false;
                DialogUtils.closeDialog();
                // A null mView means OnDestroy has already run, so the list and toast updates are
                // skipped.
                if (mView != null) {
                    if (mListView != null) {
                        mListView.onRefreshComplete();
                    }
                    EntityBean infoBean = (EntityBean) result;
                    // Only a restate of "1" counts as success; any other value shows the redes
                    // text if present.
                    if (TextUtils.equals(infoBean.getString("restate"), "1")) {
                        EntityBean dataBean = infoBean.getBean("data");

                        showView(dataBean);
                    } else {
                        String redes = infoBean.getString("redes");
                        if (!TextUtils.isEmpty(redes)) {
                            UiUtil.showToast(getContext(), redes);
                        }
                    }
                }
            }
        });
    }

    private void showView(EntityBean dataBean) {
        if (dataBean == null) {
            this.mListView.setEmptyView(this.emptyIV);
        } else {
            String counts = dataBean.getString("counts");
            if (TextUtils.isEmpty(counts)) {
                // A missing count is shown as "0"; sumdegree and summoney are shown as returned,
                // even when empty.
                counts = "0";
            }
            this.countTV.setText(counts);
            this.sCountTV.setText(dataBean.getString("sumdegree"));
            this.pCountTV.setText(dataBean.getString("summoney"));
            EntityBean[] beans = dataBean.getBeans("bean");
            // The empty view is attached only when the "bean" array is null or has no rows;
            // otherwise the placeholder is hidden.
            if (beans != null && beans.length >= 1) {
                this.emptyIV.setVisibility(View.GONE);
            } else {
                this.mListView.setEmptyView(this.emptyIV);
            }
            if (this.mAdapter != null) {
                this.mAdapter.setData(beans);
                this.mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void OnDestroy() {
        super.OnDestroy();
        // Clearing these fields lets a late callback detect that the screen is gone.
        this.mView = null;
        if (this.mListView != null) {
            this.mListView.setAdapter(null);
            this.mListView = null;
        }
    }
}
