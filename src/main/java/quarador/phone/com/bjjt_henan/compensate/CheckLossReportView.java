/*
 * Shows a loss-assessment report for one case and lets the parties accept or reject the assessed
 * amounts, each side confirming with an SMS code. The constructor takes the case number and the
 * party beans, and setUnqualifylist must store the single/two-party flag before init, because
 * initView reads it to pick the layout and split the beans into own and other party. Clicks go
 * through onClick: code requests call getCode, which starts a countdown on the tapped label, and
 * accept and reject each ask for confirmation, then post the displayed values through checkBank or
 * quitClaims. Those two share the processDialog field, and OnDestroy stops the countdowns,
 * dismisses dialogs and clears view so that late callbacks stop early.
 */
package quarador.phone.com.bjjt_henan.compensate;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerCar;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.CodeCountHelper;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;
import quarador.phone.com.bjjt_henan.Utils.UiUtils;
import quarador.phone.com.bjjt_henan.main.ServiceCenterView;
import quarador.phone.com.bjjt_henan.widget.BaseLFView;
import quarador.phone.com.bjjt_henan.widget.PromptDialog;

/**
 * Description : 定损报告确认-的详情对应的view
 *         <p>
 *         PackageName :  quarador.phone.com.bjjt_henan.compensate
 */
public class CheckLossReportView extends BaseLFView implements View.OnClickListener {
    private Context context = null;
    private View view = null;
    private TextView tv_checklossreport1;
    private TextView tv_checklossreport2;
    private Button bt_checklossreport1;
    private Button bt_checklossreport2;
    private Button bt_checklossreport3;
    private EditText et_checkloss1;
    private EditText et_checkloss2;
    private CodeCountHelper myHelper;//本方倒计时帮助类
    private CodeCountHelper otherHelper;//他方倒计时帮助类
    private TextView tv_checkloss1;
    private TextView tv_checkloss2;
    private TextView tv_checkloss3;
    private TextView tv_checkloss4;
    private TextView tv_checkloss5;
    private TextView tv_checkloss6;
    private TextView tv_checkloss7;
    private TextView tv_checkloss8;
    private TextView tv_checkloss9;
    private TextView tv_checkloss10;
    private LinearLayout hn_btn_back;
    private TextView tv_title;
    /**
     * Raw duty codes read from the own and other party beans; only dutytype2 decides the labels
     * and the info text.
     */
    private String dutytype1;
    private String dutytype2;
    private TextView infoTV;
    /**
     * Case number, sent as "appcaseno" in every request and passed on to the follow-up forms.
     */
    private String appCaseno;
    /**
     * Built once by showReportDialog and reused on later calls; OnDestroy dismisses it and drops
     * it.
     */
    private PromptDialog dialog;
    /**
     * Filled only in two-party mode, from the bean whose "party" is "0"; it stays null in single
     * mode.
     */
    private EntityBean otherBean = null;
    /**
     * Own party bean: checkBean[0] in single mode, otherwise the bean whose "party" is "1".
     */
    private EntityBean myBean = null;
    /**
     * Shared by checkBank and quitClaims; each call replaces it, and every callback path dismisses
     * it.
     */
    private Dialog processDialog;
    private LinearLayout ll_checklosshe;
    private TextView tv_checklosshe;
    /**
     * Party beans handed to the constructor; checkBank passes the same array on to
     * BankCardInfoView.
     */
    private EntityBean[] checkBean;
    /**
     * "0" selects the single-party layout and "1" turns on the other-party code check and payload;
     * any value other than "0" gets the two-party layout.
     */
    private String ifSingle;
    private BaseApplication mApplication;

    /**
     * The context must be a MainActivity, since it is cast to reach the application data;
     * otherwise the cast throws ClassCastException.
     */
    public CheckLossReportView(Context context,EntityBean[] beans,String appCaseno) {
        super(context);
        this.context=context;
        this.mApplication = ((MainActivity) context).getAppData();
        this.appCaseno=appCaseno;
        this.checkBean=beans;
    }

    /**
     * 刷新
     */
    @Override
    public void refresh() {

    }

    /**
     * Turns off the framework title bar, because the inflated layout carries its own title text
     * and back control.
     */
    @Override
    public FormParameter getFormParameter() {
        FormParameter fp = new FormParameter();
        fp.setShowtitle(false);
        return fp;
    }

    /**
     * Must be called before init, because initView branches on this value while it builds the
     * screen.
     */
    public void setUnqualifylist(String ifSingle){
        this.ifSingle=ifSingle;
    }
    /**
     * initView has to run first: regEvent skips widgets that are still null, and the scroll
     * listener looks up its view in the layout that initView inflates.
     */
    @Override
    public void init() {
        initView();
        regEvent(true);
        initHelpView(view, null);
        setScrollLisener(view.findViewById(R.id.checkloss_report_sv));
    }

    /**
     * Inflates the layout, fills the other party's section when ifSingle is not "0", then fills
     * the own party's section in every mode. In single mode it then replaces the amount notice
     * with one generated line.
     */
    private void initView() {
        view = View.inflate(context, R.layout.view_checklossreport, null);
        bt_checklossreport1 = (Button) view.findViewById(R.id.bt_checklossreport1);
        bt_checklossreport2 = (Button) view.findViewById(R.id.bt_checklossreport2);
        bt_checklossreport3 = (Button) view.findViewById(R.id.bt_checklossreport3);
        tv_checklossreport1 = (TextView) view.findViewById(R.id.tv_checklossreport1);
        tv_checklossreport2 = (TextView) view.findViewById(R.id.tv_checklossreport2);
        et_checkloss1 = (EditText) view.findViewById(R.id.et_checkloss1);
        et_checkloss2 = (EditText) view.findViewById(R.id.et_checkloss2);
        tv_checkloss1 = (TextView) view.findViewById(R.id.tv_checkloss1);
        tv_checkloss2 = (TextView) view.findViewById(R.id.tv_checkloss2);
        tv_checkloss3 = (TextView) view.findViewById(R.id.tv_checkloss3);
        tv_checkloss4 = (TextView) view.findViewById(R.id.tv_checkloss4);
        tv_checkloss5 = (TextView) view.findViewById(R.id.tv_checkloss5);
        tv_checkloss6 = (TextView) view.findViewById(R.id.tv_checkloss6);
        tv_checkloss7 = (TextView) view.findViewById(R.id.tv_checkloss7);
        tv_checkloss8 = (TextView) view.findViewById(R.id.tv_checkloss8);
        tv_checkloss9 = (TextView) view.findViewById(R.id.tv_checkloss9);
        tv_checkloss10 = (TextView) view.findViewById(R.id.tv_checkloss10);
        infoTV = (TextView) view.findViewById(R.id.lossreport_tv_info);
        hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("定损报告书");
        // Single mode hides every other-party widget and labels the own party as fully liable
        // without reading its duty code.
        if(TextUtils.equals("0",ifSingle)){
            myBean=checkBean[0];
            tv_checklosshe=(TextView)view.findViewById(R.id.tv_checklosshe);
            tv_checklosshe.setVisibility(View.GONE);
            TextView dividerTV=(TextView)view.findViewById(R.id.tv_checklos_divider);
            dividerTV.setVisibility(View.GONE);
            ll_checklosshe=(LinearLayout)view.findViewById(R.id.ll_checklosshe);
            ll_checklosshe.setVisibility(View.GONE);
            TextView selfTitlteTV=(TextView)view.findViewById(R.id.self_loss_title);
            selfTitlteTV.setVisibility(View.GONE);
            tv_checkloss7.setText("全责");
        }else {
            // A later bean with the same "party" value overwrites an earlier one, and beans with
            // any other value are ignored.
            for(int i=0;i<checkBean.length;i++){
                String ownother=checkBean[i].getString("party");
                if(TextUtils.equals(ownother,"1")){
                    myBean=checkBean[i];
                }else if(TextUtils.equals(ownother,"0")){
                    otherBean=checkBean[i];
                }
            }
            // Casts assume the bean stores these fields as strings; in two-party mode this
            // dereferences otherBean, so the input must contain a party "0" bean.
            String carownphone2 = (String) otherBean.get("carownphone");
            String carownname2 = (String) otherBean.get("carownname");
            String casecarno2 = (String) otherBean.get("casecarno");
            String feepaymoney2 = (String) otherBean.get("feepaymoney");
            // Read here only for the info text; the own amount shown on screen is read again
            // below, after the dash substitution.
            String feepaymoney1 = (String) myBean.get("feepaymoney");
            dutytype2= (String) otherBean.get("dutytype");//0是全责，1是无责，2是同责
            // For example, dutytype2 "1" labels the other side no-fault and the own side fully
            // liable, and the notice shows the other party's amount in red. A code outside "0"-"2"
            // leaves both labels and the notice unchanged.
            if ("0".equals(dutytype2)) {
                tv_checkloss2.setText("全责");
                tv_checkloss7.setText("无责");
                String info = String.format(context.getResources().getString(R.string.fullduty_info), feepaymoney1);
                infoTV.setText(CommontUtils.changeStrColor(info, feepaymoney1, Color.RED));
            }
            if ("1".equals(dutytype2)) {
                tv_checkloss2.setText("无责");
                tv_checkloss7.setText("全责");
                String info = String.format(context.getResources().getString(R.string.fullduty_info), feepaymoney2);
                infoTV.setText(CommontUtils.changeStrColor(info, feepaymoney2, Color.RED));
            }
            if ("2".equals(dutytype2)) {
                tv_checkloss2.setText("同责");
                tv_checkloss7.setText("同责");
                infoTV.setText(context.getResources().getString(R.string.equalduty_info));
            }
            // The dash fallback runs after the notice text is built, so an empty amount appears as
            // "-" in the field but as empty text inside the notice.
            if (TextUtils.isEmpty(feepaymoney2)) {
                feepaymoney2 = "-";
            }
            tv_checkloss1.setText(feepaymoney2);
            tv_checkloss3.setText(carownname2);
            tv_checkloss4.setText(casecarno2);
            tv_checkloss5.setText(carownphone2);
        }
        // Runs in both modes; myBean must be set by now, either from checkBean[0] or from a party
        // "1" bean.
        String carownphone1 = (String) myBean.get("carownphone");
        dutytype1= (String) myBean.get("dutytype");
        String carownname1 = (String) myBean.get("carownname");
        String casecarno1 = (String) myBean.get("casecarno");
        String feepaymoney1 = (String) myBean.get("feepaymoney");

        // An empty or missing amount is shown as "-", and that dash is what checkBank and
        // quitClaims later send as feepaymoney.
        if(TextUtils.isEmpty(feepaymoney1)) {
            feepaymoney1="-";
        }
        tv_checkloss6.setText(feepaymoney1);
        tv_checkloss8.setText(carownname1);
        tv_checkloss9.setText(casecarno1);
        tv_checkloss10.setText(carownphone1);
        // Single mode swaps the whole notice area for one line built from the own amount, with the
        // amount coloured red.
        if(TextUtils.equals("0",ifSingle)){
            LinearLayout infoLayout=(LinearLayout)view.findViewById(R.id.ll_checkloss);
            infoLayout.removeAllViews();
            TextView tv=new TextView(context);
            // -1 is opaque white as an ARGB colour int.
            tv.setTextColor(-1);
            String info="定损金额为"+feepaymoney1+"元，请出示收据！";
            tv.setText(CommontUtils.changeStrColor(info,feepaymoney1,Color.RED));
            infoLayout.addView(tv);
        }
    }

    /**
     * true makes this view the click listener for the three buttons, the two code labels and the
     * back control, and false detaches them; widgets not found in the layout are skipped.
     */
    private void regEvent(boolean b) {
        if (bt_checklossreport1 != null) {
            bt_checklossreport1.setOnClickListener(b ? this : null);
        }
        if (bt_checklossreport2 != null) {
            bt_checklossreport2.setOnClickListener(b ? this : null);
        }
        if (bt_checklossreport3 != null) {
            bt_checklossreport3.setOnClickListener(b ? this : null);
        }
        if (tv_checklossreport1 != null) {
            tv_checklossreport1.setOnClickListener(b ? this : null);
        }
        if (tv_checklossreport2 != null) {
            tv_checklossreport2.setOnClickListener(b ? this : null);
        }
        if (hn_btn_back != null) {
            hn_btn_back.setOnClickListener(b ? this : null);
        }
    }

    @Override
    public void refreshByTime() {

    }


    /**
     * All click routes meet here; the agree and give-up buttons act only after a second
     * confirmation in a dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hn_btn_back://返回按钮
                // Tears down timers and dialogs before the form closes, so countdowns stop and
                // callbacks that arrive later find view null.
                OnDestroy();
                closeForm();
                break;
            case R.id.tv_checklossreport1://他方获取验证码
                // Phone numbers are read back from the displayed fields; flag 1 makes getCode
                // drive the countdown on the other-party label, and flag 0 on the own label below.
                String phonenum1 = tv_checkloss5.getText().toString().trim();
                getCode(phonenum1, 1);
                break;
            case R.id.tv_checklossreport2://本方获取验证码
                String phonenum2 = tv_checkloss10.getText().toString().trim();
                getCode(phonenum2, 0);
                break;
            case R.id.bt_checklossreport1://同意
                // The other party's code is required only when ifSingle is "1", while the own code
                // in et_checkloss2 is always required; the prompt names the own side differently
                // in single mode.
                if (TextUtils.equals("1",ifSingle)&&TextUtils.isEmpty(et_checkloss1.getText().toString().trim())) {//判断乙方是不是输入了验证码
                    UiUtil.showToast(context, "请输入乙方验证码");
                    break;
                }
                if (TextUtils.isEmpty(et_checkloss2.getText().toString().trim())) {
                    if (TextUtils.equals("0",ifSingle)){
                        UiUtil.showToast(context, "请输入本方验证码");
                    }else {
                        UiUtil.showToast(context, "请输入甲方验证码");
                    }
                    break;
                }
                // The first listener, for the back button, does nothing, so only confirming
                // submits through checkBank.
                UiUtils.showDialog(context, null, null, "确定认可定损金额", "返回", "确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkBank();
                    }
                });
                break;
            case R.id.bt_checklossreport3://放弃理赔

                // Confirming here calls quitClaims, which submits the rejection of the assessed
                // amounts.
                UiUtils.showDialog(context, R.mipmap.warn, null, "确定放弃理赔？", "返回", "确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        quitClaims();
                    }
                });
                break;
            case R.id.bt_checklossreport2://申请人工理赔
                // Opens the service-center form for the same case number, stacked as a new form,
                // without leaving this one.
                ServiceCenterView checkBankCardView = new ServiceCenterView(context, appCaseno);
                FrameworkManager.getInstance().showNewForm(context, checkBankCardView);
                break;
        }
    }


    /**
     * Posts the case number with the user id and token through ApiImpI. On restate "1" the app
     * returns to the main view, and any non-empty redes message is toasted in both outcomes.
     */
    private void giveupIsass() {
        final BaseApplication application = ((MainActivity) context).getAppData();
        String uid = application.getKckpName();
        String token = application.getToken();
        DialogUtils.showDialog(context);
        ApiImpI.getInstance(context).giveupIsass(appCaseno, uid, token, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String error) {
                DialogUtils.closeDialog();
                if (!TextUtils.isEmpty(error))
                    UiUtil.showToast(context, error);
            }

            @Override
            public void onSuccess(Object result) {
                DialogUtils.closeDialog();
                EntityBean bean = (EntityBean) result;
                String restate = bean.getString("restate");//1：成功
                if (TextUtils.equals(restate, "1")) {
                    ((MainActivity) context).backToMainView();
                }
                String redes = bean.getString("redes");
                if (!TextUtils.isEmpty(redes))
                    UiUtil.showToast(context, redes);
            }
        });
    }

    /**
     * The dialog is built and wired only on the first call; later calls just show it again.
     * Confirming dismisses it before giveupIsass starts the request.
     */
    private void showReportDialog() {
        if (dialog == null) {
            String title = context.getString(R.string.insurance_wait);
            String content = context.getString(R.string.report_content);
            dialog = new PromptDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setConfirm("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    giveupIsass();
                }
            });
            dialog.setCancel("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setTitleNoIcon(title);
            dialog.setInfo(content);
        }
        dialog.show();
    }

    /**
     * 放弃理赔，提交不认可定损信息
     */
    private void quitClaims() {
        // Builds the same payload as checkBank but sends it to the disagree service; restate "1"
        // returns to the main view.
        processDialog = UiUtil.showProcessDialog(context, "提交信息中...");
        EntityBean bean = new EntityBean();
        bean.set("uid", mApplication.getKckpName());
        bean.set("token", mApplication.getToken());
        bean.set("appcaseno", appCaseno);
        EntityBean bfBean = new EntityBean();
        // Values come from the displayed text views, so dutytype carries the label text (e.g.
        // "全责") rather than the raw code, and an empty amount is sent as "-".
        bfBean.set("feepaymoney", tv_checkloss6.getText().toString().trim());
        bfBean.set("dutytype", tv_checkloss7.getText().toString().trim());
        bfBean.set("casecarno", tv_checkloss9.getText().toString().trim());
        bfBean.set("carownphone", tv_checkloss10.getText().toString().trim());
        bfBean.set("code", et_checkloss2.getText().toString().trim());
        // The own party's bean is always first; the other party's bean is appended as the second
        // entry only when ifSingle is "1".
        EntityBean[] carbeans;
        if (TextUtils.equals("1",ifSingle)){
            EntityBean dfBean = new EntityBean();
            dfBean.set("feepaymoney", tv_checkloss1.getText().toString().trim());
            dfBean.set("dutytype", tv_checkloss2.getText().toString().trim());
            dfBean.set("casecarno", tv_checkloss4.getText().toString().trim());
            dfBean.set("carownphone", tv_checkloss5.getText().toString().trim());
            dfBean.set("code", et_checkloss1.getText().toString().trim());
            carbeans = new EntityBean[]{bfBean, dfBean};
        }else {
            carbeans=new EntityBean[]{bfBean};
        }
        bean.set("carbeans", carbeans);
        // The dialog is dismissed in onSuccess, onError and onFinished alike; the isShowing guard
        // makes the repeated calls a no-op once it is closed.
        LoadDataManagerCar.getInstance(context).callService(null, mApplication.getServerUrl(),
                "kckphnapprest/kckpDisagree", bean, new LoadDataManagerFather.OnRequestCompleteListener() {
                    @Override
                    public void onSuccess(String key, String service, Object result) {
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                        EntityBean bean = (EntityBean) result;
                        String restate = bean.getString("restate");
                        String redes = bean.getString("redes");
                        // redes is toasted whatever restate says; only restate "1" leaves the
                        // screen.
                        UiUtil.showToast(context, redes);
                        if ("1".equals(restate)) {
                            ((MainActivity) context).backToMainView();
                        }
                    }

                    @Override
                    public void onError(String key, String service, LoadDataManagerFather.ResultType resultType) {
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                        // Only the Failure and NoNetWorks result types show a message; any other
                        // type just closes the progress dialog.
                        if (resultType == LoadDataManagerFather.ResultType.Failure) {
                            UiUtil.showToast(context, "连接超时，请检查网络后重试。");
                        } else if (resultType == LoadDataManagerFather.ResultType.NoNetWorks) {
                            UiUtil.showToast(context, "无网络连接，请检查您的网络");
                        }
                    }

                    @Override
                    public void onFinished(String key, String service) {
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * 信息认可，进入打款信息填写界面
     */
    private void checkBank() {
        // Accepts the assessed amounts: sends the payload, laid out as in quitClaims, to the agree
        // service, then opens the bank-card form when restate is "1".
        processDialog = UiUtil.showProcessDialog(context, "提交信息中...");
        EntityBean bean = new EntityBean();
        bean.set("uid", mApplication.getKckpName());
        bean.set("token", mApplication.getToken());
        bean.set("appcaseno", appCaseno);
        EntityBean bfBean = new EntityBean();
        bfBean.set("feepaymoney", tv_checkloss6.getText().toString().trim());
        bfBean.set("dutytype", tv_checkloss7.getText().toString().trim());
        bfBean.set("casecarno", tv_checkloss9.getText().toString().trim());
        bfBean.set("carownphone", tv_checkloss10.getText().toString().trim());
        bfBean.set("code", et_checkloss2.getText().toString().trim());
        EntityBean[] carbeans;
        if (TextUtils.equals("1",ifSingle)){
            EntityBean dfBean = new EntityBean();
            dfBean.set("feepaymoney", tv_checkloss1.getText().toString().trim());
            dfBean.set("dutytype", tv_checkloss2.getText().toString().trim());
            dfBean.set("casecarno", tv_checkloss4.getText().toString().trim());
            dfBean.set("carownphone", tv_checkloss5.getText().toString().trim());
            dfBean.set("code", et_checkloss1.getText().toString().trim());
            carbeans = new EntityBean[]{bfBean, dfBean};
        }else {
            carbeans=new EntityBean[]{bfBean};
        }
        bean.set("carbeans", carbeans);
        LoadDataManagerCar.getInstance(context).callService(null, mApplication.getServerUrl(),
                "kckphnapprest/kckpAgreeds", bean, new LoadDataManagerFather.OnRequestCompleteListener() {
                    @Override
                    public void onSuccess(String key, String service, Object result) {
                        Log.i("kckpAgreeds","--->"+result.toString());
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                        EntityBean bean = (EntityBean) result;
                        String restate = bean.getString("restate");
                        String redes = bean.getString("redes");
                        if ("1".equals(restate)) {
                            // Names returned under "data" overwrite carownname on myBean and
                            // otherBean. These are the same objects held in checkBean, so
                            // BankCardInfoView gets the updated names.
                            EntityBean dataBan = bean.getBean("data");
                            if (dataBan != null) {
                                String ownName = dataBan.getString("insuredone");
                                String otherName = dataBan.getString("insuredtwo");
                                // Empty names are skipped so a name that is already there is not
                                // cleared; in single mode otherBean is null and only the own name
                                // can change.
                                if (!TextUtils.isEmpty(ownName) && myBean != null) {
                                    myBean.set("carownname", ownName);
                                }
                                if (!TextUtils.isEmpty(otherName) && otherBean != null) {
                                    otherBean.set("carownname", otherName);
                                }
                            }
                            /**
                             * 单方事故时以"0"标记打开打款信息界面
                             */
                            if (TextUtils.equals("0",ifSingle)){
                                // Single mode passes an extra "0" to the bank-card form; two-party
                                // mode uses the three-argument constructor.
                                BankCardInfoView bankcardinfoview = new BankCardInfoView(context, checkBean,appCaseno,"0");
                                FrameworkManager.getInstance().showNewForm(context, bankcardinfoview);
                            }else {
                                BankCardInfoView bankcardinfoview = new BankCardInfoView(context, checkBean,appCaseno);
                                FrameworkManager.getInstance().showNewForm(context, bankcardinfoview);
                            }
                        } else {
                            // On failure the server's redes text is toasted and the user stays on
                            // this form.
                            UiUtil.showToast(context, redes);
                        }
                    }

                    @Override
                    public void onError(String key, String service, LoadDataManagerFather.ResultType resultType) {
                        // Same error handling as in quitClaims: timeouts and missing network get
                        // distinct messages.
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                        if (resultType == LoadDataManagerFather.ResultType.Failure) {
                            UiUtil.showToast(context, "连接超时，请检查网络后重试。");
                        } else if (resultType == LoadDataManagerFather.ResultType.NoNetWorks) {
                            UiUtil.showToast(context, "无网络连接，请检查您的网络");
                        }
                    }

                    @Override
                    public void onFinished(String key, String service) {
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * 获取验证码
     *
     * @param phonenum
     */
    private void getCode(String phonenum, final int flag) {
        // A number that fails the phone check is rejected locally with a toast, and no request is
        // sent.
        if (!StringUtils.isPhone(phonenum)) {
            Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        } else {
            DialogUtils.showDialog(context);
            // The "2" argument is passed through unchanged; on error the loading dialog closes and
            // nothing is shown.
            ApiImpI.getInstance(context.getApplicationContext()).getAgreementCode(phonenum, "2", new ApiImpI.RequestCallBack() {
                @Override
                public void onError(String error) {
                    DialogUtils.closeDialog();
                }

                @Override
                public void onSuccess(Object result) {
                    DialogUtils.closeDialog();
                    EntityBean bean = (EntityBean) result;
                    String redes = bean.getString("redes");
                    if (!TextUtils.isEmpty(redes)) {
                        UiUtil.showToast(getContext(), redes);
                    }
                    if (TextUtils.equals(bean.getString("restate"), "1")) {
                        // OnDestroy clears view, so a reply that arrives after the form closes
                        // starts no countdown.
                        if (view == null) return;
                        if (flag == 0) {//本方
                            // Each countdown helper is created once and bound to its own label, so
                            // later requests restart the same helper on that label.
                            if (myHelper == null) {
                                myHelper = new CodeCountHelper(tv_checklossreport2);
                            }
                            myHelper.startCount();
                        } else if (flag == 1) {//他方
                            if (otherHelper == null) {
                                otherHelper = new CodeCountHelper(tv_checklossreport1);
                            }
                            otherHelper.startCount();
                        }
                    }
                }
            });
        }
    }

    /**
     * Calls the base teardown first, then destroys both countdown helpers and dismisses the prompt
     * dialog. Each is nulled so that a second call does nothing.
     */
    @Override
    public void OnDestroy() {
        super.OnDestroy();
        if(myHelper!=null){
            myHelper.destroy();
            myHelper=null;
        }
        if(otherHelper!=null){
            otherHelper.destroy();
            otherHelper=null;
        }
        processDialog = null;
        // Clearing view is what the code-request callback checks before it starts a countdown.
        view = null;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
