/*
 * Builds a home panel: it inflates a layout with four tiles, a rotating banner and a
 * pull-to-refresh scroll view, and opens new forms through FrameworkManager when tiles are tapped.
 * init must run first, because every other method works on the views it looks up. The bind state
 * and bound entity bean are pushed in from outside through setBindState and setBindBean. A pull, a
 * banner tap with an unknown state, or a kckp tap with an unknown state sends LSMsgCall(99,
 * "bindinfo"), and results come back through setBindState and finishRefresh. The kckp tile first
 * asks the server whether the time is allowed, then checks bind state and GPS before it opens the
 * next form.
 */
package quarador.phone.com.bjjt_henan.main;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFView;
import com.quarador.android.listview_library_refrush.PullToRefreshBase;
import com.quarador.android.listview_library_refrush.PullToRefreshScrollView;
import com.quarador.bjjt.util.PrefUtils;
import com.quarador.bjjt.util.UiUtil;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;
import quarador.phone.com.bjjt_henan.Utils.PermissionHelper;
import quarador.phone.com.bjjt_henan.bindinginformation.BindCarView;
import quarador.phone.com.bjjt_henan.compensate.OpenGpsView;
import quarador.phone.com.bjjt_henan.compensate.SafeWarningView;
import quarador.phone.com.bjjt_henan.myaccident.AccidentMainView;
import quarador.phone.com.bjjt_henan.widget.BaseLFView;
import quarador.phone.com.bjjt_henan.widget.DealDialog;

public class NewKckpView extends BaseLFView implements View.OnClickListener {

    /**
     * Set by checkData when bind info is still unknown, so the next setBindState call can replay
     * that kckp click once.
     */
    private boolean isClick = false;
    private LinearLayout trafficLayout, operationLayout, caseLayout;
    private RelativeLayout kckpLayout;
    private RollImageView rollImageView;

    /**
     * A value of -1 means bind info is unavailable. The field starts at 0, so until setBindState
     * is called the -1 branches are not taken.
     */
    private int bindState;
    private EntityBean entityBean;
    private LFView view;
    private Context mContext;
    private DealDialog dealDialog;
    private PullToRefreshScrollView scrollView;
    /**
     * Guards against overlapping pull-to-refresh requests. Only finishRefresh clears it.
     */
    private boolean isLoading = false;
    private View mView;
    private TextView dotTV;

    public NewKckpView(Context context) {
        super(context);
        mContext = context;
    }


    /**
     * If a kckp click is pending, checkData runs again with the new state. If the state is still
     * -1, checkData requests bind info again and sets isClick back to true.
     */
    public void setBindState(int state) {
        bindState = state;
        if (isClick) {
            isClick = false;
            checkData();
        }
    }

    public void setBindBean(EntityBean bindBean) {
        this.entityBean = bindBean;
    }

    public void setView(LFView pview) {
        view = pview;
    }

    @Override
    public FormParameter getFormParameter() {
        return null;
    }

    @Override
    public void init() {
        if (mContext != null) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.view_newkckp, null);
            if (mView != null) {
                trafficLayout = (LinearLayout) mView.findViewById(R.id.newkckp_layout_traffic);
                operationLayout = (LinearLayout) mView.findViewById(R.id.newkckp_layout_operation);
                kckpLayout = (RelativeLayout) mView.findViewById(R.id.newkckp_layout_kckp);
                caseLayout = (LinearLayout) mView.findViewById(R.id.newkckp_layout_histroycase);
                scrollView = (PullToRefreshScrollView) mView.findViewById(R.id.pull_refresh_scrollview);
                dotTV = (TextView) mView.findViewById(R.id.newkckp_tv_flash);
                // The helpers below dereference the views looked up just above, so they must run
                // after these lookups.
                initRefreshView();
                initRollView();
                setViewSize();
                showFlash();
                setListen(true);
                initHelpView(mView, null);
            }
        }
    }

    private void initRollView() {
        LinearLayout imgLayout = (LinearLayout) mView.findViewById(R.id.newkckp_layout_imgs);
        setImgSize(imgLayout);
        // The banner is created and loaded only once. Later calls reuse the same instance and just
        // reattach its view.
        if (rollImageView == null) {
            rollImageView = new RollImageView(mContext);
            rollImageView.setNewsType("2");
            rollImageView.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A banner tap leads to the same car check whichever image is shown.
                    checkCarInfo();
                }
            });
            rollImageView.init();
            rollImageView.refresh();
        }
        // Clears the container before adding, so the reused banner view is not added twice.
        imgLayout.removeAllViews();
        imgLayout.addView(rollImageView.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void checkCarInfo() {
        // With unknown bind info no form opens: the user gets a toast and bind info is requested
        // again.
        if (bindState == -1) {
            UiUtil.showToast(mContext, "数据加载有误,请稍后重试！");
            LSMsgCall(99, "bindinfo");
        } else {
            EntityBean[] beans = null;
            if (entityBean != null) {
                beans = entityBean.getBeans("car");
            }
            // With at least one bound car, the car picker opens in type 0. With no car array, or
            // an empty one, the user is prompted to bind a car.
            if (beans != null && beans.length >= 1) {
                SelectCarView view = new SelectCarView(mContext, beans);
                view.setType(0);
                FrameworkManager.getInstance().showNewForm(mContext, view);
            } else {
                // The dialog is built lazily on the first use and reused on later taps. Its
                // buttons keep referring to this same instance.
                if (dealDialog == null) {
                    dealDialog = new DealDialog(mContext);
                    dealDialog.setInfo(R.string.bind_car);
                    dealDialog.setCancel("取消", new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dealDialog.dismiss();
                        }
                    });
                    dealDialog.setConfirm("绑定车辆", new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dealDialog.dismiss();
                            BindCarView bindcarview = new BindCarView(mContext, null);
                            FrameworkManager.getInstance().showNewForm(mContext, bindcarview);

                        }
                    });
                }
                dealDialog.show();
            }
        }
    }

    // 设置轮播图大小
    private void setImgSize(LinearLayout layout) {
        // The context must be an Activity, or the cast throws. Example: a screen 1080 px wide
        // gives a banner of 1080 × 432, because round(1080 × 2/5) = 432.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        float level = (float) 2 / 5;
        int imgHeight = Math.round(screenWidth * level);
        LinearLayout.LayoutParams imgP = (LinearLayout.LayoutParams) layout.getLayoutParams();
        imgP.width = screenWidth;
        imgP.height = imgHeight;
        layout.setLayoutParams(imgP);
    }

    // 显示闪烁
    private void showFlash() {
        if (mView != null) {
            // Together the two animations shrink the dot to 80% and fade it to 70% over 800 ms.
            // They then reverse without end, so one full pulse takes 1600 ms.
            Animation scale = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, // 以控件自身中心点为缩放中心
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scale.setDuration(800);// 设置动画点执行时间
            scale.setRepeatMode(Animation.REVERSE);// 效果反转
            scale.setRepeatCount(Animation.INFINITE);// 重复次数无限
            AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.7f);
            alpha.setDuration(800);
            alpha.setRepeatMode(Animation.REVERSE);
            alpha.setRepeatCount(Animation.INFINITE);
            // Passing true makes both child animations share the set's interpolator.
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(scale);
            set.addAnimation(alpha);
            dotTV.startAnimation(set);// 给控件添加动画效果
        }
    }

    // 初始化刷新控件
    private void initRefreshView() {
        scrollView.getLoadingLayoutProxy().setPullLabel("加载列表数据...");
        scrollView.getLoadingLayoutProxy().setRefreshingLabel("正在载入...");
        scrollView.getLoadingLayoutProxy().setReleaseLabel("放开以刷新...");
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pulls made while a load is still in flight are ignored, and the spinner keeps
                // running until finishRefresh.
                if (!isLoading) {
                    isLoading = true;
                    if (rollImageView != null) {
                        rollImageView.refresh();
                    }
                    LSMsgCall(99, "bindinfo");
                }
            }

        });
        // Both the pull-to-refresh wrapper and the ScrollView inside it are registered.
        setScrollLisener(scrollView);
        setScrollLisener(scrollView.getRefreshableView());
    }

    /**
     * This lets the next pull start a load. The null check makes a call before init harmless.
     */
    public void finishRefresh() {
        isLoading = false;
        if (scrollView != null) {
            scrollView.onRefreshComplete();
        }
    }

    private void setViewSize() {
        // All four tiles get the same width and height, computed from the traffic image, so the
        // grid stays uniform.
        int[] size = CommontUtils.getViewSize(mContext, R.mipmap.traffic, 10);
        int width = size[0];
        int height = size[1];
        LinearLayout.LayoutParams trafficP = (LinearLayout.LayoutParams) trafficLayout.getLayoutParams();
        trafficP.width = width;
        trafficP.height = height;
        trafficLayout.setLayoutParams(trafficP);

        LinearLayout.LayoutParams operationP = (LinearLayout.LayoutParams) operationLayout.getLayoutParams();
        operationP.width = width;
        operationP.height = height;
        operationLayout.setLayoutParams(operationP);

        LinearLayout.LayoutParams kckpP = (LinearLayout.LayoutParams) kckpLayout.getLayoutParams();
        kckpP.width = width;
        kckpP.height = height;
        kckpLayout.setLayoutParams(kckpP);

        LinearLayout.LayoutParams caseP = (LinearLayout.LayoutParams) caseLayout.getLayoutParams();
        caseP.width = width;
        caseP.height = height;
        caseLayout.setLayoutParams(caseP);
    }

    /**
     * Passing false detaches this view as the listener, which is done on destroy.
     */
    private void setListen(boolean isSet) {
        if (trafficLayout != null) {
            trafficLayout.setOnClickListener(isSet ? this : null);
        }
        if (operationLayout != null) {
            operationLayout.setOnClickListener(isSet ? this : null);
        }

        if (kckpLayout != null) {
            kckpLayout.setOnClickListener(isSet ? this : null);
        }
        if (caseLayout != null) {
            caseLayout.setOnClickListener(isSet ? this : null);
        }
    }

    @Override
    public void onClick(View view) {
        LFView lfView = null;
        // There is no default branch. Any other id leaves lfView null, so nothing opens.
        switch (view.getId()) {
            case R.id.newkckp_layout_kckp:// 快处快赔
                StatService.onEvent(mContext, "kckp", "快处快赔");
                // Nothing opens here directly. The next form opens only after the server time
                // check succeeds.
                checkTime();
                break;
            case R.id.newkckp_layout_histroycase:// 历史案件
                StatService.onEvent(mContext, "histroy_case", "历史案件");
                // The history flag is set to true here, and checkData sets it back to false.
                PrefUtils.setBoolean(mContext, "history_case", true);
                AccidentMainView accidentView = new AccidentMainView(mContext);
                // The level returned for the new form is kept on the app object, which requires
                // the context to be a MainActivity.
                int level = FrameworkManager.getInstance().showNewForm(mContext, accidentView);
                ((MainActivity) mContext).getAppLike().setHistroyLevel(level);
                break;
            case R.id.newkckp_layout_operation:// 操作演示
                StatService.onEvent(mContext, "operation_demo", "操作演示");
                lfView = new ActionDemoView(mContext);
                break;
            case R.id.newkckp_layout_traffic:
                // Without location permission the method returns, so no event is logged and no
                // form opens.
                if (PermissionHelper.checkLocPermissions(mContext)) {
                    StatService.onEvent(mContext, "traffic_service", "出行服务");
                    lfView = new TravelServiceView(mContext);
                } else {
                    return;
                }
                break;
        }
        if (lfView != null) {
            FrameworkManager.getInstance().showNewForm(mContext, lfView);
        }
    }


    private void checkData() {
        // Bind info is requested and the click is remembered, so setBindState can finish this flow
        // once data arrives.
        if (bindState == -1) {
            LSMsgCall(99, "bindinfo");
            isClick = true;
            return;
        }

        PrefUtils.setBoolean(mContext, "history_case", false);
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked. If it is off, the user is sent to a screen to turn it
        // on. Otherwise the safety warning form opens.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {// 未开启gps
            OpenGpsView opengpsview = new OpenGpsView(
                    mContext);
            FrameworkManager.getInstance().showNewForm(mContext, opengpsview);
        } else {
            SafeWarningView safewarningview = new SafeWarningView(
                    mContext);
            FrameworkManager.getInstance().showNewForm(mContext, safewarningview);
        }
    }

    /**
     * @category 检查时间
     */
    private void checkTime() {
        // The progress dialog opened here is closed in both callbacks, so it never outlives the
        // request.
        DialogUtils.showDialog(mContext);
        String userflag = ((MainActivity) mContext).getAppData().getKckpName();
        String token = ((MainActivity) mContext).getAppData().getToken();
        ApiImpI.getInstance(mContext).checkTime(userflag, token, new ApiImpI.RequestCallBack() {

            @Override
            public void onError(String msg) {
                DialogUtils.closeDialog();
                // Empty error messages close the dialog without showing a toast.
                if (!TextUtils.isEmpty(msg)) {
                    UiUtil.showToast(mContext, msg);
                }
            }

            @Override
            public void onSuccess(Object obj) {
                DialogUtils.closeDialog();
                EntityBean bean = (EntityBean) obj;
                String restate = bean.getString("restate");
                // The flow continues only when restate is "1" and data.istrue is "1". For example,
                // restate "1" with istrue "0", or with no data bean, falls through and shows redes
                // as a toast.
                if (TextUtils.equals("1", restate)) {
                    EntityBean data = bean.getBean("data");
                    if (data != null) {
                        String istrue = data.getString("istrue");
                        if (TextUtils.equals("1", istrue)) {
                            checkData();
                            return;
                        }
                    }
                }
                String redes = bean.getString("redes");
                UiUtil.showToast(mContext, redes);
            }
        });
    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public void refresh() {
        // The pulse is restarted only when no animation is attached, so calling this repeatedly
        // does not stack animations.
        if (dotTV != null) {
            Animation animation = dotTV.getAnimation();
            if (animation == null) {
                showFlash();
            }
        }
    }

    @Override
    public void OnDestroy() {
        // Listeners are removed first. The banner is then destroyed and nulled, so a later
        // initRollView would build a new one. Clearing mView makes showFlash a no-op from then on.
        super.OnDestroy();
        setListen(false);
        if (rollImageView != null) {
            rollImageView.OnDestroy();
            rollImageView = null;
        }
        mView = null;
    }


}
