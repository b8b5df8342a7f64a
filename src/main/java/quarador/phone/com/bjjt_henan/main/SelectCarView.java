/*
 * Lists the cars passed to the constructor and, on a tap, opens a follow-up form for that car once
 * its required fields are present. The type set by setType chooses both the extra field that is
 * checked and the form that is opened. If a field is missing, a reusable dialog offers BindCarView
 * for the tapped car instead. The list reloads in two ways: a pull gesture calls bindState, and
 * framework message 102 reads the car JSON saved under "carinfo" in preferences. Both replace
 * carBeans, which item clicks index into, and push the new array to the adapter.
 */
package quarador.phone.com.bjjt_henan.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.listview_library_refrush.PullToRefreshBase;
import com.quarador.android.listview_library_refrush.PullToRefreshListView;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.PrefUtils;
import com.quarador.bjjt.util.UiUtil;

import quarador.phone.com.bjjt_henan.Adapter.SelectCarAdapter;
import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.bindinginformation.BindCarView;
import quarador.phone.com.bjjt_henan.widget.DealDialog;

public class SelectCarView extends LFView implements ILSMsgListener {

    private Context mContext;
    private View mView;
    private PullToRefreshListView mListView;
    private SelectCarAdapter mAdapter;
    /**
     * Row order matches the adapter, so a click position minus the header maps straight to an
     * index here; refreshes replace the whole array.
     */
    private EntityBean[] carBeans;
    /**
     * The last tapped car; the dialog's confirm handler reads this field when it is clicked, so it
     * always uses the most recent tap.
     */
    private EntityBean curBean;
    /**
     * 0 requires engineno and opens SearchPeccancyView; 1 requires registertime and 2 requires
     * insuredtime, and both open CarInspectView. The default is 0 if setType is never called.
     */
    private int type;
    private boolean isLoading = false;
    private DealDialog dealDialog;
    private BaseApplication mApplication;

    public SelectCarView(Context context, EntityBean[] beans) {
        super(context);
        this.mContext = context;
        this.carBeans = beans;
        this.mApplication = ((MainActivity)this.mContext).getAppData();
    }

    /**
     * Set this before the user can tap a row, because the click handler reads the current value at
     * tap time.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter form = new FormParameter();
        form.setShowtitle(false);
        return form;
    }

    @Override
    public View getView() {
        return this.mView;
    }

    @Override
    public void init() {
        this.mView = LayoutInflater.from(this.mContext).inflate(R.layout.view_selectcar, null);
        if (this.mView != null) {
            TextView titleTV = (TextView) this.mView.findViewById(R.id.tv_title);
            this.mView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnDestroy();
                    closeForm();
                }
            });
            titleTV.setText(this.mContext.getResources().getString(R.string.select_car));
            this.mListView = (PullToRefreshListView) this.mView.findViewById(R.id.selectcar_lv);
            this.initRefreshView();
            // Lets the scrollbar overlay the content outside the padding instead of taking layout
            // space.
            this.mListView.getRefreshableView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            this.mAdapter = new SelectCarAdapter(this.mContext);
            this.mListView.setAdapter(this.mAdapter);
            this.mAdapter.setData(this.carBeans);
            // Registers for onLSMsg; OnDestroy removes the registration.
            this.addILSMsgListener(this);
            this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position 0 is the pull-to-refresh header
                    if (position >= 1) {
                        // For example, a tap on the first car arrives as position 1 and selects
                        // carBeans[0].
                        curBean = carBeans[position - 1];
                        String carno = curBean.getString("carno");
                        String cartype = curBean.getString("cartype");
                        String num = curBean.getString("identificationnum");

                        // Carno, cartype and identificationnum are needed for every type, so this
                        // check runs first.
                        if (TextUtils.isEmpty(num) || TextUtils.isEmpty(cartype) || TextUtils.isEmpty(carno)) {
                            showDealDialog();
                            return;
                        }

                        if (type == 0) {
                            String engineno = curBean.getString("engineno");
                            if (TextUtils.isEmpty(engineno)) {
                                showDealDialog();
                                return;
                            }
                        }

                        if (type == 1) {
                            String time = curBean.getString("registertime");
                            if (TextUtils.isEmpty(time)) {
                                showDealDialog();
                                return;
                            }
                        }
                        if (type == 2){
                            String day = curBean.getString("insuredtime");
                            if (TextUtils.isEmpty(day)) {
                                showDealDialog();
                                return;
                            }
                        }

                        // A type other than 0, 1 or 2 passes only the common check and then opens
                        // nothing.
                        if (type == 0) {
                            SearchPeccancyView pecView = new SearchPeccancyView(mContext, curBean);
                            FrameworkManager.getInstance().showNewForm(mContext, pecView);
                        } else if (type == 1 || type == 2) {
                            CarInspectView inspectView = new CarInspectView(mContext, curBean);
                            inspectView.setType(type);
                            FrameworkManager.getInstance().showNewForm(mContext, inspectView);
                        }
                    }
                }

            });
        }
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
                    getBindData();
                    isLoading = true;
                }
            }
        });
    }

    /**
     * Uses the application context for the API instance; any exception thrown while the request is
     * issued is printed and not rethrown.
     */
    private void getBindData() {
        try {
            String userId = this.mApplication.getKckpName();
            String token = this.mApplication.getToken();
            ApiImpI.getInstance(this.mContext.getApplicationContext()).bindState(userId, token, new ApiImpI.RequestCallBack() {
                @Override
                public void onError(String error) {
                    isLoading = false;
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
                    if (mView != null) {
                        if (mListView != null) {
                            mListView.onRefreshComplete();
                        }

                        EntityBean bean = (EntityBean) result;
                        if (bean != null) {
                            EntityBean bindData = bean.getBean("data");
                            if (bindData != null) {
                                // Replacing carBeans as well as the adapter data keeps click
                                // positions aligned with the rows on screen.
                                carBeans = bindData.getBeans("car");

                                if (mAdapter != null) {
                                    mAdapter.setData(carBeans);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The dialog is created on first use and kept, so its two handlers are attached only once;
     * OnDestroy dismisses it and clears the field.
     */
    private void showDealDialog() {
        if (this.dealDialog == null) {
            this.dealDialog = new DealDialog(this.mContext);
            this.dealDialog.setInfo(R.string.bind_carinfo);
            this.dealDialog.setCancel("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dealDialog.dismiss();
                }
            });
            this.dealDialog.setConfirm("完善信息", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dealDialog.dismiss();

                    // Opens the binding form for curBean as it stands at click time.
                    BindCarView bindcarview = new BindCarView(mContext, curBean);
                    FrameworkManager.getInstance().showNewForm(mContext, bindcarview);
                }
            });
        }
        this.dealDialog.show();
    }


    @Override
    public void refresh() {

    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public Object onLSMsg(int i, Object... objects) {
        switch (i) {
            case 102:
                // Reads the JSON string stored under "carinfo" and deserializes it into an
                // EntityBean; its "data" bean holds the "car" array, which has the same shape as
                // the bindState response.
                String carinfo = PrefUtils.getString(this.mContext, "carinfo", null);
                JSONSerializer s = JSONSerializer.getInstance();
                EntityBean b = (EntityBean) s.DeSerialize(carinfo, EntityBean.class);
                EntityBean bindData = b.getBean("data");
                if (bindData != null) {
                    carBeans = bindData.getBeans("car");
                    if (mAdapter != null) {
                        mAdapter.setData(carBeans);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
        return null;
    }

    @Override
    public void OnDestroy() {
        // Dismisses the dialog and detaches the adapter and click listener so no handler runs on a
        // closed screen, then unregisters from framework messages.
        super.OnDestroy();
        this.mView = null;
        if (this.dealDialog != null) {
            this.dealDialog.dismiss();
            this.dealDialog = null;
        }
        if (this.mListView != null) {
            this.mListView.setAdapter(null);
            this.mListView.setOnItemClickListener(null);
            this.mListView = null;
        }
        this.removeILSMsgListener(this);
    }

}
