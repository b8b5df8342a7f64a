/*
 * Drives an accident-upload form that collects the other party's and the user's own vehicle,
 * driver and insurance details, then checks the other party's car and opens a DisputeView. The
 * constructor registers for camera results, init builds the layout and wires listeners, and
 * refresh loads the user's bound cars into carnoList and DrivingLicenceBeans and prefills fields
 * from the first one. freshCamera stores type and side before launching the camera, and
 * activityReturnBitmap reads both when OCR answers. getCpsno fills inscomcodes, which submit
 * reads. OnDestroy unregisters and nulls view, so late callbacks do nothing.
 */
package quarador.phone.com.bjjt_henan.compensate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILFMsgListener;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerCar;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.ui.AbstractSpinerAdapter;
import com.quarador.bjjt.util.AllCapTransformationMethod;
import com.quarador.bjjt.util.FileUtils;
import com.quarador.bjjt.util.PrefUtils;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.CheckCard;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;
import quarador.phone.com.bjjt_henan.Utils.PermissionHelper;
import quarador.phone.com.bjjt_henan.bindinginformation.BindCarView;
import quarador.phone.com.bjjt_henan.widget.BaseLFView;

/**
 * 事故上传页面
 */
public class AccidentLoadingView extends BaseLFView implements View.OnClickListener, AbstractSpinerAdapter.IOnItemSelectListener, ILSMsgListener, ILFMsgListener, MainActivity.OnActivityReturnBitmap {

    /**
     * Hosting context; the constructor casts it to MainActivity and freshCamera casts it to
     * Activity, so it must be a MainActivity instance.
     */
    private Context context = null;
    /**
     * Root of the inflated layout; set in initView and nulled in OnDestroy. Every network callback
     * checks it is non-null before touching widgets, so a response arriving after the form closed
     * is ignored.
     */
    private View view = null;
    private BaseApplication mApplication;

    /**
     * cameraIV1/cameraIV2 capture for the other party (side 0);
     * iv_accidentLoad_licCamera/iv_accidentLoad_car capture for the own side (side 1).
     */
    private ImageView cameraIV1, cameraIV2, iv_accidentLoad_licCamera, iv_accidentLoad_car;
    /**
     * carnumTV and tv_accidentLoad_carFirst hold the one-character plate prefix picked from
     * carnoStrs; a full plate is always built as that prefix followed by the typed, upper-cased
     * tail.
     */
    private TextView carnumTV, otherGetTV, myGetTV, tv_title, et_accidentloadingpic4, tv_accidentLoad_getInsuranceNUM, tv_accidentLoad_carFirst;
    private Button bt_accidentloading, bt_accidentloading_record;
    private RadioGroup rg_accident1, rg_accidentLoad;
    /**
     * rb_accident_1/rb_accident_2 set dfCarType for the other car;
     * rb_accidentLoad_littleCar/rb_accidentLoad_bigCar set bfCarType for the own car.
     */
    private RadioButton rb_accident_1, rb_accident_2, rb_accidentLoad_littleCar, rb_accidentLoad_bigCar;
    private LinearLayout hn_btn_back, carnumLLayout, ll_myInfo_noBinding, ll_myInfo_binding, ll_accidentLoad_DangAnNUM, ll_accidentLoad_SetDangAnNUM, ll_accidentLoad_carFirst;
    /**
     * et_accidentloadingpic1/2/3 hold the other party's name, plate tail and phone;
     * et_accidentloadingpic5 holds the own name in the bound layout; the et_accidentLoad_* fields
     * hold own data for the unbound layout.
     */
    private EditText et_accidentloadingpic1, et_accidentloadingpic2, et_accidentloadingpic3, et_accidentloadingpic5, et_accdentidcardhe, framnoET, otherInsnoET, myInsnoET, et_accdentidcardme,
            et_accidentLoad_tel, et_accidentLoad_framno, et_accidentLoad_enterName, et_accidentLoad_pleaseEnterCarNUM, et_accidentLoad_driverNUM, et_accidentLoad_insuranceNUM, et_accidentLoad_DangAnNUM, et_ll_dangAnBianHao;
    /**
     * carnoStrs is the prefix list used by both prefix popups; carnoList holds the plates of the
     * user's bound cars and backs the rl_accidentloading popup.
     */
    private List<String> carnoStrs, carnoList;
    private RelativeLayout rl_accidentloading;
    /**
     * Case number passed in by the caller; sent with every insurance query and copied into the
     * own-side submit bean.
     */
    private String appCaseNo;

    /**
     * Read once in initMyView from preferences key "binding_car", default 0; it selects which
     * own-side block is shown, validated and submitted.
     */
    private int bindingCar; //判断用户是是否绑定已方车辆
    /**
     * Written together with type just before the camera starts and read only when the OCR response
     * arrives.
     */
    private int side; //0-对方车辆的照片识别的，1-己方车辆的照片识别的
    /**
     * Either "5" or "6"; picks the camera overlay, is sent to the OCR service and routes the
     * recognised fields.
     */
    private String type; //识别证件的类型

    /**
     * processDialog is shared by the OCR request and the bound-car load; cpsDialog is created on
     * the first insurance query and reshown on later ones.
     */
    private Dialog processDialog, cpsDialog;

    /**
     * The three ...HasBinding values are set in initMyView from myDrivingLiscenceBean and the
     * login user info and used to prefill own-side fields.
     */
    private String nameHasBinding;
    private String numHasBinding;
    private String phoneHasBinding;
    private String accidentType;
    private String discription; //事故描述
    /**
     * Each is "1" or "2" once a radio button is checked and null before; ifEdittextNull refuses to
     * submit while the needed one is null.
     */
    private String dfCarType, bfCarType;
    /**
     * Must be non-null when initMyView runs; checkCarsValid may write "driverfileno" into it
     * before handing it to DisputeView.
     */
    private EntityBean myDrivingLiscenceBean; //绑定车的基本信息
    /**
     * Replaced by each successful bound-car load; getMyFrameno searches it, so it must be loaded
     * before any lookup of a bound car's frame number.
     */
    private EntityBean[] DrivingLicenceBeans; //所有车的基本信息
    /**
     * Filled by getCpsno with plate to inscomcode pairs; submit looks up each side by its exact
     * casecarno string.
     */
    private EntityBean inscomcodes = new EntityBean(); //查询到的承保公司，按车牌号

    /**
     * Registers this view with MainActivity so camera results reach activityReturnBitmap;
     * OnDestroy removes the registration.
     */
    public AccidentLoadingView(Context context, String appCaseNo, EntityBean myDrivingLiscenceBean, String accidentType, String discription) {
        super(context);
        this.context = context;
        this.appCaseNo = appCaseNo;
        this.mApplication = ((MainActivity) context).getAppData();
        this.myDrivingLiscenceBean = myDrivingLiscenceBean;
        this.accidentType = accidentType;
        this.discription = discription;
        if (context instanceof MainActivity) {
            ((MainActivity) context).setOnActivityReturnBitmap(this);
        }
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
        checkBindingCarInfo();
    }

    @Override
    public void init() {
        initView();
        regEvent(true);
        initData();
        setScrollLisener(view.findViewById(R.id.accidentloading_sv));
    }

    private void initData() {
        // Empty list that checkBindingCarInfo fills with plates of bound cars.
        carnoList = new ArrayList<>();
    }

    private void initView() {
        // Inflates the layout first, since every later findViewById reads from view; initHelpView
        // comes from the base class and receives the case number.
        view = View.inflate(context, R.layout.view_accidentloading, null);
        initAllView();
        initHisView();
        initMyView();
        initHelpView(view, appCaseNo);
    }

    private void initAllView() {
        hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("事故上传");
        bt_accidentloading = (Button) view.findViewById(R.id.bt_accidentloading);
        bt_accidentloading_record = (Button) view.findViewById(R.id.bt_accidentloading_record);

        // Colours the word "提交" white inside the accident_commit string resource before showing it
        // on the submit button.
        String str = context.getResources().getString(R.string.accident_commit);
        bt_accidentloading.setText(CommontUtils.changeStrColor(str, "提交", Color.WHITE));

        // Also used to split recognised or prefilled plates into prefix and tail.
        carnoStrs = CommontUtils.getCarnoShorts();
        ll_myInfo_noBinding = (LinearLayout) view.findViewById(R.id.ll_myInfo_noBinding);
        ll_myInfo_binding = (LinearLayout) view.findViewById(R.id.ll_myInfo_binding);
    }

    /**
     * 初始化上半部分：对方车辆信息
     */
    private void initHisView() {
        // Checking either button fires the listener set in regEvent, which writes dfCarType.
        rg_accident1 = (RadioGroup) view.findViewById(R.id.rg_accident1);
        rb_accident_1 = (RadioButton) view.findViewById(R.id.rb_accident_1);
        rb_accident_2 = (RadioButton) view.findViewById(R.id.rb_accident_2);

        et_accidentloadingpic1 = (EditText) view.findViewById(R.id.et_accidentloadingpic1);
        et_accidentloadingpic2 = (EditText) view.findViewById(R.id.et_accidentloadingpic2);
        et_accidentloadingpic3 = (EditText) view.findViewById(R.id.et_accidentloadingpic3);
        et_accdentidcardhe = (EditText) view.findViewById(R.id.et_accdentidcardhe);
        framnoET = (EditText) view.findViewById(R.id.et_frameno);

        carnumLLayout = (LinearLayout) view.findViewById(R.id.load_ll_carnum);
        carnumTV = (TextView) view.findViewById(R.id.load_tv_carnum);

        // The transformation only changes how the text is displayed; every read below upper-cases
        // the text again before comparing or sending it.
        framnoET.setTransformationMethod(new AllCapTransformationMethod()); //车架号设置都大写
        et_accidentloadingpic2.setTransformationMethod(new AllCapTransformationMethod()); //车牌号设置都是大写
        et_accdentidcardhe.setTransformationMethod(new AllCapTransformationMethod()); //身份证设置都是大写

        //设置车牌号后面的编辑框最大长度为7
        et_accidentloadingpic2.setFilters(new InputFilter[]{new MaxLengthFilter(7, context)});

        otherInsnoET = (EditText) view.findViewById(R.id.aload_et_otherinsno);
        otherGetTV = (TextView) view.findViewById(R.id.aload_tv_otherget);

        cameraIV1 = (ImageView) view.findViewById(R.id.iv_other_camera1);
        cameraIV2 = (ImageView) view.findViewById(R.id.iv_other_camera2);
    }

    /**
     * 初始化下半部分：己方车辆信息
     */
    private void initMyView() {

        // Absent key gives 0, the unbound layout.
        bindingCar = PrefUtils.getInt(context, "binding_car", 0);

        et_accidentloadingpic4 = (TextView) view.findViewById(R.id.et_accidentloadingpic4);
        et_accidentloadingpic5 = (EditText) view.findViewById(R.id.et_accidentloadingpic5);
        et_accdentidcardme = (EditText) view.findViewById(R.id.et_accdentidcardme);
        et_accidentLoad_tel = (EditText) view.findViewById(R.id.et_accidentLoad_tel);
        // The licence number and owner name come from the bean passed to the constructor; the
        // phone comes from the logged-in user's info.
        numHasBinding = myDrivingLiscenceBean.getString("cardno"); //获取驾驶证号
        nameHasBinding = myDrivingLiscenceBean.getString("carownername"); //获取姓名
        phoneHasBinding = mApplication.getLoginInfo().getBean("userinfo").getString("mobilephone");//获取手机号
        // These prefills go to the bound-layout fields and the shared phone field; the final else
        // branch below also copies them into the unbound entry fields.
        et_accidentLoad_tel.setText(phoneHasBinding);
        et_accdentidcardme.setText(numHasBinding);
        et_accidentloadingpic5.setText(nameHasBinding);
        rl_accidentloading = (RelativeLayout) view.findViewById(R.id.rl_accidentloading);

        et_accdentidcardme.setTransformationMethod(new AllCapTransformationMethod()); //身份证设置都是大写

        myInsnoET = (EditText) view.findViewById(R.id.aload_et_myinsno);
        myGetTV = (TextView) view.findViewById(R.id.aload_tv_myget);

        rg_accidentLoad = (RadioGroup) view.findViewById(R.id.rg_accidentLoad);
        rb_accidentLoad_littleCar = (RadioButton) view.findViewById(R.id.rb_accidentLoad_littleCar);
        rb_accidentLoad_bigCar = (RadioButton) view.findViewById(R.id.rb_accidentLoad_bigCar);
        ll_accidentLoad_carFirst = (LinearLayout) view.findViewById(R.id.ll_accidentLoad_carFirst);
        ll_accidentLoad_DangAnNUM = (LinearLayout) view.findViewById(R.id.ll_accidentLoad_DangAnNUM);
        ll_accidentLoad_SetDangAnNUM = (LinearLayout) view.findViewById(R.id.ll_accidentLoad_SetDangAnNUM);
        LinearLayout ll_setName = (LinearLayout) view.findViewById(R.id.ll_setName);
        LinearLayout ll_dangAnBianHao = (LinearLayout) view.findViewById(R.id.ll_dangAnBianHao);
        LinearLayout ll_dangAnBianHaoEdit = (LinearLayout) view.findViewById(R.id.ll_dangAnBianHaoEdit);
        et_accidentLoad_DangAnNUM = (EditText) view.findViewById(R.id.et_accidentLoad_DangAnNUM);
        tv_accidentLoad_getInsuranceNUM = (TextView) view.findViewById(R.id.tv_accidentLoad_getInsuranceNUM);
        tv_accidentLoad_carFirst = (TextView) view.findViewById(R.id.tv_accidentLoad_carFirst);
        iv_accidentLoad_licCamera = (ImageView) view.findViewById(R.id.iv_accidentLoad_licCamera);
        iv_accidentLoad_car = (ImageView) view.findViewById(R.id.iv_accidentLoad_car);
        et_accidentLoad_enterName = (EditText) view.findViewById(R.id.et_accidentLoad_enterName);
        et_accidentLoad_pleaseEnterCarNUM = (EditText) view.findViewById(R.id.et_accidentLoad_pleaseEnterCarNUM);
        et_ll_dangAnBianHao = (EditText) view.findViewById(R.id.et_ll_dangAnBianHao);
        et_accidentLoad_framno = (EditText) view.findViewById(R.id.et_accidentLoad_framno);
        et_accidentLoad_driverNUM = (EditText) view.findViewById(R.id.et_accidentLoad_driverNUM);
        et_accidentLoad_insuranceNUM = (EditText) view.findViewById(R.id.et_accidentLoad_insuranceNUM);

        et_accidentLoad_pleaseEnterCarNUM.setTransformationMethod(new AllCapTransformationMethod()); //车牌号设置都是大写
        et_accidentLoad_framno.setTransformationMethod(new AllCapTransformationMethod());//车架号设置都是大写
        et_accidentLoad_driverNUM.setTransformationMethod(new AllCapTransformationMethod());//驾驶证号设置都是大写

        //设置车牌号后面的编辑框最大长度为7
        et_accidentLoad_pleaseEnterCarNUM.setFilters(new InputFilter[]{new MaxLengthFilter(7, context)});

        // Bound motor vehicle: shows the bound block and hides every file-number row, so no file
        // number is asked for.
        if (bindingCar == 3) { //绑定机动车
            bt_accidentloading_record.setVisibility(View.VISIBLE);
            ll_myInfo_noBinding.setVisibility(View.GONE);
            ll_myInfo_binding.setVisibility(View.VISIBLE);
            ll_accidentLoad_DangAnNUM.setVisibility(View.GONE);
            ll_accidentLoad_SetDangAnNUM.setVisibility(View.GONE);
            ll_dangAnBianHao.setVisibility(View.GONE);
            ll_dangAnBianHaoEdit.setVisibility(View.GONE);

        } else if (bindingCar == 0) { //未绑
            bt_accidentloading_record.setVisibility(View.GONE);
            ll_myInfo_noBinding.setVisibility(View.VISIBLE);
            ll_myInfo_binding.setVisibility(View.GONE);
            ll_accidentLoad_DangAnNUM.setVisibility(View.VISIBLE);
            ll_accidentLoad_SetDangAnNUM.setVisibility(View.VISIBLE);

        } else if (bindingCar == 1) { //绑定非机动车
            bt_accidentloading_record.setVisibility(View.VISIBLE);
            ll_myInfo_noBinding.setVisibility(View.GONE);
            ll_myInfo_binding.setVisibility(View.VISIBLE);
            ll_accidentLoad_DangAnNUM.setVisibility(View.GONE);
            ll_accidentLoad_SetDangAnNUM.setVisibility(View.GONE);
            ll_dangAnBianHao.setVisibility(View.VISIBLE);
            ll_dangAnBianHaoEdit.setVisibility(View.VISIBLE);
        } else {
            bt_accidentloading_record.setVisibility(View.GONE);
            ll_myInfo_noBinding.setVisibility(View.VISIBLE);
            ll_myInfo_binding.setVisibility(View.GONE);
            ll_accidentLoad_DangAnNUM.setVisibility(View.GONE);
            ll_accidentLoad_SetDangAnNUM.setVisibility(View.GONE);
            et_accidentLoad_enterName.setText(nameHasBinding);
            et_accidentLoad_driverNUM.setText(numHasBinding); //默认填写驾驶证号码
            et_accidentLoad_tel.setText(phoneHasBinding);
        }
    }

    /**
     * With true, attaches this object as the click and message listener; with false, clears the
     * click listeners and removes the message listeners. Every widget is null-checked, so calling
     * it before initView has no effect on widgets.
     */
    private void regEvent(boolean isReg) {
        if (hn_btn_back != null) {
            hn_btn_back.setOnClickListener(isReg ? this : null);
        }
        if (bt_accidentloading != null) {
            bt_accidentloading.setOnClickListener(isReg ? this : null);
        }
        if (bt_accidentloading_record != null) {
            bt_accidentloading_record.setOnClickListener(isReg ? this : null);
        }
        if (rl_accidentloading != null) {
            rl_accidentloading.setOnClickListener(isReg ? this : null);
        }

        if (rg_accident1 != null) {
            // Only records the other car's type code; "1" matches the button setOtherCarInfo
            // checks for "小型" types and "2" the one for "大型".
            rg_accident1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.rb_accident_1:
                            dfCarType = "1";
                            break;
                        case R.id.rb_accident_2:
                            dfCarType = "2";
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        if (rg_accidentLoad != null) {
            // Same mapping for the own car, stored in bfCarType.
            rg_accidentLoad.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.rb_accidentLoad_littleCar:
                            bfCarType = "1";
                            break;
                        case R.id.rb_accidentLoad_bigCar:
                            bfCarType = "2";
                    }
                }
            });
        }

        if (isReg) {
            // Makes onLSMsg and onLFMsg receive framework messages for this form.
            addILSMsgListener(this);
            addILFMsgListener(this);
        } else {
            removeILSMsgListener(this);
            removeILFMsgListener(this);
        }

        if (carnumLLayout != null) {
            carnumLLayout.setOnClickListener(isReg ? this : null);
        }
        if (otherGetTV != null) {
            otherGetTV.setOnClickListener(isReg ? this : null);
        }
        if (myGetTV != null) {
            myGetTV.setOnClickListener(isReg ? this : null);
        }
        if (cameraIV1 != null) {
            cameraIV1.setOnClickListener(isReg ? this : null);
        }
        if (cameraIV2 != null) {
            cameraIV2.setOnClickListener(isReg ? this : null);
        }

        if (ll_accidentLoad_carFirst != null) {
            ll_accidentLoad_carFirst.setOnClickListener(isReg ? this : null);
        }

        if (tv_accidentLoad_getInsuranceNUM != null) {
            tv_accidentLoad_getInsuranceNUM.setOnClickListener(isReg ? this : null);
        }

        if (iv_accidentLoad_licCamera != null) {
            iv_accidentLoad_licCamera.setOnClickListener(isReg ? this : null);
        }

        if (iv_accidentLoad_car != null) {
            iv_accidentLoad_car.setOnClickListener(isReg ? this : null);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.hn_btn_back:
                    // Tears down listeners and dialogs before closing, the same path onLFMsg takes
                    // for -10.
                    OnDestroy();
                    closeForm();
                    break;
                case R.id.iv_other_camera1:
                    // side is set after the launch, which is fine because the OCR result arrives
                    // later through activityReturnBitmap.
                    freshCamera("5");
                    side = 0;
                    break;
                case R.id.iv_other_camera2:
                    freshCamera("6");
                    side = 0;
                    break;
                case R.id.load_ll_carnum:
                    // The popup reports the chosen index back through onItemClick with this
                    // anchor, which writes carnumTV.
                    UiUtil.showSelectPopWindow(context, carnoStrs, this, carnumLLayout, true);
                    break;
                case R.id.aload_tv_otherget:
                    // Checks plate first, then frame number; each check shows its own toast, so at
                    // most one message appears per click.
                    if (checkOtherCarno()) {
                        String otherCarno = et_accidentloadingpic2.getText().toString().trim().toUpperCase();
                        // The full plate is the prefix text followed by the upper-cased tail,
                        // matching how checkOtherCarno and submit build it.
                        otherCarno = carnumTV.getText().toString() + otherCarno;

                        if (checkOtherFrameno()) {
                            String otherFrameno = framnoET.getText().toString().trim().toUpperCase();
                            getCpsno(otherCarno, otherFrameno);
                            // Clears the old insurance number at once; getCpsno fills it again
                            // only if the query returns a valid policy.
                            otherInsnoET.setText("");
                        }
                    }
                    break;
                case R.id.iv_accidentLoad_licCamera:
                    freshCamera("5");
                    side = 1;
                    break;
                case R.id.iv_accidentLoad_car:
                    freshCamera("6");
                    side = 1;
                    break;
                case R.id.ll_accidentLoad_carFirst:
                    UiUtil.showSelectPopWindow(context, carnoStrs, this, ll_accidentLoad_carFirst, true);
                    break;
                case R.id.tv_accidentLoad_getInsuranceNUM:
                    // Builds both parties' plates and frame numbers so the own unbound entry can
                    // be checked against the other side before querying.
                    String duiFangCarNumber = carnumTV.getText().toString().trim() + et_accidentloadingpic2.getText().toString().trim().toUpperCase();
                    String duiFangCarVin = framnoET.getText().toString().trim().toUpperCase();
                    String tv_accidentload_carfirst = tv_accidentLoad_carFirst.getText().toString().trim();
                    String et_accidentload_pleaseentercarnum = et_accidentLoad_pleaseEnterCarNUM.getText().toString().trim().toUpperCase();
                    String myCarNumber = tv_accidentload_carfirst + et_accidentload_pleaseentercarnum;
                    String et_accidentload_framno = et_accidentLoad_framno.getText().toString().trim().toUpperCase();


                    // Checks run in order: own tail present, plates differ, own plate valid, own
                    // frame present, frames differ, own frame valid; the first failure toasts and
                    // ends the click.
                    if (TextUtils.isEmpty(et_accidentload_pleaseentercarnum)) {
                        UiUtil.showToast(context, "请输入本方车牌号");
                        return;
                    } else if (TextUtils.equals(duiFangCarNumber, myCarNumber)) {
                        UiUtil.showToast(context, "对方的车牌号不能同己方一致");
                        return;
                    } else if (!StringUtils.isCar(myCarNumber)) {
                        UiUtil.showToast(context, "己方车牌号格式不正确");
                        return;
                    } else if (TextUtils.isEmpty(et_accidentload_framno)) {
                        UiUtil.showToast(context, "请输入本方车架号");
                        return;
                    } else if (TextUtils.equals(duiFangCarVin, et_accidentload_framno)) {
                        UiUtil.showToast(context, "对方的车架号不能同己方一致");
                        return;
                    } else if (!CommontUtils.isCarvin(et_accidentload_framno)) {
                        UiUtil.showToast(context, "本方车架号格式不正确");
                        return;
                    }
                    // getCpsno later routes the result to et_accidentLoad_insuranceNUM by matching
                    // this same prefix-plus-tail plate.
                    getCpsno(myCarNumber, et_accidentload_framno);
                    et_accidentLoad_insuranceNUM.setText("");
                    break;

                case R.id.rl_accidentloading:
                    // Lists only plates loaded from the server; an empty list gives an empty
                    // popup.
                    UiUtil.showSelectPopWindow(context, carnoList, this, this.rl_accidentloading, true);
                    break;
                case R.id.aload_tv_myget:
                    // Bound layout: the plate comes from the chosen bound car, and its frame
                    // number is looked up in DrivingLicenceBeans rather than typed.
                    String mycarno = et_accidentloadingpic4.getText().toString().trim();

                    if (TextUtils.isEmpty(mycarno)) {
                        UiUtil.showToast(context, "请选择本方车牌号");
                        return;
                    }

                    String myframeno = getMyFrameno();
                    getCpsno(mycarno, myframeno);
                    myInsnoET.setText("");
                    break;
                case R.id.bt_accidentloading: //提交数据
                    // submit runs only when every check for the current bindingCar state passes.
                    if (ifEdittextNull()) {
                        submit();
                    }
                    break;
                case R.id.bt_accidentloading_record: //进到机动车绑定页面
                    // After a successful binding, onLSMsg with message 99 reloads the bound-car
                    // list.
                    BindCarView bindcarview = new BindCarView(context, null);
                    FrameworkManager.getInstance().showNewForm(context, bindcarview);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void freshCamera(String type) {
        // Only launches the camera when the permission check returns true; otherwise nothing
        // happens and type stays unchanged.
        boolean flag = PermissionHelper.checkCameraPermissions(context);
        if (flag) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The overlay image depends on type; "6" and "5" get different backgrounds, and other
            // codes get none.
            if (TextUtils.equals("6", type)) {
                bundle.putInt("backGroundResourceId", R.mipmap.xsz_5);
            } else if (TextUtils.equals("5", type)) {
                bundle.putInt("backGroundResourceId", R.mipmap.jsz_4);
            }
            intent.putExtras(bundle);
            // Saved for activityReturnBitmap, which sends it to OCR and uses it to pick the target
            // fields.
            this.type = type;
            intent.setClass(context, HeNanSurfaceViewCameraActivity.class);
            ((Activity) context).startActivityForResult(intent, 96);
        }
    }

    @Override
    public void activityReturnBitmap(int requestCode, int resultCode, Intent data) {
        // Ignores results for other request codes and cancelled captures.
        if (requestCode == 96 && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("image");
            if (TextUtils.isEmpty(path)) {
                UiUtil.showToast(context, "拍照图片有误，请重新拍照！");
            } else {
                // The photo file is encoded to a String by FileUtils and sent with the stored
                // type; the dialog is dismissed on success and error.
                String imageStr = FileUtils.File2byte(new File(path), true);
                processDialog = UiUtil.showProcessDialog(context, "正在识别,请稍后...");
                ApiImpI.getInstance(context.getApplicationContext()).getOcrInfo(imageStr, type, new ApiImpI.RequestCallBack() {
                    @Override
                    public void onError(String error) {
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                        UiUtil.showToast(context, "图像识别失败，请重新拍照或者手动填写");
                    }

                    @Override
                    public void onSuccess(Object result) {
                        try {

                            if (processDialog != null && processDialog.isShowing()) {
                                processDialog.dismiss();
                            }
                            // Skips all UI work if the form was destroyed while OCR was running.
                            if (view != null) {
                                EntityBean bean = (EntityBean) result;
                                String restate = bean.getString("restate");
                                // Fields are filled only when restate is "1" and data is present;
                                // any other reply falls through to the redes toast.
                                if ("1".equals(restate)) {
                                    EntityBean dataBean = bean.getBean("data");
                                    if (dataBean != null) {
                                        // type and side are read when the response arrives, so
                                        // they reflect the last camera launch; side 1 fills the
                                        // own-side entry fields.
                                        if (TextUtils.equals("6", type) && side == 1) { //行驶证识别
                                            String carno = dataBean.getString("carno");
                                            String vin = dataBean.getString("vin");
                                            // A plate is split only after passing isCar. Example:
                                            // "X12345" whose first character is absent from
                                            // carnoStrs gives indexOf -1, which becomes 0, so the
                                            // prefix shows carnoStrs.get(0) and the tail shows
                                            // "12345".
                                            if (StringUtils.isCar(carno)) {
                                                int pos = carnoStrs.indexOf(carno.substring(0, 1));
                                                pos = pos == -1 ? 0 : pos;
                                                tv_accidentLoad_carFirst.setText(carnoStrs.get(pos));
                                                String end = carno.substring(1);
                                                et_accidentLoad_pleaseEnterCarNUM.setText(end);
                                            }
                                            // The frame number is written only if it passes
                                            // isCarvin, so a bad reading leaves the existing text.
                                            if (CommontUtils.isCarvin(vin)) {
                                                et_accidentLoad_framno.setText(vin);
                                            }
                                        } else if (TextUtils.equals("5", type) && side == 1) { //驾驶证识别
                                            String name = dataBean.getString("name");
                                            String idCartd = dataBean.getString("cardno");
                                            // Name and licence number are each written only when
                                            // valid, so a partly recognised card fills just the
                                            // good fields.
                                            if (CommontUtils.isChinaName(name)) {
                                                et_accidentLoad_enterName.setText(name);
                                            }
                                            if (CheckCard.IDCardValidate(idCartd)) {
                                                et_accidentLoad_driverNUM.setText(idCartd);
                                            }
                                        }

                                        // side 0 sends the same kinds of data to the other party's
                                        // fields.
                                        if (TextUtils.equals("6", type) && side == 0) {
                                            String carno = dataBean.getString("carno");
                                            String vin = dataBean.getString("vin");
                                            if (StringUtils.isCar(carno)) {
                                                int pos = carnoStrs.indexOf(carno.substring(0, 1));
                                                pos = pos == -1 ? 0 : pos;
                                                carnumTV.setText(carnoStrs.get(pos));
                                                String end = carno.substring(1);
                                                et_accidentloadingpic2.setText(end);
                                            }
                                            if (CommontUtils.isCarvin(vin)) {
                                                framnoET.setText(vin);
                                            }
                                        } else if (TextUtils.equals("5", type) && side == 0) {
                                            String name = dataBean.getString("name");
                                            String idCartd = dataBean.getString("cardno");
                                            if (CommontUtils.isChinaName(name)) {
                                                et_accidentloadingpic1.setText(name);
                                            }
                                            if (CheckCard.IDCardValidate(idCartd)) {
                                                et_accdentidcardhe.setText(idCartd);
                                            }
                                        }
                                        // Returning here skips the redes toast meant for failed
                                        // recognition.
                                        return;
                                    }
                                }
                                // Shown when restate is not "1" or when a successful reply has no
                                // data.
                                String redes = bean.getString("redes");
                                UiUtil.showToast(context, redes);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * 检查对方车牌号
     *
     * @return
     */
    private boolean checkOtherCarno() {
        // Returns true only when the tail is non-empty, prefix plus tail passes isCar, and the
        // plate differs from the own plate; every false path shows one toast.
        String otherCarno = et_accidentloadingpic2.getText().toString().trim().toUpperCase();

        if (StringUtils.isEmpty(otherCarno)) {
            UiUtil.showToast(context, "对方的车牌号为空");
        } else {

            otherCarno = carnumTV.getText().toString() + otherCarno;
            if (!StringUtils.isCar(otherCarno)) {
                UiUtil.showToast(context, "对方的车牌号格式不正确");
            } else {
                // State 3 compares with the chosen bound plate; every other state compares with
                // the prefix plus tail of the own entry.
                if (bindingCar == 3) {// 己方绑定的机动车
                    String myCarno = et_accidentloadingpic4.getText().toString().trim();
                    if (TextUtils.equals(otherCarno, myCarno)) {
                        UiUtil.showToast(context, "对方的车牌号不能同己方一致");
                        return false;
                    }
                } else {
                    String myCarno = tv_accidentLoad_carFirst.getText().toString() + et_accidentLoad_pleaseEnterCarNUM.getText().toString().trim().toUpperCase();
                    if (TextUtils.equals(otherCarno, myCarno)) {
                        UiUtil.showToast(context, "对方的车牌号不能同己方一致");
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 检查对方车架号
     *
     * @return
     */
    private boolean checkOtherFrameno() {
        // Returns true only when the other frame number is present, valid and different from the
        // own one, each failure showing one toast.
        String vin = framnoET.getText().toString().trim().toUpperCase();
        if (StringUtils.isEmpty(vin)) {
            UiUtil.showToast(context, "对方车架号为空");
        } else if (!CommontUtils.isCarvin(vin)) {
            UiUtil.showToast(context, "请对方输入正确的车架号");
        } else {
            if (bindingCar == 3) {
                // In state 3 the own frame number is the one stored for the chosen bound plate,
                // found via getMyFrameno.
                String myFrameno = getMyFrameno();
                if (TextUtils.equals(vin, myFrameno)) {
                    UiUtil.showToast(context, "对方的车架号不能同己方一致");
                    return false;
                }
            } else {
                // The own typed frame number is upper-cased but not trimmed before the comparison.
                if (TextUtils.equals(vin, et_accidentLoad_framno.getText().toString().toUpperCase())) {
                    UiUtil.showToast(context, "对方的车架号不能同己方一致");
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 根据车牌号和车架号<br>
     * 查询交强险号
     */
    private void getCpsno(String carno, String frameno) {

        // uid comes from getKckpName, not from the user id used by checkBindingCarInfo.
        String uid = mApplication.getKckpName();
        String token = mApplication.getToken();
        // The dialog is built once and reshown on later queries; OnDestroy dismisses it and nulls
        // it.
        if (cpsDialog == null) {
            cpsDialog = UiUtil.showProcessDialog(context, "查询承保信息中");
        } else {
            cpsDialog.show();
        }

        ApiImpI.getInstance(context).searchCpsNum(uid, token, carno, frameno, appCaseNo, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String error) {

                if (cpsDialog != null && cpsDialog.isShowing()) {
                    cpsDialog.dismiss();
                }

                // Empty error messages produce no toast.
                if (!TextUtils.isEmpty(error)) {
                    UiUtil.showToast(context, error);
                }
            }

            @Override
            public void onSuccess(Object result) {
                if (cpsDialog != null && cpsDialog.isShowing()) {
                    cpsDialog.dismiss();
                }
                if (view != null) {
                    EntityBean bean = (EntityBean) result;
                    String restate = bean.getString("restate");
                    if (TextUtils.equals(restate, "1")) {
                        //正常返回

                        EntityBean dataBean = bean.getBean("data");
                        // Only isVaild "0" fills a field; any other value leaves all insurance
                        // fields empty, since the caller cleared them before querying.
                        String valid = dataBean.getString("isVaild");
                        if (TextUtils.equals(valid, "0")) { //交强险存在
                            String carno = dataBean.getString("casecarno");

                            String insno = dataBean.getString("trafficinsno");
                            // Records the insurer code under the plate the service returned, so
                            // submit finds it only if that plate equals the submitted casecarno.
                            inscomcodes.set(carno, dataBean.getString("inscomcode"));
                            String mycarno = et_accidentloadingpic4.getText().toString().trim();

                            String tv_accidentload_carfirst = tv_accidentLoad_carFirst.getText().toString().trim();
                            String et_accidentload_pleaseentercarnum = et_accidentLoad_pleaseEnterCarNUM.getText().toString().trim().toUpperCase();
                            String myCarNumber = tv_accidentload_carfirst + et_accidentload_pleaseentercarnum;

                            // The target field is chosen by plate: a match with the own typed
                            // plate fills the unbound field, a match with the chosen bound plate
                            // fills myInsnoET, and anything else goes to the other party.
                            if (TextUtils.equals(carno, myCarNumber)) {
                                et_accidentLoad_insuranceNUM.setText(insno);
                            } else if (TextUtils.equals(carno, mycarno)) {
                                myInsnoET.setText(insno);
                            } else {
                                otherInsnoET.setText(insno);
                            }
                        }

                    } else {
                        // On a non-"1" restate the service message is shown if not empty.
                        String error = bean.getString("redes");
                        if (!TextUtils.isEmpty(error)) {
                            UiUtil.showToast(context, error);
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取己方车架号
     */
    private String getMyFrameno() {
        // Linear search of the loaded bound cars for the chosen plate; returns the first match's
        // identificationnum, or null when no car has that plate.
        String mycarno = et_accidentloadingpic4.getText().toString().trim();
        for (EntityBean bean : DrivingLicenceBeans) {
            String getCarInfo = bean.getString("carno");
            if (mycarno.equals(getCarInfo)) {
                String frameno = bean.getString("identificationnum");
                return frameno;
            }
        }
        return null;

    }

    /**
     * 提交
     */
    private void submit() {
        // Index 0 holds the other party and index 1 the own side; checkCarsValid reads index 0 for
        // its check.
        EntityBean hisBean = new EntityBean(); //对方的数据
        hisBean.set("carType", dfCarType); //对方车辆类型
        hisBean.set("carownname", et_accidentloadingpic1.getText().toString().trim());
        String selectShort = carnumTV.getText().toString();
        // Same prefix-plus-tail plate used in validation and insurance lookup, so the inscomcodes
        // key can match.
        hisBean.set("casecarno", selectShort + et_accidentloadingpic2.getText().toString().trim().toUpperCase());
        hisBean.set("casecarphone", et_accidentloadingpic3.getText().toString().trim());
        hisBean.set("casecarId", et_accdentidcardhe.getText().toString().trim().toUpperCase());
        hisBean.set("frameno", framnoET.getText().toString().trim().toUpperCase());
        hisBean.set("trafficinsno", otherInsnoET.getText().toString().trim());

        EntityBean myBean = new EntityBean(); //己方数据
        // States 3 and 1 take own data from the bound block and the chosen bound car; every other
        // state takes it from the free-entry fields.
        if (bindingCar == 3 || bindingCar == 1) {
            myBean.set("carownname", et_accidentloadingpic5.getText().toString().trim());
            myBean.set("casecarno", et_accidentloadingpic4.getText().toString().trim());
            myBean.set("casecarId", et_accdentidcardme.getText().toString().trim().toUpperCase());
            myBean.set("accidentType", accidentType); //事故类型
            myBean.set("discription", discription); //事故描述
            myBean.set("appCaseNo", appCaseNo);
            // Frame number of the chosen bound plate, or null if getMyFrameno finds none.
            myBean.set("frameno", getMyFrameno()); //车架号
            myBean.set("trafficinsno", myInsnoET.getText().toString().trim());
        } else {
            myBean.set("carownname", et_accidentLoad_enterName.getText().toString().trim());
            myBean.set("casecarno", tv_accidentLoad_carFirst.getText().toString() + et_accidentLoad_pleaseEnterCarNUM.getText().toString().trim().toUpperCase());
            myBean.set("casecarId", et_accidentLoad_driverNUM.getText().toString().trim().toUpperCase());
            myBean.set("accidentType", accidentType);
            myBean.set("discription", discription);
            myBean.set("appCaseNo", appCaseNo);
            // Unlike the bound branch, the frame number here is typed, trimmed and not
            // upper-cased.
            myBean.set("frameno", et_accidentLoad_framno.getText().toString().trim());
            myBean.set("trafficinsno", et_accidentLoad_insuranceNUM.getText().toString().trim());

        }

        // Each inscomcode comes from an earlier insurance query for that exact plate; without such
        // a query the lookup finds no stored entry.
        hisBean.set("inscomcode", inscomcodes.getString(hisBean.getString("casecarno")));
        myBean.set("inscomcode", inscomcodes.getString(myBean.getString("casecarno")));

        EntityBean[] disputeBean = new EntityBean[]{hisBean, myBean};

        // Submission continues asynchronously; DisputeView opens only after the other party's car
        // passes the server check.
        checkCarsValid(disputeBean);
    }

    //验证车辆信息是否正确
    private void checkCarsValid(final EntityBean[] carlist) {
        // Only the other party's plate, frame number and owner name are sent for checking.
        String userflag = mApplication.getKckpName();
        String token = mApplication.getToken();
        String othercarno = carlist[0].getString("casecarno");
        String otherframeno = carlist[0].getString("frameno");
        String name = carlist[0].getString("carownname"); //对方车主姓名

        // The blocking dialog is closed in both callbacks before anything else runs.
        DialogUtils.showDialog(context);
        ApiImpI.getInstance(context.getApplicationContext()).checkDriving(userflag, token, othercarno, otherframeno, name, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String error) {
                DialogUtils.closeDialog();
                if (!TextUtils.isEmpty(error)) {
                    UiUtil.showToast(context, error);
                }
            }

            @Override
            public void onSuccess(Object result) {
                DialogUtils.closeDialog();
                if (view != null) {
                    EntityBean bean = (EntityBean) result;
                    String restate = bean.getString("restate");
                    String redes = bean.getString("redes");
                    // On restate "1" the next form depends on bindingCar; any other restate shows
                    // redes.
                    if (TextUtils.equals(restate, "1")) {

                        if (bindingCar == 3) {
                            // State 3 passes the full loaded bound-car list along with the
                            // two-party array.
                            DisputeView disputeview = new DisputeView(context, myDrivingLiscenceBean, DrivingLicenceBeans, carlist);
                            FrameworkManager.getInstance().showNewForm(context, disputeview);

                        } else if (bindingCar == 1) {

                            // State 1 first copies the typed file number into the bound licence
                            // bean so DisputeView receives it.
                            String et_ll_dangAnBianHaoCon = et_ll_dangAnBianHao.getText().toString().trim(); //档案编号

                            myDrivingLiscenceBean.set("driverfileno", et_ll_dangAnBianHaoCon);


                            DisputeView disputeview = new DisputeView(context, myDrivingLiscenceBean, DrivingLicenceBeans, carlist);
                            FrameworkManager.getInstance().showNewForm(context, disputeview);
                        } else {
                            //未绑定情况下，先把行驶证信息，驾驶证信息拼接成一个模仿机动车的信息传入争议界面

                            EntityBean myBean = new EntityBean();

                            // Other states build one car bean from the free-entry fields in the
                            // same shape as a loaded bound car, with an empty drivingnoimg.
                            String bfCarString = tv_accidentLoad_carFirst.getText().toString() + et_accidentLoad_pleaseEnterCarNUM.getText().toString().trim().toUpperCase();

                            myBean.set("carno", bfCarString);
                            myBean.set("cartype", bfCarType);

                            myBean.set("identificationnum", et_accidentLoad_framno.getText().toString().trim().toUpperCase());
                            myBean.set("drivingnoimg", "");

                            EntityBean[] DrivingLicenceBeansNew = new EntityBean[]{myBean};

                            // In this branch bindingCar is neither 3 nor 1, so only state 0 copies
                            // the typed file number; other values keep the bean's existing
                            // driverfileno.
                            if (bindingCar == 1 || bindingCar == 0) { //我方档案编号从输入框获取

                                myDrivingLiscenceBean.set("driverfileno", et_accidentLoad_DangAnNUM.getText().toString().trim());
                            }
                            DisputeView disputeview = new DisputeView(context, myDrivingLiscenceBean, DrivingLicenceBeansNew, carlist);
                            FrameworkManager.getInstance().showNewForm(context, disputeview);
                        }


                    } else {
                        UiUtil.showToast(context, redes);
                    }
                }

            }
        });

    }

    /**
     * 判断输入框的值是否为空
     *
     * @return
     */
    private boolean ifEdittextNull() throws Exception {
        // Returns true only if every check for the current bindingCar state passes; the first
        // failing check shows a toast and returns false, so checks earlier in the chain are
        // reported first.
        if (bindingCar == 3) { //绑定机动车
            if (dfCarType == null) {
                UiUtil.showToast(context, "请选择车辆类型");
                return false;
            }
            String et_accidentloadingpic1content = et_accidentloadingpic1.getText().toString().trim();
            if (TextUtils.isEmpty(et_accidentloadingpic1content)) {
                UiUtil.showToast(context, "姓名为空");
                return false;
            }
            // Reuses the click-time checks, so submission enforces the same plate and frame rules
            // as the insurance query.
            if (!checkOtherCarno()) {
                return false;
            }
            if (!checkOtherFrameno()) {
                return false;
            }

            // In the bound layouts the other phone must differ from the logged-in user's phone.
            String phoneNumber = mApplication.getLoginInfo().getBean("userinfo").getString("mobilephone");
            String phoneHis = et_accidentloadingpic3.getText().toString().trim();
            if (StringUtils.isEmpty(phoneHis)) {
                UiUtil.showToast(context, "对方手机号为空");
                return false;
            } else if (!StringUtils.isPhone(phoneHis)) {
                UiUtil.showToast(context, "请输入正确的手机号");
                return false;
            } else if (phoneHis.equals(phoneNumber)) {
                UiUtil.showToast(context, "对方的手机号不能同己方一致");
                return false;
            }

            String cardno = et_accdentidcardhe.getText().toString().trim().toUpperCase();
            if (StringUtils.isEmpty(cardno)) {
                UiUtil.showToast(context, "对方驾驶证号为空");
                return false;
            } else if (!CheckCard.IDCardValidate(cardno)) {
                UiUtil.showToast(context, "对方驾驶证号输入不正确");
                return false;
            }
            String mycardno = et_accdentidcardme.getText().toString().trim().toUpperCase();
            if (TextUtils.equals(mycardno, cardno)) {
                UiUtil.showToast(context, "对方的驾驶证号不能同己方一致");
                return false;
            }

            // The own name and plate come from the bound block; the own licence number is not run
            // through IDCardValidate in this state.
            String et_accidentloadingpic5content = et_accidentloadingpic5.getText().toString().trim();
            if (TextUtils.isEmpty(et_accidentloadingpic5content)) {
                UiUtil.showToast(context, "己方姓名为空");
                return false;
            }

            String et_accidentloadingpic4content = et_accidentloadingpic4.getText().toString().trim();
            if (TextUtils.isEmpty(et_accidentloadingpic4content)) {
                UiUtil.showToast(context, "己方车牌号为空");
                return false;
            }
            if (TextUtils.isEmpty(mycardno)) {
                UiUtil.showToast(context, "己方驾驶证号为空");
                return false;
            } else if (TextUtils.equals(mycardno, cardno)) {
                UiUtil.showToast(context, "对方的驾驶证号不能同己方一致");
                return false;
            }
        } else if (bindingCar == 1) {
            if (dfCarType == null) {
                UiUtil.showToast(context, "请选择车辆类型");
                return false;
            }
            String et_accidentloadingpic1content = et_accidentloadingpic1.getText().toString().trim();
            if (TextUtils.isEmpty(et_accidentloadingpic1content)) {
                UiUtil.showToast(context, "姓名为空");
                return false;
            }
            if (!checkOtherCarno()) {
                return false;
            }
            if (!checkOtherFrameno()) {
                return false;
            }

            String phoneNumber = mApplication.getLoginInfo().getBean("userinfo").getString("mobilephone");
            String phoneHis = et_accidentloadingpic3.getText().toString().trim();
            if (StringUtils.isEmpty(phoneHis)) {
                UiUtil.showToast(context, "对方手机号为空");
                return false;
            } else if (!StringUtils.isPhone(phoneHis)) {
                UiUtil.showToast(context, "请输入正确的手机号");
                return false;
            } else if (phoneHis.equals(phoneNumber)) {
                UiUtil.showToast(context, "对方的手机号不能同己方一致");
                return false;
            }

            String cardno = et_accdentidcardhe.getText().toString().trim().toUpperCase();
            if (StringUtils.isEmpty(cardno)) {
                UiUtil.showToast(context, "对方驾驶证号为空");
                return false;
            } else if (!CheckCard.IDCardValidate(cardno)) {
                UiUtil.showToast(context, "对方驾驶证号输入不正确");
                return false;
            }
            String mycardno = et_accdentidcardme.getText().toString().trim().toUpperCase();
            if (TextUtils.equals(mycardno, cardno)) {
                UiUtil.showToast(context, "对方的驾驶证号不能同己方一致");
                return false;
            }

            String et_accidentloadingpic5content = et_accidentloadingpic5.getText().toString().trim();
            if (TextUtils.isEmpty(et_accidentloadingpic5content)) {
                UiUtil.showToast(context, "己方姓名为空");
                return false;
            }

            String et_accidentloadingpic4content = et_accidentloadingpic4.getText().toString().trim();
            if (TextUtils.isEmpty(et_accidentloadingpic4content)) {
                UiUtil.showToast(context, "己方车牌号为空");
                return false;
            }
            if (TextUtils.isEmpty(mycardno)) {
                UiUtil.showToast(context, "己方驾驶证号为空");
                return false;
            } else if (!CheckCard.IDCardValidate(mycardno)) {
                UiUtil.showToast(context, "己方驾驶证号输入不正确");
                return false;
            } else if (TextUtils.equals(mycardno, cardno)) {
                UiUtil.showToast(context, "对方的驾驶证号不能同己方一致");
                return false;
            }

            String et_ll_dangAnBianHaoCon = et_ll_dangAnBianHao.getText().toString().trim(); //档案编号
            if (TextUtils.isEmpty(et_ll_dangAnBianHaoCon)) {
                UiUtil.showToast(context, "己方档案编号为空");
                return false;
            }
        } else {
            // Free-entry states check the other party first, then the own car type, name, plate,
            // frame number, phone and licence number.
            if (dfCarType == null) {
                UiUtil.showToast(context, "请选择对方车辆类型");
                return false;
            }
            String et_accidentloadingpic1content = et_accidentloadingpic1.getText().toString().trim();
            if (TextUtils.isEmpty(et_accidentloadingpic1content)) {
                UiUtil.showToast(context, "对方姓名为空");
                return false;
            }
            if (!checkOtherCarno()) {
                return false;
            }
            if (!checkOtherFrameno()) {
                return false;
            }
            mApplication.getLoginInfo().getBean("userinfo");
            // Here the other phone is compared with the own typed phone, not the login phone.
            String phoneNumber = et_accidentLoad_tel.getText().toString().trim();
            String phoneHis = et_accidentloadingpic3.getText().toString().trim();
            // An empty other phone fails isPhone, so no separate emptiness check is needed here.
            if (!StringUtils.isPhone(phoneHis)) {
                UiUtil.showToast(context, "请对方输入正确的手机号");
                return false;
            }
            if (phoneHis.equals(phoneNumber)) {
                UiUtil.showToast(context, "对方的手机号不能同己方一致");
                return false;
            }
            String cardno = et_accdentidcardhe.getText().toString().trim().toUpperCase();
            if (StringUtils.isEmpty(cardno)) {
                UiUtil.showToast(context, "对方驾驶证号为空");
                return false;
            } else if (!CheckCard.IDCardValidate(cardno)) {
                UiUtil.showToast(context, "对方驾驶证号输入不正确");
                return false;
            }
            String mycardno = et_accidentLoad_driverNUM.getText().toString().trim().toUpperCase();
            if (TextUtils.equals(mycardno, cardno)) {
                UiUtil.showToast(context, "对方的驾驶证号不能同己方一致");
                return false;
            }
            // bfCarType stays null until an own-type button is checked, by the user or by
            // setOtherCarInfo.
            if (bfCarType == null) {
                UiUtil.showToast(context, "请选择已方车辆类型");
                return false;
            }
            String et_accidentloadingpic5content = et_accidentLoad_enterName.getText().toString().trim();
            if (TextUtils.isEmpty(et_accidentloadingpic5content)) {
                UiUtil.showToast(context, "己方姓名为空");
                return false;
            }
            // The tail is checked for emptiness before the prefix-plus-tail plate is validated, so
            // a lone prefix gives the empty-plate message.
            String myCarNumberEnd = et_accidentLoad_pleaseEnterCarNUM.getText().toString().trim();
            String myCarNumber = tv_accidentLoad_carFirst.getText().toString() + myCarNumberEnd.toUpperCase();
            if (StringUtils.isEmpty(myCarNumberEnd)) {
                UiUtil.showToast(context, "已方的车牌号为空");
                return false;
            } else if (!StringUtils.isCar(myCarNumber)) {
                UiUtil.showToast(context, "已方的车牌号格式不正确");
                return false;
            }

            String myFrameNum = et_accidentLoad_framno.getText().toString().trim();
            if (TextUtils.isEmpty(myFrameNum)) {
                UiUtil.showToast(context, "己方车架号为空");
                return false;
            } else if (!CommontUtils.isCarvin(myFrameNum)) {
                UiUtil.showToast(context, "请己方输入正确的车架号");
                return false;
            }

            String myPhoneNumber = et_accidentLoad_tel.getText().toString().trim();
            if (TextUtils.isEmpty(myPhoneNumber)) {
                UiUtil.showToast(context, "己方联系电话为空");
                return false;
            } else if (!StringUtils.isPhone(myPhoneNumber)) {
                UiUtil.showToast(context, "请己方填写正确的手机号");
                return false;
            }

            // The licence number is compared untrimmed of case here; upper-casing happened only
            // for the earlier comparison at mycardno.
            String myCarId = et_accidentLoad_driverNUM.getText().toString().trim();
            if (TextUtils.isEmpty(myCarId)) {
                UiUtil.showToast(context, "己方驾驶证号为空");
                return false;
            } else if (!CheckCard.IDCardValidate(myCarId)) {
                UiUtil.showToast(context, "己方驾驶证号输入不正确");
                return false;
            } else if (TextUtils.equals(myCarId, cardno)) {
                UiUtil.showToast(context, "对方的驾驶证号不能同己方一致");
                return false;
            }


            // This branch runs only when bindingCar is neither 3 nor 1, so the condition holds
            // only for 0, whose layout shows the file-number rows.
            if (bindingCar == 0 || bindingCar == 1) { //需要填写档案编号

                String dangAn = et_accidentLoad_DangAnNUM.getText().toString().trim();

                if(TextUtils.isEmpty(dangAn)){
                    UiUtil.showToast(context, "己方档案编号为空");
                    return false;
                }


            }
        }
        return true;
    }

    @Override
    public void onItemClick(int pos, View v) {
        switch (v.getId()) {
            case R.id.load_ll_carnum:
                carnumTV.setText(carnoStrs.get(pos));
                break;
            case R.id.ll_accidentLoad_carFirst:
                tv_accidentLoad_carFirst.setText(carnoStrs.get(pos));
                break;
            case R.id.rl_accidentloading:
                //选中的车牌与当前不同时，改变车牌号并清空对应的保单号
                String current = et_accidentloadingpic4.getText().toString().trim();
                String select = carnoList.get(pos);
                // Reselecting the same plate keeps the existing insurance number.
                if (!TextUtils.equals(current, select)) { //不相等
                    et_accidentloadingpic4.setText(carnoList.get(pos));
                    myInsnoET.setText("");
                }
                break;

        }
    }

    /**
     * 查询已绑定的车辆信息
     */
    private void checkBindingCarInfo() {
        // Sends the user id and token to kckpSearchCars; the loaded cars drive the bound-plate
        // popup, frame lookups and prefilled fields.
        processDialog = UiUtil.showProcessDialog(context, "加载数据中...");
        EntityBean bean = new EntityBean();
        bean.set("uid", mApplication.getLoginInfo().getBean("userinfo").get("id"));
        bean.set("token", mApplication.getToken());
        LoadDataManagerCar.getInstance(context).callService(null, mApplication.getServerUrl(), "kckphnapprest/kckpSearchCars", bean, new LoadDataManagerFather.OnRequestCompleteListener() {
            @Override
            public void onSuccess(String xml, String service, Object result) {
                Log.i("kckpSearchCars", "onSuccess--->" + result.toString());
                // The dialog is dismissed in onSuccess, onError and onFinished; the isShowing
                // guard keeps repeated calls harmless.
                if (processDialog != null && processDialog.isShowing()) {
                    processDialog.dismiss();
                }
                if (view != null) {
                    EntityBean bean = (EntityBean) result;
                    String restate = bean.getString("restate");
                    bean.getString("redes");

                    if ("1".equals(restate)) {
                        // The stored array is replaced even when the reply has no cars; carnoList
                        // is rebuilt only when at least one car is returned.
                        DrivingLicenceBeans = bean.getBeans("data");
                        if (DrivingLicenceBeans != null && DrivingLicenceBeans.length > 0) { //设置可供选择的车辆列表&根据车辆信息进行页面UI的更改
                            carnoList.clear();
                            for (EntityBean eBean : DrivingLicenceBeans) {
                                carnoList.add(eBean.getString("carno"));
                            }
                            // Prefills from the first car, whose fields may include details from
                            // both parties.
                            setOtherCarInfo(DrivingLicenceBeans[0]); //默认用第一个车辆的信息填充页面
                        }
                    }
                }
            }

            @Override
            public void onError(String xml, String service, LoadDataManagerFather.ResultType resultType) {
                if (processDialog != null && processDialog.isShowing()) {
                    processDialog.dismiss();
                }
                // Only Failure and NoNetWorks show a toast; other result types close the dialog
                // silently.
                if (resultType == LoadDataManagerFather.ResultType.Failure) {
                    UiUtil.showToast(context, "连接超时，请检查网络后重试。");
                } else if (resultType == LoadDataManagerFather.ResultType.NoNetWorks) {
                    UiUtil.showToast(context, "无网络连接，请检查您的网络");
                }
            }

            @Override
            public void onFinished(String xml, String service) {
                if (processDialog != null && processDialog.isShowing()) {
                    processDialog.dismiss();
                }
            }
        });
    }

    /**
     * 根据车辆信息填充对方和己方的信息
     */
    private void setOtherCarInfo(EntityBean otherBean) {
        // Each value is written only if it passes its own validator, so missing or malformed
        // fields leave the current text; any exception is printed and stops the remaining
        // prefills.
        if (otherBean != null) {
            try {
                String otype = otherBean.getString("ocartype"); //对方车辆类型
                if (!TextUtils.isEmpty(otype)) {
                    // setChecked fires the group's listener, so a prefilled type also sets
                    // dfCarType and satisfies validation.
                    if (otype.startsWith("小型")) {
                        rb_accident_1.setChecked(true);
                    } else if (otype.startsWith("大型")) {
                        rb_accident_2.setChecked(true);
                    }
                }

                // Own-side values are read with a "" default, other-side values without one.
                String owntype = otherBean.getString("owncartype", "");  //己方车辆类型
                if (!TextUtils.isEmpty(owntype)) {
                    if (owntype.startsWith("小型")) {
                        rb_accidentLoad_littleCar.setChecked(true);
                    } else if (owntype.startsWith("大型")) {
                        rb_accidentLoad_bigCar.setChecked(true);
                    }
                }

                String oname = otherBean.getString("oname");//对方姓名
                if (CommontUtils.isChinaName(oname)) {
                    et_accidentloadingpic1.setText(oname);
                }

                String ownname = otherBean.getString("ownname", ""); //己方姓名
                if (CommontUtils.isChinaName(ownname)) {
                    // State 1 fills the bound block's name field; every other state fills the
                    // free-entry name.
                    if (bindingCar == 1) {
                        et_accidentloadingpic5.setText(ownname);
                    } else {
                        et_accidentLoad_enterName.setText(ownname);
                    }

                }


                String ocarno = otherBean.getString("ocarno");//对方车牌号
                if (StringUtils.isCar(ocarno)) {
                    // Same split as the OCR path: an unknown first character falls back to
                    // carnoStrs.get(0), and the tail starts at the second character.
                    int pos = carnoStrs.indexOf(ocarno.substring(0, 1));
                    pos = pos == -1 ? 0 : pos;
                    carnumTV.setText(carnoStrs.get(pos));
                    String end = ocarno.substring(1);
                    et_accidentloadingpic2.setText(end);
                }

                String owncarno = otherBean.getString("owncarno", ""); //己方车牌号
                if (StringUtils.isCar(owncarno)) {
                    int pos = carnoStrs.indexOf(owncarno.substring(0, 1));
                    pos = pos == -1 ? 0 : pos;
                    tv_accidentLoad_carFirst.setText(carnoStrs.get(pos));
                    String end = owncarno.substring(1);
                    et_accidentLoad_pleaseEnterCarNUM.setText(end);
                }

                String ocardno = otherBean.getString("ocardno");//对方驾驶证号
                if (CheckCard.IDCardValidate(ocardno)) {
                    et_accdentidcardhe.setText(ocardno);
                }

                String owncardno = otherBean.getString("owncardno", "");//己方驾驶证号
                if (CheckCard.IDCardValidate(owncardno)) {

                    // Own licence number goes to the bound field in state 1 and to the free-entry
                    // field otherwise.
                    if (bindingCar == 1) {
                        et_accdentidcardme.setText(owncardno);
                    } else {
                        et_accidentLoad_driverNUM.setText(owncardno);
                    }

                }

                String ovin = otherBean.getString("ovin");//对方车架号
                if (CommontUtils.isCarvin(ovin)) {
                    framnoET.setText(ovin);
                }


                // The own frame number always goes to the free-entry field, whatever bindingCar
                // is.
                String ownvin = otherBean.getString("ownvin", "");//己方车架号
                if (CommontUtils.isCarvin(ownvin)) {
                    et_accidentLoad_framno.setText(ownvin);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置EditText的输入最大长度的过滤器
     */
    public static class MaxLengthFilter implements InputFilter {
        /**
         * Upper bound on the field's total length after an edit.
         */
        private final int mMax;

        /**
         * Used only to show the toast when input is cut.
         */
        private Context context;


        public MaxLengthFilter(int max, Context context) {
            mMax = max;
            this.context = context;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Room left after removing the replaced range. Example: max 7, dest holds 5
            // characters, nothing selected, "ABCD" pasted: keep = 7 - (5 - 0) = 2, less than 4, so
            // a toast appears and "AB" is kept.
            int keep = mMax - (dest.length() - (dend - dstart));
            if (keep < end - start) {
                UiUtil.showToast(context, "最多只能为7位！");

            }


            // No room left drops the whole insertion; enough room returns null, which keeps the
            // source unchanged.
            if (keep <= 0) {
                return "";
            } else if (keep >= end - start) {
                return null; // keep original
            } else {
                // keep becomes an end index in source; if the cut would split a surrogate pair,
                // the high surrogate is dropped too, and an empty result returns "".
                keep += start;
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }
                return source.subSequence(start, keep);
            }
        }

        /**
         * Returns the limit given to the constructor.
         */
        public int getMax() {
            return mMax;
        }


    }

    @Override
    public Object onLSMsg(int msgType, Object... args) {
        switch (msgType) {
            // Message 99 reloads bound cars so the list and prefills reflect a newly bound car.
            case 99: //绑车成功
                checkBindingCarInfo();
                break;
        }
        return null;
    }

    @Override
    public Object onLFMsg(int i, Object... objects) {
        // Message -10 closes the form the same way as the back button; other messages are ignored.
        if (i == -10) {
            OnDestroy();
            closeForm();
        }
        return null;
    }

    @Override
    public void OnDestroy() {
        super.OnDestroy();
        // Stops camera results from reaching this view once it is gone.
        if (context instanceof MainActivity) ((MainActivity) context).removeOnActivityReturnBitmap(this);
        // Nulling view makes every pending network callback skip its UI work.
        view = null;
        DrivingLicenceBeans = null;
        if (carnoList != null) {
            carnoList.clear();
            carnoList = null;
        }

        // Dismisses both dialogs and drops the references, so a later getCpsno would build a new
        // one.
        if (processDialog != null) {
            processDialog.dismiss();
            processDialog = null;
        }
        if (cpsDialog != null) {
            cpsDialog.dismiss();
            cpsDialog = null;
        }
        // Runs last, removing click and message listeners from widgets that are still referenced.
        regEvent(false);
    }
}
