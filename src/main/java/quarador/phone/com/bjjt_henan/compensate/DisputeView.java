/*
 * Lets the user assign accident responsibility between the other party and themselves, then
 * submits the case and opens the next form. The constructor stores the host's application data and
 * the caller's licence and party beans. init builds the layout from those beans and wires the
 * listeners. Two mirrored radio groups keep hisDuty and myDuty consistent. A confirmed submit
 * sends one request through submitAccidentCase. Its success callback either builds a manual
 * agreement form (type 1) or opens a case check form (type 2).
 */
package quarador.phone.com.bjjt_henan.compensate;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerCar;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.PrefUtils;
import com.quarador.bjjt.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.Utils.UiUtils;
import quarador.phone.com.bjjt_henan.widget.BaseLFView;

/**
 * A form shown through the framework; it handles its own button clicks, so onClick dispatches on
 * view id.
 */
public class DisputeView extends BaseLFView implements View.OnClickListener {
    /**
     * Must be a MainActivity, since the constructor casts it to reach the application data.
     */
    private Context context = null;
    private TextView tv_title;
    private View view = null;
    /**
     * Case number taken from the second party bean; it is sent with the submit and passed to every
     * form opened from here.
     */
    private String appCaseno;
    private RadioGroup rg_createdispute1;
    private RadioButton rb_createdispute1;
    private RadioButton rb_createdispute2;
    private RadioButton rb_createdispute3;
    private Button bt_disputereport;
    private TextView tv_disputereport1;
    private TextView tv_disputereport2;
    private TextView tv_disputereport3;
    private RadioGroup rg_createdispute2;
    private RadioButton rb_createdispute4;
    private RadioButton rb_createdispute5;
    private RadioButton rb_createdispute6;
    private TextView tv_disputereport4;
    private TextView tv_disputereport5;
    private TextView tv_disputereport6;
    /**
     * Duty codes "0", "1" or "2" chosen through the radio groups; both stay null until the user
     * picks a button.
     */
    private String hisDuty;
    private String myDuty;
    private Dialog processDialog;
    private BaseApplication mApplication;
    private EntityBean myDrivingLiscenceBean;
    /**
     * These three hold the result of getCarTypeCode; when it finds no matching car, they keep
     * whatever they held before.
     */
    private String myCarType;
    private String myCarFrameNo;
    private String myCarPic;
    /**
     * Licence beans for the user's bound cars, searched by car number when bindingCar is 3.
     */
    private EntityBean[] DrivingLicenceBeans;
    /**
     * Index 0 describes the other party and index 1 the user's own side; both entries are read
     * without a length check.
     */
    private EntityBean[] infoBean;
    private Button bt_disputereport2;
    /**
     * Read from preferences under "binding_car", defaulting to 0; only the value 3 switches
     * getCarTypeCode to a search by car number.
     */
    private int bindingCar;
    private LinearLayout hn_btn_back;

    /**
     * Runs no layout work; the view is built later, in init.
     */
    public DisputeView(Context context, EntityBean myDrivingLiscenceBean, EntityBean[] DrivingLicenceBeans, EntityBean[] infoBean) {
        super(context);
        this.context = context;
        mApplication = ((MainActivity) context).getAppData();
        this.DrivingLicenceBeans = DrivingLicenceBeans;
        this.myDrivingLiscenceBean = myDrivingLiscenceBean;
        this.infoBean = infoBean;
    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public FormParameter getFormParameter() {
        // Hides the framework title bar; the layout supplies its own title and back button.
        FormParameter fp = new FormParameter();
        fp.setShowtitle(false);
        return fp;
    }

    @Override
    public void refresh() {

    }


    /**
     * initView must run first, because regEvent and the scroll hookup both use the inflated view
     * and its fields.
     */
    @Override
    public void init() {
        initView();
        regEvent(true);
        setScrollLisener(view.findViewById(R.id.dispute_sv));

    }


    /**
     * Fills the other party's name, plate and phone from infoBean[0]. The user's name and plate
     * come from infoBean[1], but the phone comes from the login info rather than the bean.
     */
    private void initView() {
        view = View.inflate(context, R.layout.view_dispute, null);
        bt_disputereport = (Button) view.findViewById(R.id.bt_disputereport);
        bt_disputereport2 = (Button) view.findViewById(R.id.bt_disputereport2);
        hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
        tv_disputereport1 = (TextView) view.findViewById(R.id.tv_disputereport1);
        tv_disputereport2 = (TextView) view.findViewById(R.id.tv_disputereport2);
        tv_disputereport3 = (TextView) view.findViewById(R.id.tv_disputereport3);
        tv_disputereport1.setText(infoBean[0].getString("carownname"));
        tv_disputereport2.setText(infoBean[0].getString("casecarno"));
        tv_disputereport3.setText(infoBean[0].getString("casecarphone"));
        rg_createdispute1 = (RadioGroup) view.findViewById(R.id.rg_createdispute1);
        rb_createdispute1 = (RadioButton) view.findViewById(R.id.rb_createdispute1);
        rb_createdispute2 = (RadioButton) view.findViewById(R.id.rb_createdispute2);
        rb_createdispute3 = (RadioButton) view.findViewById(R.id.rb_createdispute3);
        tv_disputereport4 = (TextView) view.findViewById(R.id.tv_disputereport4);
        tv_disputereport5 = (TextView) view.findViewById(R.id.tv_disputereport5);
        tv_disputereport6 = (TextView) view.findViewById(R.id.tv_disputereport6);
        tv_disputereport4.setText(infoBean[1].getString("carownname"));
        tv_disputereport5.setText(infoBean[1].getString("casecarno"));
        // Read before initHelpView below, which receives it.
        appCaseno = infoBean[1].getString("appCaseNo");
        tv_disputereport6.setText(mApplication.getLoginInfo().getBean("userinfo").getString("mobilephone"));
        rg_createdispute2 = (RadioGroup) view.findViewById(R.id.rg_createdispute2);
        rb_createdispute4 = (RadioButton) view.findViewById(R.id.rb_createdispute4);
        rb_createdispute5 = (RadioButton) view.findViewById(R.id.rb_createdispute5);
        rb_createdispute6 = (RadioButton) view.findViewById(R.id.rb_createdispute6);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("责任认定");
        bindingCar = PrefUtils.getInt(context, "binding_car", 0);
        initHelpView(view, appCaseno);
    }

    /**
     * The flag only chooses between attaching and removing the three click listeners; the radio
     * group listeners are always set.
     */
    private void regEvent(boolean b) {
        if (bt_disputereport != null) {
            bt_disputereport.setOnClickListener(b ? this : null);
        }
        if (bt_disputereport2 != null) {
            bt_disputereport2.setOnClickListener(b ? this : null);
        }
        if (hn_btn_back != null) {
            hn_btn_back.setOnClickListener(b ? this : null);
        }
        if (rg_createdispute1 != null) {
            // Each choice for the other party forces the complementary choice for the user. rb1
            // gives his 0 and checks rb5 (mine 1); rb2 gives his 1 and checks rb4 (mine 0); rb3
            // gives both 2 through rb6.
            rg_createdispute1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.rb_createdispute1:
                            hisDuty = "0";
                            // Checking the other group fires its listener, which checks this
                            // group's already selected button again. That causes no second change
                            // event, so the chain stops after one round.
                            rb_createdispute5.setChecked(true);
                            break;
                        case R.id.rb_createdispute2:
                            hisDuty = "1";
                            rb_createdispute4.setChecked(true);
                            break;
                        case R.id.rb_createdispute3:
                            hisDuty = "2";
                            rb_createdispute6.setChecked(true);
                            break;
                    }
                }
            });
        }
        if (rg_createdispute2 != null) {
            // Mirror of the first group, so a pick in either group sets both hisDuty and myDuty.
            // For example, choosing rb4 gives myDuty "0", then checks rb2, which sets hisDuty to
            // "1".
            rg_createdispute2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.rb_createdispute4:
                            myDuty = "0";
                            rb_createdispute2.setChecked(true);
                            break;
                        case R.id.rb_createdispute5:
                            myDuty = "1";
                            rb_createdispute1.setChecked(true);
                            break;
                        case R.id.rb_createdispute6:
                            myDuty = "2";
                            rb_createdispute3.setChecked(true);
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tears down before closing the form, so cleanup runs while this view is still the
            // current form.
            case R.id.hn_btn_back:
                OnDestroy();
                closeForm();
                break;
            case R.id.bt_disputereport:
                // Only hisDuty is checked. It is enough because the paired listeners set myDuty in
                // the same step.
                if (hisDuty == null) {
                    UiUtil.showToast(context, "请选择责任类型");
                } else {
                    // The first listener belongs to the back button and does nothing; only
                    // confirming calls submitAccidentCase.
                    UiUtils.showDialog(context, null, null, "确定提交吗？", "返回",
                            "确认", new OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                }
                            }, new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    //正常流程
                                    submitAccidentCase(1);

                                }
                            });
                }

                break;
            // The second submit path needs no duty choice, because type 2 leaves dutytype out of
            // the request.
            case R.id.bt_disputereport2:
                UiUtils.showDialog(context, null, null, "确定提交吗？", "返回",
                        "确认", new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                            }
                        }, new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                //正常流程
                                submitAccidentCase(2);

                            }
                        });
                break;

        }
    }

    /**
     * Builds the two party beans from the on-screen text and the chosen duties, then opens the
     * agreement form with type "1". Party "0" is the other side and "1" the user, matching the
     * order of the submit.
     */
    private void createAgreementByHand() {
        EntityBean hisBean = new EntityBean();
        hisBean.set("party", "0");
        hisBean.set("carownphone", tv_disputereport3.getText().toString().trim());
        hisBean.set("dutytype", hisDuty);
        hisBean.set("carownname", tv_disputereport1.getText().toString().trim());
        hisBean.set("casecarno", tv_disputereport2.getText().toString().trim());
        EntityBean myBean = new EntityBean();
        myBean.set("party", "1");
        myBean.set("carownphone", tv_disputereport6.getText().toString().trim());
        myBean.set("dutytype", myDuty);
        myBean.set("carownname", tv_disputereport4.getText().toString().trim());
        myBean.set("casecarno", tv_disputereport5.getText().toString().trim());
        // Order matters here: the other party comes first, the reverse of the casecarlist order in
        // submitAccidentCase.
        EntityBean[] accidentBean = {hisBean, myBean};
        CreateAgreementView createagreementview = new CreateAgreementView(context, accidentBean, appCaseno);
        createagreementview.setType("1");
        FrameworkManager.getInstance().showNewForm(context, createagreementview);
    }

    /**
     * createType becomes "disposetype" and also selects what happens after a successful reply. The
     * progress dialog opened here is closed by whichever callback runs; each checks isShowing, so
     * a second dismiss does nothing.
     */
    private void submitAccidentCase(final int createType) {
        processDialog = UiUtil.showProcessDialog(context, "加载数据中...");
        EntityBean bean = new EntityBean();
        EntityBean userinfo = mApplication.getLoginInfo().getBean("userinfo");
        // The plate comes from the screen, not the bean. It feeds both the request and the car
        // lookup below.
        String myCarNo = tv_disputereport5.getText().toString().trim();
        bean.set("appcaseno", appCaseno);
        bean.set("casecarno", myCarNo);
        String phoneNumber = userinfo.getString("mobilephone");
        bean.set("appphone", phoneNumber);
        bean.set("username", userinfo.getString("userflag"));
        bean.set("caselon", mApplication.getLongitude());
        bean.set("caselat", mApplication.getLatitude());
        bean.set("accidentplace", mApplication.getAddress());
        bean.set("sibmitdate", CommontUtils.getNowTime());
        bean.set("areaid", mApplication.getAreaid());
        bean.set("alarmtime", CommontUtils.getNowTime());
        bean.set("uid", mApplication.getKckpName());
        bean.set("token", mApplication.getToken());
        bean.set("accidenttype", infoBean[1].getString("accidentType"));
        bean.set("accidentdes", infoBean[1].getString("discription"));
        bean.set("disposetype", createType + "");
        // The lookup returns cartype, identification number and licence image, in that order. A
        // null or empty result leaves the three fields unchanged.
        List<String> carTypeCode = getCarTypeCode(myCarNo);
        if (carTypeCode != null && !carTypeCode.isEmpty()) {
            myCarType = carTypeCode.get(0);
            myCarFrameNo = carTypeCode.get(1);
            myCarPic = carTypeCode.get(2);
        }
        // Fills the user's side (party "1"). The same casecarId fills both driverlicence and
        // cardno, and the driver file number and image come from the licence bean passed to the
        // constructor.
        EntityBean bfBean = new EntityBean();
        String myName = tv_disputereport4.getText().toString().trim();
        bfBean.set("carownname", myName);
        bfBean.set("carownphone", phoneNumber);
        bfBean.set("driverlicence", infoBean[1].getString("casecarId"));
        bfBean.set("casecarno", tv_disputereport5.getText().toString().trim());
        bfBean.set("cartype", myCarType);
        bfBean.set("frameno", myCarFrameNo);
        bfBean.set("cardno", infoBean[1].getString("casecarId"));
        bfBean.set("driverfileno", myDrivingLiscenceBean.getString("driverfileno"));
        bfBean.set("drivernoimg", myDrivingLiscenceBean.getString("drivernoimg"));
        bfBean.set("drivingnoimg", myCarPic);
        bfBean.set("inscomcode", infoBean[1].getString("inscomcode"));
        bfBean.set("trafficinsno", infoBean[1].getString("trafficinsno"));
        bfBean.set("party", "1");
        // Fills the other side (party "0") from the screen text and infoBean[0].
        EntityBean dfBean = new EntityBean();
        dfBean.set("carownname", tv_disputereport1.getText().toString().trim());
        dfBean.set("carownphone", tv_disputereport3.getText().toString().trim());
        dfBean.set("casecarno", tv_disputereport2.getText().toString().trim());
        dfBean.set("cartype", infoBean[0].getString("carType"));
        dfBean.set("driverlicence", infoBean[0].getString("casecarId"));
        dfBean.set("cardno", infoBean[0].getString("casecarId"));
        dfBean.set("frameno", infoBean[0].getString("frameno"));
        dfBean.set("inscomcode", infoBean[0].getString("inscomcode"));
        dfBean.set("trafficinsno", infoBean[0].getString("trafficinsno"));
        dfBean.set("party", "0");
        // Duty codes are sent only on the normal path, type 1.
        if (createType == 1) {
            bfBean.set("dutytype", myDuty);
            dfBean.set("dutytype", hisDuty);

        }
        // The user's car is listed first, then the other party's.
        EntityBean[] casecarlist = {bfBean, dfBean};
        bean.set("casecarlist", casecarlist);
        // Posts to the submitCaseInfor service at the application's server URL. The result arrives
        // through the callbacks below.
        LoadDataManagerCar.getInstance(context).callService(null, mApplication.getServerUrl(), "kckphnapprest/submitCaseInfor", bean, new LoadDataManagerFather.OnRequestCompleteListener() {

            @Override
            public void onSuccess(String key, String service, Object object) {

                if (processDialog != null && processDialog.isShowing()) {
                    processDialog.dismiss();
                }
                EntityBean bean = (EntityBean) object;
                String restate = bean.getString("restate");
                String redes = bean.getString("redes");
                // Only a restate of "1" counts as success; any other value shows the server's
                // redes text instead.
                if ("1".equals(restate)) {
                    UiUtil.showToast(context, "提交成功");
                    // Type 1 opens the manual agreement built from the current choices; type 2
                    // opens the check form for the same case, with mode 2.
                    if (createType == 1) {
                        createAgreementByHand();
                    } else {
                        AccidentCheckView checkView = new AccidentCheckView(context, appCaseno, 2);
                        FrameworkManager.getInstance().showNewForm(context, checkView);
                    }

                } else {
                    UiUtil.showToast(context, redes);
                }
            }

            @Override
            public void onFinished(String key, String service) {

                if (processDialog != null && processDialog.isShowing()) {
                    processDialog.dismiss();
                }
            }

            @Override
            public void onError(String key, String service, LoadDataManagerFather.ResultType resultType) {

                if (processDialog != null && processDialog.isShowing()) {
                    processDialog.dismiss();
                }
                // Only Failure and NoNetWorks show a message; any other result type closes the
                // dialog silently.
                if (resultType == LoadDataManagerFather.ResultType.Failure) {
                    UiUtil.showToast(context, "连接超时，请检查网络后重试。");
                } else if (resultType == LoadDataManagerFather.ResultType.NoNetWorks) {
                    UiUtil.showToast(context, "无网络连接，请检查您的网络");
                }

            }
        });
    }

    /**
     * An empty or null plate returns null. Otherwise the result is a list that is either empty or
     * holds exactly three entries: cartype, identificationnum, and drivingnoimg defaulting to "".
     */
    private List<String> getCarTypeCode(String carNo) {
        List<String> myCarInfo = null;
        String value1;
        String value2;
        String value3;
        if (TextUtils.isEmpty(carNo)) {
            return myCarInfo;
        } else {
            myCarInfo = new ArrayList<>();
            // With bindingCar at 3 the loop stops at the first bean whose carno equals the plate.
            // If no bean matches, the list stays empty.
            if (bindingCar == 3) {
                // several bound cars: take the one whose number matches
                for (EntityBean bean : DrivingLicenceBeans) {
                    String getCarInfo = bean.getString("carno");
                    if (carNo.equals(getCarInfo)) {
                        value1 = bean.getString("cartype");
                        myCarInfo.add(value1);
                        value2 = bean.getString("identificationnum");
                        myCarInfo.add(value2);
                        value3 = bean.getString("drivingnoimg", "");
                        myCarInfo.add(value3);

                        break;
                    }
                }
            } else {
                // With any other bindingCar value the first licence bean is used without comparing
                // plates, so DrivingLicenceBeans must hold at least one entry.
                value1 = DrivingLicenceBeans[0].getString("cartype");
                myCarInfo.add(value1);
                value2 = DrivingLicenceBeans[0].getString("identificationnum");
                myCarInfo.add(value2);
                value3 = DrivingLicenceBeans[0].getString("drivingnoimg", "");
                myCarInfo.add(value3);

            }

        }
        return myCarInfo;
    }
}
