/*
 * Reports a traffic accident to insurers. The screen shows the reporting party's owner, plate and
 * phone, and in two-car cases the other party's too, taken from the party beans passed in. It
 * pre-checks liability radio buttons and fills default compulsory-insurance companies from the
 * coverage bean. The user picks companies from a list that is queried on first tap. It then
 * validates and posts the case to submitCaseInforInscompany and opens the next form. cpsBean,
 * cpLists and four pick indices are shared state; each index points into both cpLists and
 * allcpslist, and -1 means nothing was picked, so the submit falls back to the "own"/"other"
 * defaults.
 */
package quarador.phone.com.bjjt_henan.compensate;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerCar;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.ui.AbstractSpinerAdapter;
import com.quarador.bjjt.util.AllCapTransformationMethod;
import com.quarador.bjjt.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.widget.BaseLFView;

/**
 * Acts as its own click listener, popup-item listener and framework message listener, so every
 * callback works on the same fields.
 */
public class InsuranceReportView extends BaseLFView implements View.OnClickListener,AbstractSpinerAdapter.IOnItemSelectListener,ILSMsgListener {


    private Button bt_insurancereport;
    private Context context = null;
    private View view = null;

    private RadioButton rb_createinsurance1;
    private RadioButton rb_createinsurance2;
    private RadioButton rb_createinsurance3;
    private RadioButton rb_createinsurance4;
    private RadioButton rb_createinsurance5;
    private RadioButton rb_createinsurance6;

    private RadioButton otherMainRBtn;
    private RadioButton otherNextRBtn;
    private RadioButton myMainRBtn;
    private RadioButton myNextRBtn;

    private TextView tv_insurancereport1;
    private TextView tv_insurancereport2;
    private TextView tv_insurancereport3;
    private TextView tv_insurancereport4;
    private TextView tv_insurancereport5;
    private TextView tv_insurancereport6;

    private LinearLayout hn_btn_back;
    private TextView tv_title;

    private RelativeLayout otherComRLayout;
    private TextView otherComET;
    private RelativeLayout otherVehRLayout;
    private TextView otherVehET;
    private RelativeLayout myComRLayout;
    private TextView myComET;
    private RelativeLayout myVehRLayout;
    private TextView myVehET;
    private EditText otherInsnoET;
    private EditText myInsnoET;

    private BaseApplication mApplication;
    /**
     * Party beans for the case: in two-car mode each carries "party" set to "1" for the reporter
     * or "0" for the other side; in single-car mode only index 0 is read.
     */
    private EntityBean[] CreateAgreementbean;

    /**
     * Coverage query result holding the default "own" and "other" compulsory-insurer beans and the
     * full "allcpslist" array; it stays null until setCpBeans or a successful query sets it.
     */
    private EntityBean cpsBean;
    /**
     * otherSelect and mySelect hold commercial-insurer picks, and otherVeh and myVeh hold
     * compulsory-insurer picks; all are positions in cpLists, with -1 meaning not chosen.
     */
    private int otherSelect = -1;
    private int mySelect = -1;
    private int myVeh = -1;
    private int otherVeh = -1;
    /**
     * Insurer names built in allcpslist order, so a popup position maps straight back to the
     * matching bean in allcpslist.
     */
    private List<String> cpLists;

    /**
     * A value of 1 sends type "1" on submit; 2, set by the needtype message, routes a successful
     * submit to the check form with an image upload; any other value goes to the loss-photo form.
     */
    private int flag = 0;

    private Dialog cpsDialog;
    /**
     * Only the exact string "0" selects single-car mode; null from the three-argument constructor
     * or any other value follows the two-car paths.
     */
    private String singleCar;//单车：0


    //报案人信息
    private String carownphone1;
    private String dutytype1;
    private String carownname1;
    private String casecarno1;

    //对方信息
    private String carownphone2;
    private String dutytype2;
    private String carownname2;
    private String casecarno2;

    private ImageView iv_insurancehe;
    private LinearLayout ll_insurancehe;
    private TextView tv_insurrancehe;

    private String appCaseno;

    private Dialog processDialog;


    /**
     * The context must be a MainActivity because it is cast to reach the application data; any
     * other Context throws ClassCastException.
     */
    public InsuranceReportView(Context context, EntityBean[] bean, String appCaseno) {
        super(context);
        this.context = context;
        // Application data supplies the user name, token, server URL, area and location used by
        // both requests.
        this.mApplication = ((MainActivity) context).getAppData();
        this.CreateAgreementbean = bean;
        this.appCaseno = appCaseno;
    }


    //双方：1，单方：0
    public InsuranceReportView(Context context, EntityBean[] bean, String appCaseno, String singleCar) {
        super(context);
        this.context = context;
        this.mApplication = ((MainActivity) context).getAppData();
        this.CreateAgreementbean = bean;
        this.appCaseno = appCaseno;
        this.singleCar = singleCar;
    }


    @Override
    public void refreshByTime() {

    }

    /**
     * Must be called before the submit, which reads the value when building "type" and again when
     * its success callback chooses the next form.
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public FormParameter getFormParameter() {
        // Hides the framework title because the inflated layout has its own title bar and back
        // button.
        FormParameter fp = new FormParameter();
        fp.setShowtitle(false);
        return fp;
    }

    @Override
    public void refresh() {

    }

    /**
     * Expects a non-null bean, since it is dereferenced at once. It reuses the existing list, and
     * a missing "allcpslist" leaves it empty. Calling this before init lets initView show the
     * default insurers without a network query.
     */
    public void setCpBeans(EntityBean cpBean) {
        cpsBean = cpBean;
        if (cpLists == null) {
            cpLists = new ArrayList<String>();
        } else {
            cpLists.clear();
        }
        EntityBean[] cpBeanArray = cpBean.getBeans("allcpslist");
        if (cpBeanArray != null) {
            for (EntityBean b : cpBeanArray) {
                cpLists.add(b.getString("inscomname"));
            }
        }
    }

    @Override
    public void init() {
        // initView must run first because regEvent, initHelpView and the scroll listener all use
        // the inflated view and its widgets.
        initView();
        regEvent(true);
        initHelpView(view, appCaseno);
        setScrollLisener(view.findViewById(R.id.insurancereport_sv));
    }

    private void initView() {
        view = View.inflate(context, R.layout.view_insurancereport, null);

        //控件
        bt_insurancereport = (Button) view.findViewById(R.id.bt_insurancereport);

        rb_createinsurance1 = (RadioButton) view.findViewById(R.id.rb_createinsurance1);
        rb_createinsurance2 = (RadioButton) view.findViewById(R.id.rb_createinsurance2);
        rb_createinsurance3 = (RadioButton) view.findViewById(R.id.rb_createinsurance3);
        rb_createinsurance4 = (RadioButton) view.findViewById(R.id.rb_createinsurance4);
        rb_createinsurance5 = (RadioButton) view.findViewById(R.id.rb_createinsurance5);
        rb_createinsurance6 = (RadioButton) view.findViewById(R.id.rb_createinsurance6);

        otherMainRBtn = (RadioButton) view.findViewById(R.id.dispute_rb_other_main);
        otherNextRBtn = (RadioButton) view.findViewById(R.id.dispute_rb_other_next);
        myMainRBtn = (RadioButton) view.findViewById(R.id.dispute_rb_my_main);
        myNextRBtn = (RadioButton) view.findViewById(R.id.dispute_rb_my_next);

        tv_insurancereport1 = (TextView) view.findViewById(R.id.tv_insurancereport1);
        tv_insurancereport2 = (TextView) view.findViewById(R.id.tv_insurancereport2);
        tv_insurancereport3 = (TextView) view.findViewById(R.id.tv_insurancereport3);
        tv_insurancereport4 = (TextView) view.findViewById(R.id.tv_insurancereport4);
        tv_insurancereport5 = (TextView) view.findViewById(R.id.tv_insurancereport5);
        tv_insurancereport6 = (TextView) view.findViewById(R.id.tv_insurancereport6);

        hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("保险报案");

        otherComRLayout = (RelativeLayout) view.findViewById(R.id.insurance_rl_otherins);
        otherComET = (TextView) view.findViewById(R.id.insurance_et_otherins);

        otherVehRLayout = (RelativeLayout) view.findViewById(R.id.insurance_rl_othervehicle);
        otherVehET = (TextView) view.findViewById(R.id.insurance_et_othervehicle);

        myComRLayout = (RelativeLayout) view.findViewById(R.id.insurance_rl_myins);
        myComET = (TextView) view.findViewById(R.id.insurance_et_myins);

        myVehRLayout = (RelativeLayout) view.findViewById(R.id.insurance_rl_myvehicle);
        myVehET = (TextView) view.findViewById(R.id.insurance_et_myvehicle);

        otherInsnoET = (EditText) view.findViewById(R.id.aload_et_otherins);
        myInsnoET = (EditText) view.findViewById(R.id.aload_et_myins);
        //强制大写
        otherInsnoET.setTransformationMethod(new AllCapTransformationMethod());
        myInsnoET.setTransformationMethod(new AllCapTransformationMethod());


        //赋值
        EntityBean otherBean = null;
        EntityBean myBean = null;

        //单车0   双车1
        if (TextUtils.equals("0", singleCar)) {
            myBean = CreateAgreementbean[0];
            // 隐藏对方信息第一行
            tv_insurrancehe = (TextView) view.findViewById(R.id.tv_insurrancehe);
            tv_insurrancehe.setVisibility(View.GONE);
            iv_insurancehe = (ImageView) view.findViewById(R.id.iv_insurancehe);
            iv_insurancehe.setVisibility(View.GONE);
            //隐藏ll
            ll_insurancehe = (LinearLayout) view.findViewById(R.id.ll_insurancehe);
            ll_insurancehe.setVisibility(View.GONE);
            // 隐藏保险公司按钮和标题
            TextView selfTitleTV = (TextView) view.findViewById(R.id.self_insuinfo_title);
            selfTitleTV.setVisibility(View.GONE);
            rb_createinsurance6.setVisibility(View.GONE);
            myMainRBtn.setVisibility(View.GONE);
            myNextRBtn.setVisibility(View.GONE);

            rb_createinsurance4.setChecked(true);

        } else {
            // Sorts beans by "party"; if two beans share a party value the later one wins. At
            // least one bean with party "0" is expected, because otherBean is dereferenced right
            // after the loop.
            for (int i = 0; i < CreateAgreementbean.length; i++) {
                String party = "party";
                String ownother = CreateAgreementbean[i].getString(party);
                if (TextUtils.equals(ownother, "1")) {
                    myBean = CreateAgreementbean[i];
                } else if (TextUtils.equals(ownother, "0")) {
                    otherBean = CreateAgreementbean[i];
                }
            }
            carownphone2 = (String) otherBean.get("carownphone");
            dutytype2 = (String) otherBean.get("dutytype");
            carownname2 = (String) otherBean.get("carownname");
            String id2 = (String) otherBean.get("id");
            casecarno2 = (String) otherBean.get("casecarno");

            // Each dutytype2 code checks one button in the other party's row and one in the
            // reporter's row; for example "1" checks rb_createinsurance2 and rb_createinsurance4.
            // Codes outside "0" to "4" leave every button unchecked.
            if ("0".equals(dutytype2)) {
                rb_createinsurance1.setChecked(true);
                rb_createinsurance5.setChecked(true);
            }
            if ("1".equals(dutytype2)) {
                rb_createinsurance2.setChecked(true);
                rb_createinsurance4.setChecked(true);
            }
            if ("2".equals(dutytype2)) {
                rb_createinsurance3.setChecked(true);
                rb_createinsurance6.setChecked(true);
            }
            if ("3".equals(dutytype2)) {
                otherMainRBtn.setChecked(true);
                myNextRBtn.setChecked(true);
            }
            if ("4".equals(dutytype2)) {
                otherNextRBtn.setChecked(true);
                myMainRBtn.setChecked(true);
            }

            tv_insurancereport1.setText(carownname2);
            tv_insurancereport2.setText(casecarno2);
            tv_insurancereport3.setText(carownphone2);

        }

        // Reads the reporter's fields for both modes; these are the values sent as the reporter's
        // details on submit.
        carownphone1 = (String) myBean.get("carownphone");
        dutytype1 = (String) myBean.get("dutytype");
        carownname1 = (String) myBean.get("carownname");
        String id1 = (String) myBean.get("id");
        casecarno1 = (String) myBean.get("casecarno");


        tv_insurancereport4.setText(carownname1);
        tv_insurancereport5.setText(casecarno1);
        tv_insurancereport6.setText(carownphone1);

        // Fills defaults only when coverage data arrived before init; otherwise the fields stay
        // empty until the first selector tap loads it.
        setDefaultCps();
    }

    /**
     * 设置默认承保信息
     */
    private void setDefaultCps() {
        if (cpsBean != null) {
            if (!TextUtils.equals("0", singleCar)) {
                //乙方
                EntityBean other = cpsBean.getBean("other");
                if (other != null) {
                    otherVehET.setText(other.getString("inscomname"));
                    otherInsnoET.setText(other.getString("trafficinsno"));
                }
            }
            //甲方
            EntityBean ownBean = cpsBean.getBean("own");
            if (ownBean != null) {
                myVehET.setText(ownBean.getString("inscomname"));
                myInsnoET.setText(ownBean.getString("trafficinsno"));
            }
        }
    }

    /**
     * One method both attaches and detaches every listener, passing null to detach. The null
     * checks let it run safely even if the widgets were never inflated.
     */
    private void regEvent(boolean isRegist) {
        if (bt_insurancereport != null) {
            bt_insurancereport.setOnClickListener(isRegist ? this : null);
        }

        if (hn_btn_back != null) {
            hn_btn_back.setOnClickListener(isRegist ? this : null);
        }

        if (otherComRLayout != null) {
            otherComRLayout.setOnClickListener(isRegist ? this : null);
        }
        if (myComRLayout != null) {
            myComRLayout.setOnClickListener(isRegist ? this : null);
        }
        if (otherVehRLayout != null) {
            otherVehRLayout.setOnClickListener(isRegist ? this : null);
        }
        if (myVehRLayout != null) {
            myVehRLayout.setOnClickListener(isRegist ? this : null);
        }

        if (isRegist) {
            addILSMsgListener(this);
        } else {
            removeILSMsgListener(this);
        }
    }

    /**
     * A compulsory insurer passes if the user picked one or the default bean has a non-empty
     * inscomcode; for example, in two-car mode with no picks, a filled own code and an empty other
     * code stop the submit at the party B prompt. Single-car mode also requires a commercial pick,
     * while two-car mode does not.
     */
    private boolean checkData() {
        //单车  //如果不填就默认传过来的保险公司
        if (TextUtils.equals("0", singleCar)) {

            // This check also guarantees that cpsBean and the default bean are non-null whenever
            // the submit later reads them with no pick made.
            if (myVeh == -1) {
                String relsinscompcode = null;
                if (cpsBean != null) {
                    EntityBean ownBean = cpsBean.getBean("own");
                    if (ownBean != null) {
                        relsinscompcode = ownBean.getString("inscomcode");
                    }
                }
                if (TextUtils.isEmpty(relsinscompcode)) {
                    UiUtil.showToast(context, "请选择交强险承保公司");
                    return false;
                }
            }

            if (mySelect == -1) {
                UiUtil.showToast(context, "请选择商业险承保公司");
                return false;
            }

            //双车
        } else {
            if (otherVeh == -1) {
                String otherrelsinscompcode = null;
                if (cpsBean != null) {
                    EntityBean otherBean = cpsBean.getBean("other");
                    if (otherBean != null) {
                        otherrelsinscompcode = otherBean.getString("inscomcode");
                    }
                }
                if (TextUtils.isEmpty(otherrelsinscompcode)) {
                    UiUtil.showToast(context, "请选择乙方交强险承保公司");
                    return false;
                }
            }
            if (myVeh == -1) {
                String myrelsinscompcode = null;
                if (cpsBean != null) {
                    EntityBean myBean = cpsBean.getBean("own");
                    if (myBean != null) {
                        myrelsinscompcode = myBean.getString("inscomcode");
                    }
                }

                if (TextUtils.isEmpty(myrelsinscompcode)) {
                    UiUtil.showToast(context, "请选择甲方交强险承保公司");
                    return false;
                }
            }
        }
        return true;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hn_btn_back:
                // Closes the form before tearing it down.
                closeForm();
                OnDestroy();
                break;
            case R.id.insurance_rl_otherins:
                // With no coverage data yet, the query runs first and its callback opens the
                // popup. Type codes: 0 other commercial, 1 own commercial, 2 other compulsory, 3
                // own compulsory.
                if (cpsBean == null) {
                    getCplist(0);
                    return;
                }
                UiUtil.showSelectPopWindow(context, cpLists, this, otherComRLayout, true);
                break;
            case R.id.insurance_rl_othervehicle:
                if (cpsBean == null) {
                    getCplist(2);
                    return;
                }
                UiUtil.showSelectPopWindow(context, cpLists, this, otherVehRLayout, true);
                break;
            case R.id.insurance_rl_myins:
                if (cpsBean == null) {
                    getCplist(1);
                    return;
                }
                UiUtil.showSelectPopWindow(context, cpLists, this, myComRLayout, true);
                break;
            case R.id.insurance_rl_myvehicle:
                if (cpsBean == null) {
                    getCplist(3);
                    return;
                }
                UiUtil.showSelectPopWindow(context, cpLists, this, myVehRLayout, true);
                break;
            case R.id.bt_insurancereport:
                if (checkData()) {
                    if (TextUtils.equals("0", singleCar)) {
                        //单车
                        submitRespInfo("0");
                    } else {
                        submitRespInfo("1");
                    }
                }
                break;
            default:
                break;
        }
    }

    //报案人的事故车牌号
    private String getCaseCarno() {
        String casecarno = null;
        if (TextUtils.equals("0", singleCar)) {
            casecarno = CreateAgreementbean[0].getString("casecarno");
            return casecarno;

        } else {
            for (int i = 0; i < CreateAgreementbean.length; i++) {
                String party = "party";
                String ownother1 = "1";
                if (TextUtils.equals(CreateAgreementbean[i].getString(party), ownother1)) {
                    casecarno = CreateAgreementbean[i].getString("casecarno");
                }
            }
            return casecarno;

        }
    }

    /**
     * 查询承保信息
     */
    private void getCplist(final int type) {
        String userflag = mApplication.getKckpName();
        String token = mApplication.getToken();
        // The dialog is created once and then re-shown, so repeated taps do not stack new dialogs.
        if (cpsDialog == null) {
            cpsDialog = UiUtil.showProcessDialog(context, "查询承保信息中");
        } else {
            cpsDialog.show();
        }
        ApiImpI.getInstance(context).searchCplist(userflag, token, getCaseCarno(), appCaseno, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String errorMsg) {
                if (cpsDialog != null && cpsDialog.isShowing()) {
                    cpsDialog.dismiss();
                }
                if (!TextUtils.isEmpty(errorMsg)) {
                    UiUtil.showToast(context, errorMsg);
                }
            }

            @Override
            public void onSuccess(Object obj) {
                if (cpsDialog != null && cpsDialog.isShowing()) {
                    cpsDialog.dismiss();
                }
                // The reply is cast without a check, so the API layer must deliver an EntityBean
                // on success.
                EntityBean resultBean = (EntityBean) obj;
                if (TextUtils.equals(resultBean.getString("restate"), "1")) {
                    cpsBean = resultBean.getBean("data");
                    if (cpsBean != null) {
                        setCpBeans(cpsBean);
                        setDefaultCps();
                        if (type == 0) {
                            UiUtil.showSelectPopWindow(context, cpLists, InsuranceReportView.this, otherComRLayout, true);
                        } else if (type == 1) {
                            UiUtil.showSelectPopWindow(context, cpLists, InsuranceReportView.this, myComRLayout, true);
                        } else if (type == 2) {
                            UiUtil.showSelectPopWindow(context, cpLists, InsuranceReportView.this, otherVehRLayout, true);
                        } else if (type == 3) {
                            UiUtil.showSelectPopWindow(context, cpLists, InsuranceReportView.this, myVehRLayout, true);
                        }
                        return;
                    }
                }
                String redes = resultBean.getString("redes");
                if (!TextUtils.isEmpty(redes)) {
                    UiUtil.showToast(context, redes);
                }
            }
        });
    }

    /**
     * Stores the popup position as the pick index; it stays valid only while cpLists and
     * allcpslist keep the same order, because the submit indexes allcpslist with it.
     */
    @Override
    public void onItemClick(int pos, View anchorView) {
        switch (anchorView.getId()) {
            case R.id.insurance_rl_othervehicle:
                otherVeh = pos;
                otherVehET.setText(cpLists.get(pos));
                break;
            case R.id.insurance_rl_otherins:
                otherSelect = pos;
                otherComET.setText(cpLists.get(pos));
                break;
            case R.id.insurance_rl_myvehicle:
                myVeh = pos;
                myVehET.setText(cpLists.get(pos));
                break;
            case R.id.insurance_rl_myins:
                mySelect = pos;
                myComET.setText(cpLists.get(pos));
                break;
        }
    }

    // 收到 needtype 消息时清空双方商业险选择
    @Override
    public Object onLSMsg(int msgType, Object... msgs) {
        if (msgType == 399 && msgs != null && msgs.length > 0 && "needtype".equals(msgs[0])) {
            flag = 2;
            mySelect = -1;
            myComET.setText("");
            otherSelect = -1;
            otherComET.setText("");
        }
        return null;
    }


    //marker  单车：0  双车：1
    private void submitRespInfo(String marker) {
        // A new dialog is created on every submit, and the callbacks dismiss whichever one the
        // field points to.
        processDialog=UiUtil.showProcessDialog(getContext(), "上传数据中");
        EntityBean bean = new EntityBean();
        bean.set("appcaseno", appCaseno);
        bean.set("casecarno", casecarno1);//事故车牌号（报案人）
        bean.set("casetelephone", carownphone1);
        bean.set("caselon", mApplication.getLongitude());
        bean.set("caselat", mApplication.getLatitude());

        bean.set("caseaddress", mApplication.getAddress());
        bean.set("casedate", CommontUtils.getNowTime());
        // The application data supplies location, address, area and login fields at submit time,
        // so they reflect its state at that moment.
        bean.set("reportway", "0");
        bean.set("areaid", mApplication.getAreaid());
        bean.set("uid", mApplication.getKckpName());

        bean.set("token", mApplication.getToken());


        EntityBean[] casecarlist = null;

        //设置报案人信息//////////////////////////////////////////
        //list包含（报案），（报案加对方）
        //车主信息(myMinfo)
        EntityBean bfBean = new EntityBean();

        bfBean.set("carownname", carownname1);
        bfBean.set("carownphone", carownphone1);
        bfBean.set("casecarno", casecarno1);//报案人信息传报案人车牌号
        //交强险信息
        EntityBean myCpBean = null;
        // checkData has already ensured either a pick or a default bean with a code, so myCpBean
        // is non-null here.
        if (myVeh == -1) {
            myCpBean = cpsBean.getBean("own");
        } else {
            myCpBean = cpsBean.getBeans("allcpslist")[myVeh];
        }
        bfBean.set("inscompany", myCpBean.getString("inscomname"));
        bfBean.set("inscomcode", myCpBean.getString("inscomcode"));
        //商业险信息
        if (mySelect >= 0) {
            EntityBean mySBean = cpsBean.getBeans("allcpslist")[mySelect];
            bfBean.set("bussisinscompany", mySBean.getString("inscomname"));
            bfBean.set("bussisinscomcode", mySBean.getString("inscomcode"));
        }

        // Policy numbers are trimmed and upper-cased here because the field's transformation only
        // affected display.
        String myinsno = myInsnoET.getText().toString().trim().toUpperCase();
        bfBean.set("trafficinsno", myinsno);
        // This value is overwritten with "0" in single-car mode below.
        bfBean.set("dutytype", dutytype1);//报案人信息传报案人的责任



        //设置对方信息///////////////////////////////////////////////////////
        if (!TextUtils.equals("0", singleCar)) {
            EntityBean dfBean = new EntityBean();
            dfBean.set("carownname", carownname2);
            dfBean.set("carownphone", carownphone2);
            dfBean.set("casecarno", casecarno2);//对方信息传对方车牌号

            //交强险信息
            EntityBean otherCpBean = null;
            if (otherVeh == -1) {
                otherCpBean = cpsBean.getBean("other");
            } else {
                otherCpBean = cpsBean.getBeans("allcpslist")[otherVeh];
            }
            dfBean.set("inscompany", otherCpBean.getString("inscomname"));
            dfBean.set("inscomcode", otherCpBean.getString("inscomcode"));
            //商业险信息
            if (otherSelect >= 0) {
                EntityBean otherSBean = cpsBean.getBeans("allcpslist")[otherSelect];
                dfBean.set("bussisinscompany", otherSBean.getString("inscomname"));
                dfBean.set("bussisinscomcode", otherSBean.getString("inscomcode"));
            }
            String otherinsno = otherInsnoET.getText().toString().trim().toUpperCase();
            dfBean.set("trafficinsno", otherinsno);
            //交强报案取责任对方传责任
            dfBean.set("dutytype", dutytype2);//对方的责任
            // Picks the top-level inscomcode: the other side's compulsory code if dutytype2 is
            // "0", otherwise the reporter's if dutytype1 is "0" or "2"; for example dutytype2 "1"
            // and dutytype1 "2" send the reporter's code, and other combinations send none.
            if (TextUtils.equals(dutytype2, "0")) {
                bean.set("inscomcode", otherCpBean.getString("inscomcode"));
            } else if (TextUtils.equals(dutytype1, "0")||TextUtils.equals(dutytype1, "2")) {
                bean.set("inscomcode", myCpBean.getString("inscomcode"));
            }


            casecarlist = new EntityBean[]{bfBean, dfBean};
        } else {
            // Single-car reports always send the reporter with dutytype "0" and the reporter's own
            // compulsory insurer at top level.
            bfBean.set("dutytype", "0");
            bean.set("inscomcode", myCpBean.getString("inscomcode"));
            casecarlist = new EntityBean[]{bfBean};
        }


        bean.set("casecarlist", casecarlist);
        // Flags 0 and 2 both send "0"; only flag 1 sends "1".
        bean.set("type", flag == 1 ? "1" : "0");

        LoadDataManagerCar.getInstance(context).callService(null, mApplication.getServerUrl(),
                "kckphnapprest/submitCaseInforInscompany", bean, new LoadDataManagerFather.OnRequestCompleteListener() {
                    @Override
                    public void onSuccess(String url, String service, Object result) {
                        Log.i("submitCaseInforInscomp", result.toString());
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                        EntityBean bean = (EntityBean) result;
                        String restate = bean.getString("restate");
                        String redes = bean.getString("redes");
                        // Only restate "1" moves forward. With flag 2 the image upload starts and
                        // the accident check form opens; otherwise the loss-photo form opens with
                        // the car mode passed through.
                        if ("1".equals(restate)) {
                            if (flag == 2) {
                                submitImageInfo();
                                AccidentCheckView accidentcheckview = new AccidentCheckView(
                                        context, appCaseno, 1);
                                FrameworkManager.getInstance().showNewForm(context,
                                        accidentcheckview);
                            } else {
                                NewLossLoadPicView lView = null;
                                lView = new NewLossLoadPicView(context, appCaseno, 0);
                                lView.setCaseType(singleCar);
                                FrameworkManager.getInstance().showNewForm(context, lView);
                            }

                        } else {
                            UiUtil.showToast(context, redes);
                        }
                    }

                    @Override
                    public void onError(String url, String service, LoadDataManagerFather.ResultType type) {
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                        // Result types other than Failure and NoNetWorks close the dialog without
                        // any message.
                        if (type==LoadDataManagerFather.ResultType.Failure) {
                            UiUtil.showToast(context, "连接超时，请检查网络后重试。");
                        } else if (type==LoadDataManagerFather.ResultType.NoNetWorks) {
                            UiUtil.showToast(context, "无网络连接，请检查您的网络");
                        }

                    }

                    @Override
                    public void onFinished(String url, String service) {
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * 报案提交完成后  调用图片上传接口
     */
    private void submitImageInfo() {
        String uid = mApplication.getKckpName();
        String token = mApplication.getToken();
        ApiImpI.getInstance(context.getApplicationContext()).submitImageInfo(appCaseno, uid, token, "0", null);
    }

}
