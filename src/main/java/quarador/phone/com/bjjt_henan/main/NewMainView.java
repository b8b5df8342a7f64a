/*
 * Builds the home screen: it inflates a layout with a body area and a radio-group tab bar, and
 * swaps one of three lazily created child views into the body as tabs change. After a first-run
 * guide popup, or at once on later launches, it fetches the user's binding data, pushes it into
 * whichever child view is showing, caches it in preferences and broadcasts it. When the fetch came
 * from startup, it then chains a sign check, a pending-report check and expiry reminders, each
 * started from the previous request's callback. The bindState, bindBean, signDay and isSign fields
 * carry results between these asynchronous steps, and the class also starts the location upload
 * service, handles a double-press exit and tears everything down in OnDestroy.
 */
package quarador.phone.com.bjjt_henan.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILFMsgListener;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.PrefUtils;
import com.quarador.bjjt.util.UiUtil;

import java.util.Date;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;
import quarador.phone.com.bjjt_henan.Utils.PermissionHelper;
import quarador.phone.com.bjjt_henan.bindinginformation.PersonalInfoView;
import quarador.phone.com.bjjt_henan.compensate.InsuranceReportView;
import quarador.phone.com.bjjt_henan.compensate.NewLossLoadPicView;
import quarador.phone.com.bjjt_henan.service.LocationService;
import quarador.phone.com.bjjt_henan.widget.PromptDialog;
import quarador.phone.com.bjjt_henan.widget.SignDialog;

/**
 * 首页界面
 */
public class NewMainView extends LFView implements RadioGroup.OnCheckedChangeListener, ILSMsgListener, ILFMsgListener {

    /**
     * Several methods cast this to Activity or MainActivity, so it must be the main activity.
     */
    private Context mContext;

    /**
     * Null until init runs and again after OnDestroy; getView returns it as is.
     */
    private View mView;

    /**
     * Holds exactly one tab view at a time, placed there by switchView.
     */
    private LinearLayout bodyLayout;

    /**
     * Its change listener is attached and detached by setListen.
     */
    private RadioGroup radioGroup;

    // 快车快赔首页、我的信息界面
    private NewKckpView kckpView;

    /**
     * Created the first time tab 2 is chosen and reused until OnDestroy.
     */
    private PersonalInfoView myView;

    // 车辆日常管理界面
    private CarDailyView carDailyView;

    /**
     * The child whose view currently fills bodyLayout; refreshView checks its runtime type to
     * decide which data to push.
     */
    private LFView curShowView;

    /**
     * Set by the first exit request and cleared by mHandler two seconds later; a second request
     * while it is true finishes the activity.
     */
    protected boolean isExit = false;

    /**
     * Shared by both guide popups and set to null when dismissed, so OnDestroy only dismisses a
     * popup that is still showing.
     */
    private PopupWindow popupWindow;

    private PromptDialog dialog;

    // 绑定状态
    private int bindState = -1;

    // 车辆绑定信息
    private EntityBean bindBean;

    /**
     * Copied from the "redes" field of each successful binding response.
     */
    private String redes;

    /**
     * Sign day from the last successful sign check, handed to SignDialog.
     */
    private String signDay;

    /**
     * Sign flag from the sign check; only the exact value "0" makes showSignDialog open a dialog,
     * while null or any other value shows nothing.
     */
    private String isSign;

    /**
     * When true, a successful binding fetch closes its loading dialog itself and skips the sign
     * and report chain; OnDestroy resets it to false.
     */
    private boolean isBack = false;


    /**
     * Only stores the context; no views exist until init is called.
     */
    public NewMainView(Context context) {
        super(context);
        this.mContext = context;
    }

    public void setBack(boolean back) {
        isBack = back;
    }

    @Override
    public View getView() {
        return mView;
    }

    /**
     * Asks the framework to show this form without its title bar.
     */
    @Override
    public FormParameter getFormParameter() {
        FormParameter fp = new FormParameter();
        fp.setShowtitle(false);
        return fp;
    }

    /**
     * Selects tab 1 before setMark so that kckpView exists and is curShowView when the first
     * binding response arrives. Listeners are registered before any fetch so broadcasts reach this
     * view. Location upload starts here only if permission is already held; otherwise it starts
     * later, when message 233 arrives with "PERMISSION_GRANTED".
     */
    @Override
    public void init() {
        if (mContext != null) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.view_newmain, null);
            if (mView != null) {
                bodyLayout = (LinearLayout) mView.findViewById(R.id.newmain_layout);
                radioGroup = (RadioGroup) mView.findViewById(R.id.newmain_rgroup);
                setRBtnSize();
                setListen(true);
                // 默认显示快车快赔
                switchView(1);
                // 显示向导图
                setMark();


                if (PermissionHelper.checkLocPermissions(mContext)) {
                    // 上传经纬度
                    startService();
                }

            }
        }
    }

    /**
     * Gives the kckp and personal tab icons the intrinsic size of the car-daily drawable so the
     * icons above the tab labels line up. For example, if that drawable is 48×48 px, both icons
     * are drawn at 48×48 whatever their own size.
     */
    private void setRBtnSize() {

        Drawable kDrawable = ContextCompat.getDrawable(mContext , R.drawable.mainview_cardaily_bg);

        int width = kDrawable.getIntrinsicWidth();

        int height = kDrawable.getIntrinsicHeight();

        RadioButton cdRBtn = (RadioButton) mView.findViewById(R.id.newmain_rbtn_kckp);

        Drawable cdDrawable = ContextCompat.getDrawable(mContext, R.drawable.mainview_kckpbtn_bg);
        // setCompoundDrawables draws nothing sensible without explicit bounds, unlike the
        // intrinsic-bounds variant.
        cdDrawable.setBounds(0 , 0 , width , height);
        cdRBtn.setCompoundDrawables(null , cdDrawable , null , null);

        RadioButton myRBtn = (RadioButton) mView.findViewById(R.id.newmain_rbtn_my);

        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.mainview_personalbtn_bg);
        drawable.setBounds(0, 0, width, height);
        myRBtn.setCompoundDrawables(null, drawable, null, null);

    }

    /**
     * Left empty; switchView refreshes the child views it shows.
     */
    @Override
    public void refresh() {

    }

    @Override
    public void refreshByTime() {

    }

    /**
     * On first launch, with no "isFirst" flag, the guide is shown and the binding fetch waits
     * until the user taps through it. On later launches the fetch runs at once with the loading
     * dialog and the follow-up checks.
     */
    private void setMark() {

        boolean flag = PrefUtils.getBoolean(mContext, "isFirst", false);

        if (flag) {

            getBindData(true);

        } else {
            // The 50 ms delay lets init return and the activity window attach before the popup is
            // anchored to its decor view.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuidePop();
                    // The flag is recorded as soon as the guide appears, so closing the app
                    // mid-guide does not bring it back.
                    PrefUtils.setBoolean(mContext, "isFirst", true);
                }
            }, 50);
        }

    }

    /**
     * Shows a full-screen focusable popup on the decor view with the first guide image. Tapping it
     * swaps in the second image, and tapping that dismisses the popup and starts the binding
     * fetch, so the startup chain is held back until both images are tapped.
     */
    private void showGuidePop() {
        final LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);

        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new PaintDrawable());// 仅仅只用来拦截所有事件
        popupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
        // This cast requires the context to be an Activity.
        Window window = ((Activity) mContext).getWindow();
        View parent = window.getDecorView();
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

        final ImageView fView = new ImageView(mContext);
        fView.setScaleType(ImageView.ScaleType.FIT_XY);
        Bitmap bitmap = CommontUtils.readBitmap(mContext, R.mipmap.popwindow_bg_1);
        fView.setImageBitmap(bitmap);
        fView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ImageView sView = new ImageView(mContext);
                sView.setScaleType(ImageView.ScaleType.FIT_XY);
                Bitmap bitmap = CommontUtils.readBitmap(mContext, R.mipmap.popwindow_bg_2);
                sView.setImageBitmap(bitmap);
                sView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                            popupWindow = null;
                        }

                        getBindData(true);
                    }
                });
                // The first image is removed so the second fills the layout alone.
                layout.removeAllViews();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layout.addView(sView, params);
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(fView, params);
        // Content is added after showAtLocation, so the popup is updated to reflect it.
        popupWindow.update();
    }

    /**
     * true registers this view for tab changes and both framework message channels; false detaches
     * all three. The null check covers calls after OnDestroy has cleared radioGroup.
     */
    private void setListen(boolean flag) {

        if (radioGroup != null) {

            radioGroup.setOnCheckedChangeListener(flag ? this : null);

        }

        if (flag) {
            addILSMsgListener(this);
            addILFMsgListener(this);
        } else {
            removeILSMsgListener(this);
            removeILFMsgListener(this);
        }

    }

    /**
     * pos 1 is kckp, 2 personal and 3 car daily; each view is built on first use and reused
     * afterwards. The kckp view is refreshed on every switch, while the other two refresh only
     * when first created. Any other value keeps the previous curShowView. After the swap,
     * refreshView pushes the cached binding data.
     */
    private void switchView(int pos) {

        if (bodyLayout != null) {

            if (pos == 1) {
                if (kckpView == null) {
                    kckpView = new NewKckpView(mContext);
                    kckpView.init();
                }
                kckpView.refresh();
                curShowView = kckpView;
            } else if (pos == 2) {
                if (myView == null) {
                    myView = new PersonalInfoView(mContext, null);
                    myView.init();
                    myView.refresh();
                }
                curShowView = myView;
            } else if (pos == 3) {
                if (carDailyView == null) {
                    carDailyView = new CarDailyView(mContext);
                    carDailyView.init();
                    carDailyView.refresh();
                }
                curShowView = carDailyView;
            }

            // The previous view is detached but its object is kept for reuse.
            bodyLayout.removeAllViews();

            bodyLayout.addView(curShowView.getView(), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // A tab shown after a fetch still receives data fetched earlier, because the cached
            // state is pushed here.
            refreshView();

        }
    }

    /**
     * The mapping is not sequential: the car-daily button selects position 3 and the personal
     * button position 2.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        switch (checkedId) {

            case R.id.newmain_rbtn_kckp:
                switchView(1);
                break;

            case R.id.newmain_rbtn_cardaily:
                switchView(3);
                break;

            case R.id.newmain_rbtn_my:
                switchView(2);
                break;

            default:
                break;
        }

    }

    /**
     * 刷新bodyLayout
     */
    private void refreshView() {

        // Only the visible view is updated; hidden tabs get the data when switched in. Before the
        // first successful fetch, bindState is -1 and bindBean is null, and those are what the
        // children receive.
        if (curShowView != null) {

            if (curShowView instanceof NewKckpView) {

                ((NewKckpView) curShowView).setView(this);

                ((NewKckpView) curShowView).setBindState(bindState);

                ((NewKckpView) curShowView).setBindBean(bindBean);

            } else if (curShowView instanceof PersonalInfoView) {

                ((PersonalInfoView)curShowView).setBindBean(bindBean);

            } else if (curShowView instanceof CarDailyView) {

                ((CarDailyView) curShowView).setBindState(bindState);
                ((CarDailyView) curShowView).setEntityBean(bindBean);

            }
        }

    }

    /**
     * 获取绑定信息
     */
    private void getBindData(final boolean isToast) {
        // The user id comes from the login info's "userinfo" bean. When isToast is true (the
        // startup path), the loading dialog is shown and, on success without isBack, the chain
        // continues into checkSign. When false (message 99), the fetch is silent and stops after
        // caching. Exceptions while building the request, such as missing login info, are printed
        // and swallowed, so no callback runs.
        try {
            BaseApplication application = ((MainActivity) mContext).getAppData();
            String userId = application.getLoginInfo().getBean("userinfo").getString("id");

            String token = application.getToken();

            if(isToast){
                DialogUtils.showDialog(mContext);
            }
            ApiImpI.getInstance(mContext.getApplicationContext()).bindState(userId, token, new ApiImpI.RequestCallBack() {
                @Override
                public void onError(String error) {
                    // The kckp view's refresh state is ended on failure too; an empty error
                    // message shows no toast.
                    DialogUtils.closeDialog();
                    if(kckpView!=null)
                        kckpView.finishRefresh();

                    if (!TextUtils.isEmpty(error)) {
                        UiUtil.showToast(mContext, error);
                    }
                }

                @Override
                public void onSuccess(Object result) {

                    // Otherwise the loading dialog stays open while checkSign and insReport run,
                    // and insReport's callbacks close it.
                    if (isBack) {
                        DialogUtils.closeDialog();
                    }

                    if(kckpView!=null)
                        kckpView.finishRefresh();

                    EntityBean bean = (EntityBean) result;
                    if (bean != null) {
                        // A null result leaves the earlier state untouched. Any result sets 0, and
                        // the state becomes 1 only when "restate" is exactly "1"; for example, "0"
                        // or a missing value leaves 0.
                        bindState = 0;

                        bindBean = bean.getBean("data");

                        String restate = bean.getString("restate");

                        redes = bean.getString("redes");

                        if ("1".equals(restate)) {
                            bindState = 1;
                        }
                        refreshView();

                        // The whole response is kept in memory and under the "carinfo" preference,
                        // then announced with message 102 and the key "carinfo" so other listeners
                        // can reload it.
                        String carInfo = JSONSerializer.getInstance().Serialize(bean);
                        CommontUtils.setBindData(carInfo);
                        PrefUtils.setString(mContext, "carinfo", carInfo);
                        LSMsgCall(102 , "carinfo");

                        // Only startup fetches not marked isBack run the sign, report and reminder
                        // chain.
                        if (isToast && !isBack) {
                            checkSign();
                        }

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike getBindData, this uses the kckp name as the user id. An error or a "restate" other
     * than "1" leaves signDay and isSign as they were, but both callbacks continue to insReport,
     * so the chain never stops here.
     */
    private void checkSign() {
        BaseApplication application = ((MainActivity) mContext).getAppData();

        String userId = application.getKckpName();

        String token = application.getToken();

        ApiImpI.getInstance(mContext.getApplicationContext()).checkSign(userId, token, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String error) {
                insReport();
            }

            @Override
            public void onSuccess(Object result) {
                EntityBean bean = (EntityBean) result;

                if (bean != null) {

                    String restate = bean.getString("restate");

                    if (TextUtils.equals("1" , restate)) {

                        EntityBean dataBean = bean.getBean("data");

                        if (dataBean != null) {
                            signDay = dataBean.getString("signday");
                            isSign = dataBean.getString("issign");
                        }
                    }
                }
                insReport();
            }
        });
    }

    /**
     * Looks up a pending report by the user's mobile phone and shows the case dialog when
     * "restate" is "1" and data is present. Both callbacks close the loading dialog and then run
     * checkInspect and showSignDialog, so reminders and the sign dialog follow this request
     * whether it succeeds or fails.
     */
    private void insReport() {

        BaseApplication application = ((MainActivity)mContext).getAppData();

        String phone = application.getLoginInfo().getBean("userinfo").getString("mobilephone");

        String userId = application.getKckpName();

        String token = application.getToken();

        ApiImpI.getInstance(mContext.getApplicationContext()).insReport(phone, userId, token, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String error) {
                DialogUtils.closeDialog();
                checkInspect();
                showSignDialog();
            }

            @Override
            public void onSuccess(Object result) {
                DialogUtils.closeDialog();
                EntityBean bean = (EntityBean) result;

                if (bean != null) {

                    String restate = bean.getString("restate");

                    if (TextUtils.equals("1" , restate)) {

                        EntityBean dataBean = bean.getBean("data");

                        if (dataBean != null) {
                            showInsDialog(dataBean);
                        }

                    }
                }
                checkInspect();
                showSignDialog();
                }
            });
        }

        /**
         * Relies on isSign set by checkSign earlier in the same chain.
         */
        private void showSignDialog() {

            if (TextUtils.equals(isSign , "0")) {
                new SignDialog(mContext , signDay).show();
            }

        }

        /**
         * Confirm opens a form for the case in "appcaseno": InsuranceReportView when "reporttype"
         * is "0", NewLossLoadPicView when it is "1". It then clears the "history_case" flag. The
         * close icon shows the third guide popup, but only the first time ("insFirst").
         */
        private void showInsDialog(final EntityBean dataBean) {

            final Dialog insDialog = new Dialog(mContext, R.style.AlertDialogStyle);
            View mView = View.inflate(mContext, R.layout.dialog_kckp, null);

            TextView insTV = (TextView) mView.findViewById(R.id.dialog_tv_ins);

            String text = mContext.getResources().getString(R.string.kckp_info);
            // The text "15" and the light-yellow colour are handed to changeStrColor to style the
            // info text.
            insTV.setText(CommontUtils.changeStrColor(
                    text,
                    "15",
                    mContext.getResources().getColor(R.color.lightyellow)
            ));

            mView.findViewById(R.id.dialog_btn_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String appno = dataBean.getString("appcaseno");
                    String caseType = dataBean.getString("reporttype");

                    EntityBean[] caseBeans = dataBean.getBeans("casecarlist");

                    // With no "casecarlist" nothing opens and "history_case" is untouched, but the
                    // dialog is still dismissed.
                    if (caseBeans != null) {
                        String isSingle = null;
                        // Example: one car in the list gives "0"; two or more leave isSingle null.
                        if (caseBeans.length == 1) {
                            isSingle = "0";
                        }

                        // A "reporttype" other than "0" or "1" opens no form but still clears the
                        // flag below.
                        if (TextUtils.equals(caseType , "0")) {
                            InsuranceReportView view = new InsuranceReportView(mContext, caseBeans, appno , isSingle);
                            view.setFlag(0);
                            FrameworkManager.getInstance().showNewForm(mContext, view);
                        } else if (TextUtils.equals(caseType , "1")) {

                            NewLossLoadPicView lView = new NewLossLoadPicView(mContext, appno ,0);
                            lView.setCaseType(isSingle);

                            FrameworkManager.getInstance().showNewForm(mContext, lView);
                        }

                        // 设置历史未完成案件前往定损的标识为false
                        PrefUtils.setBoolean(mContext, "history_case", false);

                    }

                    insDialog.dismiss();

                }
            });

            mView.findViewById(R.id.dialog_iv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    boolean flag = PrefUtils.getBoolean(mContext , "insFirst" , false);

                    if (!flag) {
                        showInsGuidePop();
                        PrefUtils.setBoolean(mContext, "insFirst", true);
                    }

                    insDialog.dismiss();

                }
            });

            insDialog.setContentView(mView);
            // Together these leave the two buttons as the only way to close the dialog.
            insDialog.setCanceledOnTouchOutside(false);
            insDialog.setCancelable(false);
            insDialog.show();

        }

        /**
         * Reuses the popupWindow field; a single tap on the image dismisses it and clears the
         * field.
         */
        private void showInsGuidePop() {
        LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);

            popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setBackgroundDrawable(new PaintDrawable());// 仅仅只用来拦截所有事件
            popupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
            Window window = ((Activity) mContext).getWindow();
            View parent = window.getDecorView();
            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

            final ImageView fView = new ImageView(mContext);
            fView.setScaleType(ImageView.ScaleType.FIT_XY);
            Bitmap bitmap = CommontUtils.readBitmap(mContext, R.mipmap.popwindow_bg_3);
            fView.setImageBitmap(bitmap);
            fView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }

                }
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.addView(fView, params);
            popupWindow.update();


    }

    /**
     * 检查到期提醒
     */
    private void checkInspect() {

        // Shows up to three reminders: one for the "card" key, one listing plates whose own key is
        // in range, and one for keys of plate plus "ins". It needs bindBean from a successful
        // fetch. Exceptions, for instance from malformed stored alarm data, are printed and
        // skipped.
        try {
            if (bindBean != null) {

                // 是否需要显示到期弹框
                if (checkAlarm("card")) {

                    String title = CommontUtils.getNotifyStr(0);

                    String info = CommontUtils.getNotifyInfo(0);

                    showInspectDialog(title, info, null);
                }

                // Plates come from the "car" entries of the cached binding data.
                EntityBean[] carBeans = bindBean.getBeans("car");

                if (carBeans != null) {
                    StringBuffer carnoStrBuf = new StringBuffer();
                    StringBuffer insStrBuf = new StringBuffer();

                    for (int i = 0; i < carBeans.length; i++) {

                        String carno = carBeans[i].getString("carno");

                        if (checkAlarm(carno)) {
                            // Plates are joined with "、", and the trailing separator is trimmed
                            // below; for example, in-range plates A1 and B2 give "A1、B2、", which
                            // becomes "A1、B2".
                            carnoStrBuf.append(carno).append("、");
                        }

                        if (checkAlarm(carno + "ins")) {
                            insStrBuf.append(carno).append("、");
                        }

                    }

                    String carnoStr = carnoStrBuf.toString();

                    if (!TextUtils.isEmpty(carnoStr)) {

                        if (carnoStr.endsWith("、")) {
                            carnoStr = carnoStr.substring(0, carnoStr.length() - 1);
                        }

                        String title = CommontUtils.getNotifyStr(1);

                        String info = CommontUtils.getNotifyInfo(1);

                        showInspectDialog(title, "您的爱车：" + carnoStr, info);

                    }

                    String insStr = insStrBuf.toString();

                    if (!TextUtils.isEmpty(insStr)) {

                        if (insStr.endsWith("、")) {
                            insStr = insStr.substring(0, insStr.length() - 1);
                        }

                        String title = CommontUtils.getNotifyStr(2);

                        String info = CommontUtils.getNotifyInfo(2);

                        showInspectDialog(title, "您的爱车：" + insStr, info);

                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断该key是否需要显示弹框
     */
    private boolean checkAlarm(String key) {

        // Reads a JSON object stored in preferences under the kckp name, in which each key maps to
        // start and end times in milliseconds. It returns true only when the current time is
        // within both bounds, inclusive. For example, with start 1000 and end 5000, a time of 5000
        // gives true and 5001 gives false. If nothing is stored or the key is absent, it returns
        // false.
        BaseApplication application = ((MainActivity) mContext).getAppData();

        String uid = application.getKckpName();

        String timeInfo = PrefUtils.getString(mContext, uid, null);

        if (!TextUtils.isEmpty(timeInfo)) {
            // The stored data is parsed again on every call; for n cars checkInspect makes 1 + 2n
            // calls.
            EntityBean alarmBean = (EntityBean) JSONSerializer.getInstance().DeSerialize(timeInfo, EntityBean.class);

            EntityBean dataBean = alarmBean.getBean(key);

            if (dataBean != null) {
                long start = dataBean.getLong("start");

                long end = dataBean.getLong("end");

                long curTime = new Date().getTime();

                if (curTime >= start && curTime <= end) {

                    return true;

                }

            }
        }

        return false;
    }

    /**
     * The second argument fills the car line and info the lower line, which is hidden when empty,
     * as with the card reminder's null.
     */
    private void showInspectDialog(String title, String carno, String info) {

        final Dialog dialog = new Dialog(mContext, R.style.AlertDialogStyle);
        View view = View.inflate(mContext, R.layout.dialog_inspect_notification, null);

        TextView titleTV = (TextView) view.findViewById(R.id.dialog_tv_title);
        titleTV.setText(title);

        TextView carnoTV = (TextView) view.findViewById(R.id.dialog_tv_carno);
        carnoTV.setText(carno);

        TextView infoTV = (TextView) view.findViewById(R.id.dialog_tv_info);

        if (TextUtils.isEmpty(info)) {
            infoTV.setVisibility(View.GONE);
        } else {
            infoTV.setText(info);
        }

        view.findViewById(R.id.dialog_btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        DisplayMetrics d = mContext.getResources().getDisplayMetrics(); // 获取屏幕尺寸

        // On a screen 1080 px wide this gives 918; the int cast drops any fraction.
        lp.width = (int) (d.widthPixels * 0.85); // 设置宽度为屏幕的0.85

        dialogWindow.setAttributes(lp);
        dialog.show();

    }

    /**
     * Type 99 triggers a silent binding refetch with no dialog and no follow-up checks. Type 233
     * starts the location service and returns false, but only when its first argument is
     * "PERMISSION_GRANTED". Every other case returns null.
     */
    @Override
    public Object onLSMsg(int msgType, Object... objects) {

        if (msgType == 99) {

            getBindData(false);

        } else if (msgType == 233) {
            if (objects != null && objects.length > 0) {
                Object str = objects[0];
                if ("PERMISSION_GRANTED".equals(str)) {
                    //执行相应的权限申请成功后的逻辑
                    //启动服务
                    startService();
                    return false;
                }
            }
        }
        return null;
    }

    /**
     * Only type -10 is handled, by running the exit logic and returning false; any other type
     * returns null.
     */
    @Override
    public Object onLFMsg(int msgType, Object... objects) {
        if (msgType == -10) {
            exit();
            return false;
        }
        return null;
    }

    /**
     * 开启上传经纬度
     */
    private void startService() {

        // The service receives the request path, the kckp name, the token and the server base URL
        // in one bundle under LocationService.LOCATION.
        BaseApplication application = ((MainActivity) mContext).getAppData();

        Intent intent = new Intent(mContext, LocationService.class);

        Bundle bundel = new Bundle();

        bundel.putString("method", "kckphnapprest/hnkckpgetlocation");
        bundel.putString("uid", application.getKckpName());
        bundel.putString("token", application.getToken());
        bundel.putString("baseurl", mContext.getResources().getString(R.string.kckpServerUrl));

        intent.putExtra(LocationService.LOCATION, bundel);

        mContext.startService(intent);

    }

    /**
     * Example: a press at 0 s shows the toast and arms the timer; a press at 1.5 s finishes
     * MainActivity, while a press at 2.5 s only shows the toast again.
     */
    private void exit() {

        if (!isExit) {
            isExit = true;

            Toast.makeText(mContext, "再按一次退出程序", Toast.LENGTH_SHORT).show();

            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            ((MainActivity) mContext).finish();
        }

    }

    /**
     * Any message it receives clears isExit; only exit sends one, delayed by 2000 ms.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };


    /**
     * Detaches listeners, destroys and drops the three child views, dismisses any guide popup and
     * clears view references, so this object should not be used again afterwards.
     */
    @Override
    public void OnDestroy() {
        super.OnDestroy();
        setListen(false);
        removeILFMsgListener(this);
        removeILSMsgListener(this);
        if (kckpView != null) {
            kckpView.OnDestroy();
            kckpView = null;
        }
        if (myView != null) {
            myView.OnDestroy();
            myView = null;
        }

        if (carDailyView != null) {
            carDailyView.OnDestroy();
            carDailyView = null;
        }

        isBack = false;

        if (bodyLayout != null) {
            bodyLayout.removeAllViews();
            bodyLayout = null;
        }

        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        radioGroup = null;

        mView = null;
        mHandler = null;
        curShowView = null;
    }
}
