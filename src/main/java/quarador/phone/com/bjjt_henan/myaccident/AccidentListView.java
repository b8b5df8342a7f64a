/*
 * Shows one pull-to-refresh list of the user's accident cases, either in progress (caseType 0) or
 * finished (caseType 1), and routes taps to the form that handles each case. loadData fetches the
 * list with searchAllCase and hands it to the adapter, while isLoading stops a pull or refresh
 * from starting a second request. Tapping a row opens the detail form. In the in-progress list,
 * the adapter's click listener calls onClick, which for most states first asks checkTime whether
 * handling is open now; dealCase then picks a form or a loader. Network callbacks check mView or
 * mListView, which OnDestroy nulls.
 */
package quarador.phone.com.bjjt_henan.myaccident;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFView;
import com.quarador.android.listview_library_refrush.PullToRefreshBase;
import com.quarador.android.listview_library_refrush.PullToRefreshListView;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.UiUtil;

import quarador.phone.com.bjjt_henan.Adapter.AccidentAdapter;
import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;
import quarador.phone.com.bjjt_henan.compensate.AccidentCheckView;
import quarador.phone.com.bjjt_henan.compensate.BankCardInfoView;
import quarador.phone.com.bjjt_henan.compensate.CheckLossReportView;
import quarador.phone.com.bjjt_henan.compensate.CreateAgreementView;
import quarador.phone.com.bjjt_henan.compensate.EvaluateView;
import quarador.phone.com.bjjt_henan.compensate.InsuranceReportChoiceView;
import quarador.phone.com.bjjt_henan.compensate.NewAccidentLoadPicView;
import quarador.phone.com.bjjt_henan.compensate.NewLossLoadPicView;
import quarador.phone.com.bjjt_henan.compensate.NewSelectAccidentView;
import quarador.phone.com.bjjt_henan.compensate.SingleAccidentLoadingView;
import quarador.phone.com.bjjt_henan.main.ServiceCenterView;

public class AccidentListView extends LFView implements View.OnClickListener {

    private Context mContext;
    private View mView;
    private PullToRefreshListView mListView;
    private TextView emptyIV;
    /**
     * True from the start of loadData until either callback runs; refresh and the pull listener
     * both skip loading while it is set.
     */
    private boolean isLoading = false;
    private AccidentAdapter mAdapter;
    /**
     * Cases from the last load, in adapter order; the item click handler indexes into it. It is
     * null before the first load, after a failed or non-"1" response, and after OnDestroy.
     */
    private EntityBean[] beanLists;
    private int caseType;//0是未完成案件，1是已完成案件
    /**
     * Taken from MainActivity in init; every request method reads the login info and token from
     * it, so none of them can run before init.
     */
    private BaseApplication application;

    /**
     * Only stores the arguments; the layout is built later in init, and caseType stays fixed for
     * the life of the view.
     */
    public AccidentListView(Context context, int caseType) {
        super(context);
        mContext = context;
        this.caseType = caseType;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void init() {
        if (mContext != null) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.view_accidenttlist, null);
            if (mView != null) {
                emptyIV = (TextView) mView.findViewById(R.id.empty_tv);
                // Any caseType other than 0 gets the finished-cases empty text.
                if (caseType == 0) {
                    emptyIV.setText("您没有处理中的事务");
                } else {
                    emptyIV.setText("您没有已完成的事务");
                }
                mListView = (PullToRefreshListView) mView.findViewById(R.id.pulltorefresh_listview);
                // Only pull-down from the top is enabled, so the list supports refresh but not
                // loading more at the bottom.
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mListView.getLoadingLayoutProxy().setPullLabel("加载列表数据...");
                mListView.getLoadingLayoutProxy().setRefreshingLabel("正在载入...");
                mListView.getLoadingLayoutProxy().setReleaseLabel("放开以刷新...");
                mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // A pull during a running load starts nothing; the running load's callback
                        // clears isLoading and calls onRefreshComplete, which ends this pull too.
                        if (!isLoading) {
                            loadData();
                        }
                    }
                });
                mAdapter = new AccidentAdapter(mContext, caseType);
                // Only the in-progress adapter gets this view as its click listener, so onClick is
                // reached only for caseType 0; finished cases open only through the item click.
                if (caseType == 0) {
                    mAdapter.setOnClickListner(this);
                }
                // beanLists is still null here, so the adapter starts empty until loadData
                // returns.
                mAdapter.setData(beanLists);
                mListView.setAdapter(mAdapter);
                setOnItemClickListener(true);

                // The cast requires the context to be a MainActivity; any other context throws
                // ClassCastException here.
                application = ((MainActivity) mContext).getAppData();
            }
        }
    }

    /**
     * The clicked view's tag must hold the row's EntityBean. States 1, 7, 9, 10 and 14 are checked
     * with time type "1", states 2, 3, 8, 11, 12, 13 and 19 with type "2", and any other state,
     * for example "4", goes straight to dealCase, which opens EvaluateView.
     */
    @Override
    public void onClick(View v) {

        final EntityBean bean = (EntityBean) v.getTag();
        final String state = bean.getString("state");

        if (TextUtils.equals(state, "1") || TextUtils.equals(state, "7") || TextUtils.equals(state, "9") || TextUtils.equals(state, "10") || TextUtils.equals(state, "14")) {
            checkTime(bean, "1");
        } else if (TextUtils.equals(state, "2") || TextUtils.equals(state, "3") || TextUtils.equals(state, "8") || TextUtils.equals(state, "11") ||
                TextUtils.equals(state, "12") || TextUtils.equals(state, "13") || TextUtils.equals(state, "19")) {
            checkTime(bean, "2");
        } else {
            dealCase(bean);
        }
    }

    /**
     * Maps the case state to its next step: states 1, 3, 7 and 8 open AccidentCheckView with modes
     * 2, 3, 0 and 1, and state 4 opens EvaluateView. States 2, 9, 10, 11, 12, 13, 14 and 19 go to
     * a loader that fetches more data first. Any other state does nothing.
     */
    private void dealCase(EntityBean bean) {
        String state = bean.getString("state");
        String appcaseno = bean.getString("appcaseno");

        LFView dealView = null;

        if (TextUtils.equals("1", state)) {
            dealView = new AccidentCheckView(mContext, appcaseno, 2);

        } else if (TextUtils.equals("2", state)) {
            // The state number doubles as the loadDetailInfo type, which picks the form in its
            // success callback.
            loadDetailInfo(bean, 2);

        } else if (TextUtils.equals("3", state)) {
            dealView = new AccidentCheckView(mContext, appcaseno, 3);


        } else if (TextUtils.equals("4", state)) {
            String casecarno = bean.getString("casecarno");
            dealView = new EvaluateView(mContext, appcaseno);

        } else if (TextUtils.equals("7", state)) {

			dealView = new AccidentCheckView(mContext, appcaseno,0);

        } else if (TextUtils.equals("8", state)) {

            dealView = new AccidentCheckView(mContext, appcaseno, 1);


        } else if (TextUtils.equals("9", state)) {
            loadCarInfo(bean);
        } else if (TextUtils.equals("10", state)) {
            loadDetailInfo(bean, 10);
        } else if (TextUtils.equals("11", state)) {
            loadDetailInfo(bean, 11);
        } else if (TextUtils.equals("12", state)) {
            loadDetailInfo(bean, 12);
        } else if (TextUtils.equals("13", state)) {
            // State 13 asks for image type "2", which leads to NewLossLoadPicView, and state 14
            // for type "1", which leads to NewAccidentLoadPicView; casetype is passed through to
            // the form.
            String isSingle = bean.getString("casetype");
            loadPasImg(appcaseno, isSingle, "2");
        } else if (TextUtils.equals("14", state)) {
            String isSingle = bean.getString("casetype");
            loadPasImg(appcaseno, isSingle, "1");
        }
        else if (TextUtils.equals("19", state)) {
            loadDetailInfo(bean, 19);
        }

        // Forms built here close the progress dialog that checkTime may have left open; the
        // loaders show the dialog again and close it in their own callbacks.
        if (dealView != null) {
            FrameworkManager.getInstance().showNewForm(mContext, dealView);
            DialogUtils.closeDialog();
        }
    }

    /**
     * Asks the server whether handling of the given type is allowed now and calls dealCase only if
     * it is. On that path the dialog stays open for dealCase or its loader to close. If restate is
     * not "1", the data bean is missing or istrue is not "1", the dialog closes and the server's
     * redes message is shown.
     */
    private void checkTime(final EntityBean caseBean, String type) {
        final String uid = application.getKckpName();
        final String token = application.getToken();
        DialogUtils.showDialog(mContext);
        ApiImpI.getInstance(mContext.getApplicationContext()).checkTimeIsWork(uid, token, type, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String error) {
                DialogUtils.closeDialog();
                UiUtil.showToast(mContext, error);
            }

            @Override
            public void onSuccess(Object result) {
                // mView is null after OnDestroy, so a late reply neither opens a form nor shows a
                // toast.
                if (mView != null) {
                    EntityBean bean = (EntityBean) result;
                    if (TextUtils.equals(bean.getString("restate"), "1")) {
                        EntityBean dataBean = bean.getBean("data");
                        if (dataBean != null && TextUtils.equals(dataBean.getString("istrue"), "1")) {
                            dealCase(caseBean);
                            return;
                        }
                    }
                    DialogUtils.closeDialog();
                    String redes = bean.getString("redes");
                    UiUtil.showToast(mContext, redes);
                }

            }
        });
    }

    /**
     * true installs the row-click handler and false removes it, which OnDestroy uses to drop the
     * reference; before init creates mListView nothing happens.
     */
    private void setOnItemClickListener(boolean flag) {
        if (mListView != null) {
            if (!flag) {
                mListView.setOnItemClickListener(null);
            } else {
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Positions are offset by one: position 0 is skipped and position 3 opens
                        // beanLists[2] with type 0, the detail view. An out-of-range index or a
                        // null list throws inside the try and is only logged.
                        if (position >= 1) {
                            try {
                                loadDetailInfo(beanLists[position - 1], 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Fetches the full case by casenumber with the user's mobile phone, name and token, then
     * builds the form chosen by type: 0 the detail view, 2 the insurance report choice, 10 the
     * agreement, 11 the loss report check, 12 the bank card form, 19 the service center. Any other
     * type shows nothing. Each form except the detail view gets casecarlist and appcaseno.
     */
    private void loadDetailInfo(final EntityBean caseBean, final int type) {
        String casenumber = caseBean.getString("casenumber");
        EntityBean userInfoBean = application.getLoginInfo().getBean("userinfo");
        String phone = userInfoBean.getString("mobilephone");
        final String username = application.getKckpName();
        final String token = application.getToken();

        DialogUtils.showDialog(mContext);
        ApiImpI.getInstance(mContext.getApplicationContext()).accidentDetails(casenumber, phone, username, token, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String error) {
                DialogUtils.closeDialog();
                if (!TextUtils.isEmpty(error)) {
                    UiUtil.showToast(getContext(), error);
                }

            }

            @Override
            public void onSuccess(Object result) {

                // The dialog closes on every reply, even one that arrives after OnDestroy.
                DialogUtils.closeDialog();
                if (mView != null) {
                    EntityBean bean = (EntityBean) result;
                    String restate = bean.getString("restate");

                    if (TextUtils.equals(restate, "1")) {
                        EntityBean dataBean = bean.getBean("data");
                        EntityBean[] infoBeans = dataBean.getBeans("casecarlist");

                        String appcaseno = caseBean.getString("appcaseno");
                        String isSingle = caseBean.getString("casetype");

                        LFView dealView = null;
                        if (type == 0) {//进入 详情
                            dealView = new AccidentDetailView(mContext, caseBean, dataBean);
                        } else if (type == 2) {
                            dealView = new InsuranceReportChoiceView(mContext, infoBeans, appcaseno);
                            // needtype comes from the detail reply, while casetype comes from the
                            // row; both are set after construction.
                            String flag = dataBean.getString("needtype");
                            ((InsuranceReportChoiceView) dealView).setFlag(flag);
                            ((InsuranceReportChoiceView) dealView).setIfSingle(isSingle);
                        } else if (type == 10) {
                            String type1 = dataBean.getString("disposetype");
                            dealView = new CreateAgreementView(mContext, infoBeans, appcaseno, type1);


                        } else if (type == 11) {

                            dealView = new CheckLossReportView(mContext, infoBeans, appcaseno);
                            ((CheckLossReportView) dealView).setUnqualifylist(isSingle);

                        } else if (type == 12) {
                            // casetype "0" passes an extra "0" argument; any other value,
                            // including null, uses the three-argument constructor.
                            if (TextUtils.equals("0", isSingle)) {
                                dealView = new BankCardInfoView(mContext, infoBeans, appcaseno, "0");
                            } else {
                                dealView = new BankCardInfoView(mContext, infoBeans, appcaseno);
                            }

                        } else if (type == 19) {
                            dealView = new ServiceCenterView(mContext,appcaseno,infoBeans,isSingle);
                        }


                        if (dealView != null) {
                            FrameworkManager.getInstance().showNewForm(mContext,
                                    dealView);
                        }
                    } else {
                        // Unlike the other loaders, a non-"1" restate shows a fixed no-details
                        // message instead of the server's redes.
                        String redes = "该案件无办理详情！";

                        UiUtil.showToast(mContext, redes);

                    }
                }

            }
        });

    }

    /**
     * Used for state 9: looks up the car owner by the logged-in user's name and hands the returned
     * data bean to the next form. casetype "0" opens SingleAccidentLoadingView; any other value,
     * including null, opens NewSelectAccidentView.
     */
    private void loadCarInfo(final EntityBean caseBean) {
        EntityBean userInfoBean = application.getLoginInfo().getBean("userinfo");
        final String userName = application.getKckpName();
        String carownername = userInfoBean.getString("name");
        final String token = application.getToken();
        DialogUtils.showDialog(mContext);
        ApiImpI.getInstance(mContext.getApplicationContext()).getCarOwner(carownername, userName, token, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String error) {
                DialogUtils.closeDialog();
                if (!TextUtils.isEmpty(error)) {
                    UiUtil.showToast(getContext(), error);
                }
            }

            @Override
            public void onSuccess(Object result) {
                DialogUtils.closeDialog();
                if (mView != null) {
                    EntityBean bean = (EntityBean) result;
                    String restate = bean.getString("restate");

                    if (TextUtils.equals(restate, "1")) {
                        EntityBean cardBean = bean.getBean("data");

                        String appcaseno = caseBean.getString("appcaseno");
                        String isSingle = caseBean.getString("casetype");
                        LFView dealView;
                        if (TextUtils.equals("0",isSingle)){
                            dealView = new SingleAccidentLoadingView(mContext, appcaseno, cardBean);
                        }else {
                            dealView = new NewSelectAccidentView(mContext, appcaseno, cardBean);
                        }

                        if (dealView != null) {
                            FrameworkManager.getInstance().showNewForm(mContext,
                                    dealView);
                        }
                    } else {
                        String redes = bean.getString("redes");
                        UiUtil.showToast(mContext, redes);
                    }
                }

            }
        });
    }

    /**
     * Fetches the passed and failed picture lists for a case and opens the upload form in history
     * mode: imgType "1" opens NewAccidentLoadPicView, "2" opens NewLossLoadPicView, and any other
     * value shows nothing.
     */
    private void loadPasImg(final String appcaseno, final String isSingle, final String imgType) {
        String uid = application.getKckpName();
        String token = application.getToken();
        DialogUtils.showDialog(mContext);
        ApiImpI.getInstance(mContext.getApplicationContext()).getPasImgUrl(uid, token, appcaseno, imgType, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String error) {
                DialogUtils.closeDialog();
                if (!TextUtils.isEmpty(error)) {
                    UiUtil.showToast(mContext, error);
                }
            }

            @Override
            public void onSuccess(Object result) {
                DialogUtils.closeDialog();
                if (mView != null) {
                    EntityBean bean = (EntityBean) result;
                    String restate = bean.getString("restate");
                    // flag stays 0 when restate is "1" but data is missing, so the form opens with
                    // null lists; it becomes 1 when data is present.
                    int flag = 0;
                    EntityBean[] unqualifylist = null;
                    EntityBean[] isqualifylist = null;

                    if (TextUtils.equals(restate, "1")) {
                        EntityBean dataBean = bean.getBean("data");
                        if (dataBean != null) {
                            flag = 1;
                            unqualifylist = dataBean.getBeans("notpasslist");
                            isqualifylist = dataBean.getBeans("passlist");
                        }

                        if (TextUtils.equals(imgType, "1")) {
                            NewAccidentLoadPicView view = new NewAccidentLoadPicView(mContext, appcaseno, flag);
                            view.setUnqualifylist(unqualifylist);
                            view.setIsqualifylist(isqualifylist);
                            view.setCaseType(isSingle);
                            view.setIsHistroy(true);
                            FrameworkManager.getInstance().showNewForm(mContext, view);

                        } else if (TextUtils.equals(imgType, "2")) {
                            NewLossLoadPicView dealView = new NewLossLoadPicView(mContext, appcaseno, flag);
                            dealView.setUnqualifylist(unqualifylist);
                            dealView.setIsqualifylist(isqualifylist);
                            dealView.setCaseType(isSingle);
                            dealView.setIsHistroy(true);
                            FrameworkManager.getInstance().showNewForm(mContext, dealView);
                        }
                    } else {
                        String error = bean.getString("redes");
                        if (!TextUtils.isEmpty(error)) {
                            UiUtil.showToast(mContext, error);
                        }
                    }
                }

            }
        });
    }


    /**
     * Requests all cases of this view's caseType, sent as the string "0" or "1", with the user id,
     * phone and token from the login info. refresh shows the progress dialog first; a pull relies
     * on the list's own refresh header.
     */
    public void loadData() {//获取某一类型的事务
        EntityBean baseBean = application.getLoginInfo().getBean("userinfo");
        String userId = baseBean.getString("id");
        String phone = baseBean.getString("mobilephone");
        String token = application.getToken();

        // Set before the request so a pull or refresh during the call is ignored; both callbacks
        // clear it.
        isLoading = true;
        ApiImpI.getInstance(mContext.getApplicationContext()).searchAllCase(userId, phone, String.valueOf(caseType), token, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String error) {
                isLoading = false;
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
                isLoading = false;
                // mListView is null after OnDestroy, so a late reply touches no views; isLoading
                // is still reset above.
                if (mListView != null) {
                    mListView.onRefreshComplete();
                    DialogUtils.closeDialog();

                    // Cleared first so a failed or non-"1" response empties the list instead of
                    // keeping stale rows.
                    beanLists = null;
                    EntityBean bean = (EntityBean) result;
                    String restate = bean.getString("restate");
                    if (TextUtils.equals("1", restate)) {
                        beanLists = bean.getBeans("data");
                    }

                    // A non-empty result hides the empty text; an empty or null one sets it as the
                    // list's empty view.
                    if (beanLists != null && beanLists.length > 0) {
                        emptyIV.setVisibility(View.GONE);
                    } else {
                        mListView.setEmptyView(emptyIV);
                    }

                    if (mAdapter != null) {
                        // The adapter gets the same array the item click handler indexes, keeping
                        // row positions and beanLists in step.
                        mAdapter.setData(beanLists);
                        mAdapter.notifyDataSetChanged();
                    }
                }

            }
        });
    }

    /**
     * AccidentMainView calls this on init and when this page is selected. It shows the progress
     * dialog that loadData's callbacks close, and does nothing while a load is running.
     */
    @Override
    public void refresh() {
        if (!isLoading) {
            DialogUtils.showDialog(mContext);
            loadData();
        }
    }

    @Override
    public void refreshByTime() {
    }

    @Override
    public FormParameter getFormParameter() {
        return null;
    }

    /**
     * Nulls mView and mListView so pending callbacks skip their UI work, detaches the adapter and
     * row-click listener, and destroys the DialogUtils dialog; init must run again before the view
     * is reused.
     */
    @Override
    public void OnDestroy() {
        super.OnDestroy();
        setOnItemClickListener(false);
        mView = null;
        if (mListView != null) {
            mListView.setAdapter(null);
        }
        mListView = null;
        mAdapter = null;
        beanLists = null;

        DialogUtils.destroyDialog();
    }

}
