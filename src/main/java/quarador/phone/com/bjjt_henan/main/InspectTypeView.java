/*
 * Offers three reminder entries: driving licence, car and insurance. Each entry opens a detail
 * form only when the binding data in bindBean has what that entry needs. The licence entry needs a
 * "use" bean with a non-empty "bdtime" and opens CarInspectView with it. The car and insurance
 * entries need a non-empty "car" array and open SelectCarView with type 1 or 2. When the data is
 * missing, a DealDialog offers to open the matching binding form. The type set by each click is
 * shared with the dialog's confirm handler, and bindBean is replaced either by a pull-to-refresh
 * bindState request or by framework message 102.
 */
package quarador.phone.com.bjjt_henan.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.listview_library_refrush.PullToRefreshBase;
import com.quarador.android.listview_library_refrush.PullToRefreshScrollView;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.PrefUtils;
import com.quarador.bjjt.util.UiUtil;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.bindinginformation.BindCarView;
import quarador.phone.com.bjjt_henan.bindinginformation.BindDriveCardView;
import quarador.phone.com.bjjt_henan.widget.DealDialog;

/**
 * 年审类型界面
 */
public class InspectTypeView extends LFView implements View.OnClickListener, ILSMsgListener {
    private View mView;
    private Context mContext;
    /**
     * 驾驶证信息
     */
    private LinearLayout cardLLayout;
    /**
     * 车辆信息
     */
    private LinearLayout carLLayout;
    /**
     * 保险信息
     */
    private LinearLayout insLLayout;
    /**
     * 绑定信息
     */
    private EntityBean bindBean;
    /**
     * 绑定弹窗
     */
    private DealDialog dealDialog;
    /**
     * 类型
     */
    private int type;
    private PullToRefreshScrollView scrollView;
    /**
     * Set when a refresh request starts and cleared in both callbacks and on a synchronous
     * exception, so overlapping pulls send only one request.
     */
    private boolean isLoading = false;
    private BaseApplication mApplication;

    /**
     * The bean is the initial binding data and may be null; the context must be a MainActivity
     * because it is cast to get the application object.
     */
    public InspectTypeView(Context context, EntityBean bean) {
        super(context);
        mContext = context;
        bindBean = bean;
        MainActivity mainActivity = (MainActivity) context;
        mApplication = mainActivity.getAppData();
    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter formParameter = new FormParameter();
        formParameter.setShowtitle(false);
        return formParameter;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void init() {
        mView = View.inflate(mContext, R.layout.view_inspecttype, null);
        // 顶部按钮
        TextView contentTV = (TextView) (mView.findViewById(R.id.tv_title));
        contentTV.setText("相关提醒");
        mView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other handlers, this one releases listeners and the dialog before
                // closing the form.
                OnDestroy();
                closeForm();
            }
        });

        scrollView = (PullToRefreshScrollView) mView.findViewById(R.id.pull_refresh_scrollview);
        cardLLayout = (LinearLayout) (mView.findViewById(R.id.inspecttype_ll_card));
        carLLayout = (LinearLayout) (mView.findViewById(R.id.inspecttype_ll_car));
        insLLayout = (LinearLayout) (mView.findViewById(R.id.inspecttype_ll_ins));

        initRefreshView();
        setEvent(true);
        // Registers for framework messages so that message 102 can replace the binding data;
        // OnDestroy removes the registration.
        addILSMsgListener(this);
    }

    private void initRefreshView() {
        scrollView.getLoadingLayoutProxy().setPullLabel("加载列表数据...");
        scrollView.getLoadingLayoutProxy().setRefreshingLabel("正在载入...");
        scrollView.getLoadingLayoutProxy().setReleaseLabel("放开以刷新...");
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull while a request is still pending does nothing, and that pull's spinner is
                // left to the pending request's callback.
                if (!isLoading) {
                    isLoading = true;
                    getBindData();
                }
            }
        });
    }

    private void setEvent(boolean isSet) {
        if (cardLLayout != null) {
            cardLLayout.setOnClickListener(isSet ? this : null);
        }
        if (carLLayout != null) {
            carLLayout.setOnClickListener(isSet ? this : null);
        }
        if (insLLayout != null) {
            insLLayout.setOnClickListener(isSet ? this : null);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.inspecttype_ll_card:
                // Type 0 marks the licence entry; the dialog reads this value later to choose its
                // text and target form.
                type = 0;
                EntityBean bd = bindBean != null ? bindBean.getBean("use") : null;
                if (bd != null) {
                    String day = bd.getString("bdtime");
                    // A "use" bean without "bdtime" counts as incomplete and gets the dialog
                    // instead of the detail form.
                    if (TextUtils.isEmpty(day)) {
                        showDealDialog();

                    } else {
                        CarInspectView carView = new CarInspectView(mContext, type, day);
                        FrameworkManager.getInstance().showNewForm(mContext, carView);
                    }
                } else {
                    showDealDialog();
                }
                break;
            case R.id.inspecttype_ll_car:
                // Car (1) and insurance (2) share checkCarInfo and differ only in the type passed
                // on to SelectCarView.
                type = 1;
                checkCarInfo();
                break;
            case R.id.inspecttype_ll_ins:
                type = 2;
                checkCarInfo();
                break;
            default:
                break;
        }
    }

    /**
     * 判断是否存在车辆
     */
    private void checkCarInfo() {
        EntityBean[] beans = null;
        if (bindBean != null) {
            beans = bindBean.getBeans("car");
        }
        // A null or empty "car" array both mean no vehicle is bound yet.
        if (beans == null || beans.length < 1) {
            showDealDialog();
        } else {
            SelectCarView selectCarView = new SelectCarView(mContext, beans);
            selectCarView.setType(type);
            FrameworkManager.getInstance().showNewForm(mContext, selectCarView);
        }
    }

    /**
     * 显示处理弹窗
     */
    private void showDealDialog() {
        // The dialog is built once and reused; its confirm handler reads the type at click time,
        // so it follows the most recent entry tapped.
        if (dealDialog == null) {
            dealDialog = new DealDialog(mContext);
            dealDialog.setCancel("取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dealDialog.dismiss();
                }
            });
            dealDialog.setConfirm("完善信息", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dealDialog.dismiss();
                    // The licence form gets the existing "use" bean (null if absent) so it can be
                    // completed, while the car form always starts empty.
                    if (type == 0) {
                        BindDriveCardView bindcardView = new BindDriveCardView(mContext, bindBean != null ? bindBean.getBean("use") : null);
                        FrameworkManager.getInstance().showNewForm(mContext, bindcardView);
                    } else {
                        BindCarView bindcarView = new BindCarView(mContext, null);
                        FrameworkManager.getInstance().showNewForm(mContext, bindcarView);
                    }
                }
            });
        }
        // The text is picked on every show: bind_card when no "use" bean exists, bind_cardinfo
        // when one exists but its "bdtime" is empty, and bind_car for types 1 and 2.
        if (type == 0) {
            if (bindBean == null || bindBean.getBean("use") == null) {
                dealDialog.setInfo(R.string.bind_card);
            } else {
                dealDialog.setInfo(R.string.bind_cardinfo);
            }
        } else {
            dealDialog.setInfo(R.string.bind_car);
        }
        dealDialog.show();
    }

    /**
     * 获取绑定数据
     */
    private void getBindData() {
        try {
            String bh = mApplication.getKckpName();
            String key = mApplication.getToken();
            // On success bindBean becomes the response's "data" bean, the same shape that message
            // 102 restores from preferences.
            ApiImpI.getInstance(mContext.getApplicationContext()).bindState(bh, key, new ApiImpI.RequestCallBack() {
                @Override
                public void onError(String exception) {
                    isLoading = false;
                    // The spinner is stopped on error too; otherwise the pull-to-refresh view
                    // would stay in its refreshing state.
                    if (scrollView != null)
                        scrollView.onRefreshComplete();
                    if (!TextUtils.isEmpty(exception)) {
                        UiUtil.showToast(mContext, exception);
                    }
                }

                @Override
                public void onSuccess(Object result) {
                    isLoading = false;
                    // isLoading is reset before this check, so a response arriving after OnDestroy
                    // still clears the flag but touches no views.
                    if (mView != null) {
                        if (scrollView != null)
                            scrollView.onRefreshComplete();
                        EntityBean resultBean = (EntityBean) result;
                        if (resultBean != null) {
                            bindBean = resultBean.getBean("data");
                        }
                    }
                }
            });
        } catch (Exception ex) {
            isLoading = false;
            ex.printStackTrace();
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public Object onLSMsg(int msgID, Object... params) {
        switch (msgID) {
            case 102:
                // Message 102 reloads the binding data from the JSON stored under the "carinfo"
                // preference and unwraps its "data" bean.
                bindBean = (EntityBean) JSONSerializer.getInstance().DeSerialize(PrefUtils.getString(mContext, "carinfo", null), EntityBean.class);
                bindBean = bindBean.getBean("data");
                break;
        }
        // No message produces a reply value.
        return null;
    }

    @Override
    public void OnDestroy() {
        super.OnDestroy();
        // Removing the click listeners and dismissing the dialog before dropping references keeps
        // a later tap or a visible dialog from using a destroyed view.
        setEvent(false);
        mView = null;
        if (dealDialog != null) {
            dealDialog.dismiss();
            dealDialog = null;
        }
        removeILSMsgListener(this);
    }


}
