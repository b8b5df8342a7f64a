/*
 * Lets the user choose how to go on with an accident case, by the online entry or the
 * insurance-report entry, and both routes end in InsuranceReportView. Each route first needs the
 * underwriting data in cpBeans: reportInsurance starts getCplist when it is absent, and that
 * query's success calls reportInsurance again with the same flag, so the form opens only after a
 * successful lookup. The insurance route skips the cover question when the first liability bean
 * has dutytype "2". Otherwise SelectDialog asks for compulsory or commercial cover, saveCpsType
 * stores the answer, and on success the flow goes on as an already reported case. The car number
 * sent to the query depends on whether singlecar is "0".
 */
package quarador.phone.com.bjjt_henan.compensate;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILFMsgListener;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;
import quarador.phone.com.bjjt_henan.widget.BaseLFView;
import quarador.phone.com.bjjt_henan.widget.SelectDialog;

/**
 * 主要功能：判断事故分类  保险报案 网上报案 现场处理 二级入口
 */
public class IntentInsuranceReportView extends BaseLFView implements View.OnClickListener, ILFMsgListener {

    private Context context = null;
    private View view = null;
    private LinearLayout onlineLayout;
    private LinearLayout dealLayout;
    private LinearLayout hn_btn_back;
    private TextView tv_title;
    /**
     * Used as the flag by the online entry; stays 0 unless setTypes is called.
     */
    private int type = 0;//0:网上报案1:家报案2:历史报案
    /**
     * Only while true does message -10 return to the main view; OnDestroy resets it, so a reused
     * instance needs setFinish again.
     */
    private boolean isFinish = false;
    private EntityBean[] CreateAgreementbean;//责任认定数据（修改）
    private String appCaseno;//案件号
    private BaseApplication application;//存放用户信息
    /**
     * Cached after the first successful query, so later taps open the form at once without a new
     * request.
     */
    private EntityBean cpBeans;//承保信息
    private Dialog cpsDialog;
    private SelectDialog selectDialog;
    /**
     * Only "0" counts as single-party; null or any other value takes the two-car path, both in the
     * car-number lookup and in the choice of InsuranceReportView constructor.
     */
    private String singlecar;//是否是单车

    public IntentInsuranceReportView(Context context, EntityBean[] CreateAgreementbeans, String appCaseno) {
        super(context);
        this.context = context;
        this.CreateAgreementbean = CreateAgreementbeans;
        this.appCaseno = appCaseno;
    }

    public IntentInsuranceReportView(Context context, EntityBean[] CreateAgreementbeans, String appCaseno, String singlecar) {
        super(context);
        this.context = context;
        this.CreateAgreementbean = CreateAgreementbeans;
        this.appCaseno = appCaseno;
        this.singlecar = singlecar;
    }

    public void setTypes(int type) {
        this.type = type;
    }

    public void setFinish(boolean isFinish) {
        this.isFinish = isFinish;
    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter fp = new FormParameter();
        fp.setShowtitle(false);
        return fp;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void init() {
        initView();
        regEvent(true);
        addILFMsgListener(this);
        initHelpView(view, appCaseno);
    }

    private void initView() {
        view = View.inflate(context, R.layout.view_intentinsurancereport, null);
        hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("请选择您的情形");
        onlineLayout = (LinearLayout) view.findViewById(R.id.insurancereport_layout_online);
        dealLayout = (LinearLayout) view.findViewById(R.id.insurancereport_layout_deal);

        application = ((MainActivity) context).getAppData();
        showFlash();
    }

    private void showFlash() {
        TextView dot = (TextView) view.findViewById(R.id.tv_flash);
        // Scales the dot down to 80% around its own centre while it fades to 70% opacity; both
        // parts last 800 ms and reverse without end, giving a steady pulse.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(800);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);//动画的重复次数
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.7f);//第一个参数为不透明的开始，第二个参数为不透明的结束
        alphaAnimation.setDuration(800);//动画的执行时间
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);//动画的重复次数
        // Passing true makes both animations share the set's interpolator, which keeps the scale
        // and the fade in step.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(animation);
        animationSet.addAnimation(alphaAnimation);
        dot.startAnimation(animationSet);//开始动画
    }

    /**
     * With false, the three click targets are detached; the null checks cover a view whose layout
     * was never inflated.
     */
    private void regEvent(boolean reg) {
        if(onlineLayout!=null)
        onlineLayout.setOnClickListener(reg ? this : null);
        if (dealLayout!=null)
        dealLayout.setOnClickListener(reg ? this : null);
        if (hn_btn_back!=null)
        hn_btn_back.setOnClickListener(reg ? this : null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hn_btn_back:
                OnDestroy();
                closeForm();
                break;
            case R.id.insurancereport_layout_online://进入网上报案界面流程
                reportInsurance(type);
                break;
            case R.id.insurancereport_layout_deal://进入保险报案界面流程
                // With no liability beans the tap does nothing.
                if (CreateAgreementbean != null && CreateAgreementbean.length > 0) {
                    if (TextUtils.equals(CreateAgreementbean[0].getString("dutytype"), "2")) {
                        reportInsurance(1/*历史已报案报案标识*/);
                    } else {
                        showSelectDialog();
                    }
                }
                break;
        }
    }

    private void showSelectDialog() {
        // The dialog and its listener are built once and reused on later taps; OnDestroy clears
        // the field, so a rebuilt view makes a new one.
        if (selectDialog == null) {
            selectDialog = new SelectDialog(context, getData());
            selectDialog.setTitle("请选择保险类型");
            selectDialog.setOnSelectListener(new SelectDialog.onSelectListener() {
                @Override
                public void onSelect(int position) {
                    // A negative position means nothing was picked, so the dialog stays open and
                    // shows a hint.
                    if (position < 0) {
                        UiUtil.showToast(context, "请先选择保险类型");
                    } else {
                        selectDialog.dismiss();
                        // The cover code is the list index plus one, so index 0, 交强险, is sent as
                        // "1" and index 1, 商业险, as "2".
                        saveCpsType(String.valueOf(position + 1));
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }
        selectDialog.show();
    }

    private List<String> getData() {
        List<String> list = new ArrayList<>();
        list.add("交强险");
        list.add("商业险");
        return list;
    }

    /**
     * 保存单车承保类型
     */
    private void saveCpsType(String type) {
        String userflag = ((MainActivity) context).getAppData().getKckpName();
        String token = ((MainActivity) context).getAppData().getToken();
        DialogUtils.showDialog(context);
        ApiImpI.getInstance(context).saveCpstype(appCaseno, userflag, token,
                type, new ApiImpI.RequestCallBack() {
                    @Override
                    public void onError(String error) {
                        // A failed save closes the loading dialog and shows the error text, if any.
                        DialogUtils.closeDialog();
                        if (!TextUtils.isEmpty(error)) UiUtil.showToast(context, error);
                    }

                    @Override
                    public void onSuccess(Object object) {
                        DialogUtils.closeDialog();
                        EntityBean bean = (EntityBean) object;
                        // A restate of "1" means the save worked, and the flow goes on with flag
                        // 1; any other state shows redes as returned.
                        if (TextUtils.equals(bean.getString("restate"), "1")) {
                            reportInsurance(1/*历史已报案报案标识*/);
                        } else {
                            String redes = bean.getString("redes");
                            UiUtil.showToast(context, redes);
                        }
                    }
                });
    }

    /**
     * 跳转到报案信息核对页面
     * flag:0.网上报案
     * flag:1已报案
     */
    private void reportInsurance(int flag) {
        // The first call only starts the query; the form opens on the second call, which comes
        // from getCplist's success once cpBeans is set.
        if (cpBeans == null) {
            getCplist(flag);
        } else {
            InsuranceReportView insurancereportview;
            // The four-argument constructor with "0" marks the single-party case for the next
            // form.
            if (TextUtils.equals("0", singlecar)) {//单方事故（不要点下一步）
                insurancereportview = new InsuranceReportView(context, CreateAgreementbean, appCaseno, "0");
            } else {
                insurancereportview = new InsuranceReportView(context, CreateAgreementbean, appCaseno);
            }
            insurancereportview.setCpBeans(cpBeans);
            insurancereportview.setFlag(flag);
            FrameworkManager.getInstance().showNewForm(context, insurancereportview);
        }
    }

    /**
     * 根据是否单方获取车牌号
     */
    private String getCaseCarno() {
        String casecarno = null;
        // Single-party uses the first bean's car number. For two cars the last bean with party "1"
        // wins, and if none matches the result is null and is still sent to the query.
        if (TextUtils.equals("0", singlecar)) {
            //单方直接取值用于查询承保
            casecarno = CreateAgreementbean[0].getString("casecarno");
        } else {
            //两车取我方用于查询承保
            for (int i = 0; i < CreateAgreementbean.length; i++) {
                if (TextUtils.equals(CreateAgreementbean[i].getString("party"), "1")) {
                    casecarno = CreateAgreementbean[i].getString("casecarno");
                }
            }
        }
        return casecarno;
    }

    /**
     * 获取承保数据
     * flag:0.网上报案
     * flag:1已报案
     */
    private void getCplist(final int flag) {
        String userflag = application.getKckpName();
        String token = application.getToken();
        // The progress dialog is created once and shown again on later queries, so repeated taps
        // reuse one instance.
        if (cpsDialog == null) {
            cpsDialog = UiUtil.showProcessDialog(context, "查询承保信息中");
        } else {
            cpsDialog.show();
        }
        ApiImpI.getInstance(context).searchCplist(userflag, token, getCaseCarno(), appCaseno, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String error) {
                if (cpsDialog != null && cpsDialog.isShowing()) {
                    cpsDialog.dismiss();
                }
                if (!TextUtils.isEmpty(error)) UiUtil.showToast(context, error);
            }

            @Override
            public void onSuccess(Object object) {
                if (cpsDialog != null && cpsDialog.isShowing()) {
                    cpsDialog.dismiss();
                }
                EntityBean bean = (EntityBean) object;
                // Only restate "1" with a non-null data bean counts as success. Every other
                // outcome falls through and shows redes when it is not empty, and cpBeans may stay
                // null, so the next tap queries again.
                if (TextUtils.equals(bean.getString("restate"), "1")) {
                    cpBeans = bean.getBean("data");
                    if (cpBeans != null) {
                        reportInsurance(flag);
                        return;
                    }
                }
                String redes = bean.getString("redes");
                if (!TextUtils.isEmpty(redes)) UiUtil.showToast(context, redes);
            }
        });
    }

    @Override
    public Object onLFMsg(int msgType, Object... values) {
        switch (msgType) {
            // 政务云----保险报案已经单方而且完成保险报案(追问框是否要赔偿点击确认回到首页出险登记）
            case -10:
                if (isFinish) ((MainActivity) context).backToMainView();
                break;
        }
        return null;
    }

    @Override
    public void OnDestroy() {
        // Both dialogs are dismissed and cleared along with the listeners, so a later init starts
        // with fresh dialogs and no pending click or message reaches this form.
        super.OnDestroy();
        regEvent(false);
        isFinish = false;
        removeILFMsgListener(this);
        CreateAgreementbean = null;
        view = null;
        if (selectDialog != null) {
            selectDialog.dismiss();
            selectDialog = null;
        }
        if (cpsDialog != null) {
            cpsDialog.dismiss();
            cpsDialog = null;
        }
    }

}
