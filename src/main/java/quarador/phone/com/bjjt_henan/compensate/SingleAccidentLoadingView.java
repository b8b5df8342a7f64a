/*
 * Runs a form for reporting a one-car accident: it inflates a layout, picks which fields to show
 * from a stored binding mode, prefills owner, ID and phone fields, and reloads the user's bound
 * cars from the server on each refresh. From the form the user can look up an insurance number,
 * photograph a document for server-side recognition that fills fields, and submit the case. Each
 * of these network steps shows a progress dialog that its callbacks dismiss. State passes between
 * steps: the car records loaded by checkBindingCarInfo back the plate picker and getCarTypeCode,
 * type carries the photo kind to the recognition callback, and casecarlist built at submit is
 * handed to the next form. init must run before refresh or any click, since it creates the views,
 * list and listeners those steps use; OnDestroy clears them.
 */
package quarador.phone.com.bjjt_henan.compensate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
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
import quarador.phone.com.bjjt_henan.Utils.PermissionHelper;
import quarador.phone.com.bjjt_henan.Utils.UiUtils;
import quarador.phone.com.bjjt_henan.bindinginformation.BindCarView;
import quarador.phone.com.bjjt_henan.widget.BaseLFView;

/**
 * Every callback this form registers for (clicks, picker items, both framework message kinds and
 * photo results) is routed back into this one instance, and regEvent attaches or detaches them
 * together.
 */
public class SingleAccidentLoadingView extends BaseLFView implements
        View.OnClickListener, AbstractSpinerAdapter.IOnItemSelectListener , ILSMsgListener
        , ILFMsgListener, MainActivity.OnActivityReturnBitmap {

    /**
     * Must be a MainActivity: the constructor casts it, and the camera launch casts it to
     * Activity.
     */
    private Context context = null;
    private View view = null;
    private Button bt_singleaccidentloading,bt_singleaccidentloading_record;
    /**
     * Plates of the bound cars, refilled on each successful car query; the plate picker shows this
     * list, and onItemClick maps the chosen position back into it.
     */
    private List<String> carnoList = null;

    private LinearLayout hn_btn_back;
    private TextView tv_title;
    private RelativeLayout rl_singlesingleaccidentloading;
    /**
     * Raw car records from the last successful query; getCarTypeCode scans them for the chosen
     * plate, so bound-mode lookups and submits need a load to have finished first.
     */
    private EntityBean[] DrivingLicenceBeans;//绑车的id
    /**
     * Built fresh at every submit with exactly one party, and passed to the next form when the
     * server accepts the case.
     */
    private EntityBean[]    casecarlist;
    /**
     * These three are overwritten only when getCarTypeCode returns a non-null list, so a null
     * result leaves the values from an earlier submit in place.
     */
    private String myCarType;
    private String myCarFrameNo;
    private String myCarPic;
    /**
     * Plate prefix options; when a recognised or stored plate starts with a prefix not in this
     * list, index 0 is shown instead.
     */
    private List<String> carnoStrs;
    private BaseApplication mApplication;
    private Dialog processDialog;
    private ImageView iv_accidentLoad_car, iv_accidentLoad_licCamera;
    /**
     * type holds "5" or "6" from freshCamera and selects which fields the recognition result
     * fills; bfCarType is "1" or "2" from the radio group and stays null until a radio is checked,
     * which the manual submit rejects.
     */
    private String type, bfCarType, appCaseNo;
    /**
     * Supplies the ID number, owner name, driverfileno and drivernoimg used to prefill fields and
     * build the bound-mode request.
     */
    private EntityBean myDrivingLiscenceBean;

    /**
     * Read once in initView with a default of 0; it decides the visible sections, which insurance
     * field getCpsno writes, where setOtherCarInfo puts name and ID, and which submit branch runs.
     */
    private int bindingCar;//判断绑车
    private RadioGroup  rg_accidentLoad;
    private RadioButton rb_accidentLoad_littleCar, rb_accidentLoad_bigCar;
    private LinearLayout    ll_accidentLoad_carFirst,ll_singleEnter_simple,ll_singleEnter,ll_accidentLoad_dangAnNUM
            ,ll_accidentLoad_SetDangAnNUM;

    private TextView tv_accidentLoad_getInsuranceNUM, tv_accidentLoad_carFirst;
    private EditText et_accidentLoad_enterName, et_accidentLoad_DangAnNUM, et_ll_dangAnBianHao,et_accidentLoad_pleaseEnterCarNUM, et_accidentLoad_framno
            , et_accidentLoad_tel, et_accidentLoad_driverNUM,et_singleaccidentloadingpic5,et_singleaccdentidcardme
            ,et_accidentLoad_insuranceNUM;
    private  TextView et_singleaccidentloadingpic4;
    /**
     * Created on the first insurance lookup and shown again on later ones, while processDialog is
     * replaced by a new dialog for each request.
     */
    private Dialog cpsDialog;

    /**
     * The next line casts context to MainActivity before any type check, so the constructor
     * requires a MainActivity.
     */
    public SingleAccidentLoadingView(Context context,String appcaseno,EntityBean myDrivingLiscenceBean) {
        super(context);
        this.context = context;
        this.appCaseNo = appcaseno;
        this.mApplication = ((MainActivity) context).getAppData();
        // Registers this form for photo results; OnDestroy removes the registration.
        if (context instanceof MainActivity) {
            ((MainActivity) context).setOnActivityReturnBitmap(this);
        }
        this.myDrivingLiscenceBean = myDrivingLiscenceBean;
    }
    @Override
    public void refreshByTime() {
    }
    /**
     * The framework title is hidden; the layout's own title row is set in initView.
     */
    @Override
    public FormParameter getFormParameter() {
        FormParameter fp = new FormParameter();
        fp.setShowtitle(false);
        return fp;
    }
    /**
     * Each refresh reloads the bound cars, so a car bound elsewhere appears in the picker
     * afterwards.
     */
    @Override
    public void refresh() {
        checkBindingCarInfo();
    }
    /**
     * Order matters: initView creates the views that regEvent attaches to, and initData creates
     * carnoList, which the car query and the plate picker need.
     */
    @Override
    public void init() {
        initView();
        regEvent(true);
        initData();
    }
    /**
     * Loads the plate prefix options used by both prefix lookups in setOtherCarInfo and the
     * recognition callback.
     */
    private void initData() {
        carnoList=new ArrayList<>();
        carnoStrs= CommontUtils.getCarnoShorts();
        initHelpView(view,appCaseNo);
    }
    private void initView() {
        view = View.inflate(context, R.layout.view_accidentloadingsingle
                , null);
        bt_singleaccidentloading= (Button) view.findViewById(R.id.bt_singleaccidentloading);
        bt_singleaccidentloading_record= (Button) view.findViewById(R.id.bt_singleaccidentloading_record);
        et_singleaccidentloadingpic5= (EditText) view.findViewById(R.id.et_singleaccidentloadingpic5);
        et_singleaccidentloadingpic4= (TextView) view.findViewById(R.id.et_singleaccidentloadingpic4);
        et_singleaccdentidcardme= (EditText) view.findViewById(R.id.et_singleaccdentidcardme);
        // The simple section is prefilled from the bean passed in; the manual section gets the
        // same values, with empty-string defaults, further down.
        et_singleaccdentidcardme.setText(myDrivingLiscenceBean.getString("cardno"));
        et_singleaccidentloadingpic5.setText(myDrivingLiscenceBean.getString("carownername"));
        rl_singlesingleaccidentloading= (RelativeLayout) view.findViewById(R.id.rl_singlesingleaccidentloading);
        hn_btn_back= (LinearLayout) view.findViewById(R.id.hn_btn_back);
        tv_title= (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("事故上传");

        // Phone and insurance fields of the simple section; submit in modes 3 and 1 reads them,
        // and getCpsno writes the insurance one in those modes.
        phoneET = (EditText) view.findViewById(R.id.et_singleaccdentidcardmetel);
        phoneET.setText(mApplication.getLoginInfo().getBean("userinfo").getString("mobilephone"));
        myInsnoET= (EditText) view.findViewById(R.id.et_singleaccdentcpsno);

        myGetTV= (TextView) view.findViewById(R.id.singleaload_tv_myget);
        String allTitle = this.context.getResources().getString(R.string.accident_commit_single);
        CharSequence borTitle =  CommontUtils.changeStrColor(allTitle, "提交", -1);
        bt_singleaccidentloading.setText(borTitle);


        // The default 0 applies when the preference was never stored, giving the manual layout.
        bindingCar = PrefUtils.getInt(context, "binding_car", 0);//0不绑定 1绑定 3登陆绑定
        rg_accidentLoad = (RadioGroup) view.findViewById(R.id.rg_accidentLoad);
        rb_accidentLoad_littleCar = (RadioButton) view.findViewById(R.id.rb_accidentLoad_littleCar);
        rb_accidentLoad_bigCar = (RadioButton) view.findViewById(R.id.rb_accidentLoad_bigCar);
        ll_accidentLoad_carFirst = (LinearLayout) view.findViewById(R.id.ll_accidentLoad_carFirst_single);
        LinearLayout ll_dangAnBianHao= (LinearLayout) view.findViewById(R.id.ll_dangAnBianHao);
        ll_singleEnter_simple= (LinearLayout) view.findViewById(R.id.ll_singleEnter_simple);
        ll_singleEnter= (LinearLayout) view.findViewById(R.id.ll_singleEnter);

        ll_accidentLoad_dangAnNUM = (LinearLayout) view.findViewById(R.id.ll_accidentLoad_DangAnNUM);
        ll_accidentLoad_SetDangAnNUM = (LinearLayout) view.findViewById(R.id.ll_accidentLoad_SetDangAnNUM);
        et_accidentLoad_DangAnNUM = (EditText) view.findViewById(R.id.et_accidentLoad_DangAnNUM);
        tv_accidentLoad_getInsuranceNUM = (TextView) view.findViewById(R.id.tv_accidentLoad_getInsuranceNUM);
        tv_accidentLoad_carFirst = (TextView) view.findViewById(R.id.tv_accidentLoad_carFirst);
        iv_accidentLoad_licCamera= (ImageView) view.findViewById(R.id.iv_accidentLoad_licCamera);
        iv_accidentLoad_car= (ImageView) view.findViewById(R.id.iv_accidentLoad_car);
        et_accidentLoad_enterName = (EditText) view.findViewById(R.id.et_accidentLoad_enterName);
        et_ll_dangAnBianHao = (EditText) view.findViewById(R.id.et_ll_dangAnBianHao);
        et_accidentLoad_pleaseEnterCarNUM = (EditText) view.findViewById(R.id.et_accidentLoad_pleaseEnterCarNUM);//车牌号
        et_accidentLoad_framno= (EditText) view.findViewById(R.id.et_accidentLoad_framno);
        et_accidentLoad_tel= (EditText) view.findViewById(R.id.et_accidentLoad_tel);
        et_accidentLoad_driverNUM = (EditText) view.findViewById(R.id.et_accidentLoad_driverNUM);
        et_accidentLoad_insuranceNUM= (EditText) view.findViewById(R.id.et_accidentLoad_insuranceNUM);//承保信息
        // A TransformationMethod changes only the displayed text, so every read of these fields
        // calls toUpperCase itself.
        et_accidentLoad_pleaseEnterCarNUM.setTransformationMethod(new AllCapTransformationMethod());
        et_accidentLoad_framno.setTransformationMethod(new AllCapTransformationMethod());
        et_accidentLoad_driverNUM.setTransformationMethod(new AllCapTransformationMethod());
        // Caps the plate tail with the length filter defined in AccidentLoadingView, given a limit
        // of 7.
        et_accidentLoad_pleaseEnterCarNUM.setFilters(new InputFilter[]{new AccidentLoadingView.MaxLengthFilter(7, context)});
        et_accidentLoad_enterName.setText(myDrivingLiscenceBean.getString("carownername",""));
        et_accidentLoad_driverNUM.setText(myDrivingLiscenceBean.getString("cardno", ""));
        et_accidentLoad_tel.setText(mApplication.getLoginInfo().getBean("userinfo").getString("mobilephone", ""));
        // Mode 3 and mode 1 show the simple section and the record button and hide the manual
        // section; mode 1 also shows the file-number row. Mode 0 shows the manual section with
        // both file-number rows and leaves ll_dangAnBianHao at its layout default. Any other value
        // shows the manual section without those rows or the record button.
        if(bindingCar==3){
            bt_singleaccidentloading_record.setVisibility(View.VISIBLE);
            ll_singleEnter_simple.setVisibility(View.VISIBLE);
            ll_singleEnter.setVisibility(View.GONE);
            ll_accidentLoad_dangAnNUM.setVisibility(View.GONE);
            ll_accidentLoad_SetDangAnNUM.setVisibility(View.GONE);
            ll_dangAnBianHao.setVisibility(View.GONE);

        }else if(bindingCar==0){
            bt_singleaccidentloading_record.setVisibility(View.GONE);
            ll_singleEnter_simple.setVisibility(View.GONE);
            ll_singleEnter.setVisibility(View.VISIBLE);
            ll_accidentLoad_dangAnNUM.setVisibility(View.VISIBLE);
            ll_accidentLoad_SetDangAnNUM.setVisibility(View.VISIBLE);
        }
        else if(bindingCar==1){
            bt_singleaccidentloading_record.setVisibility(View.VISIBLE);
            ll_singleEnter_simple.setVisibility(View.VISIBLE);
            ll_singleEnter.setVisibility(View.GONE);
            ll_accidentLoad_dangAnNUM.setVisibility(View.GONE);
            ll_accidentLoad_SetDangAnNUM.setVisibility(View.GONE);
            ll_dangAnBianHao.setVisibility(View.VISIBLE);

        }
        else{
            bt_singleaccidentloading_record.setVisibility(View.GONE);
            ll_singleEnter_simple.setVisibility(View.GONE);
            ll_singleEnter.setVisibility(View.VISIBLE);
            ll_accidentLoad_dangAnNUM.setVisibility(View.GONE);
            ll_accidentLoad_SetDangAnNUM.setVisibility(View.GONE);
        }
    }
    /**
     * With true this form becomes the listener of each view and of both message kinds; with false
     * those are cleared. The null checks let it run even if a view was not found.
     */
    private void regEvent(boolean isEnabled) {
        if (hn_btn_back != null)
            hn_btn_back.setOnClickListener(isEnabled ? this : null);
        if (bt_singleaccidentloading != null)
            bt_singleaccidentloading.setOnClickListener(isEnabled ? this : null);
        if (bt_singleaccidentloading_record != null)
            bt_singleaccidentloading_record.setOnClickListener(isEnabled ? this : null);
        if (rl_singlesingleaccidentloading != null)
            rl_singlesingleaccidentloading.setOnClickListener(isEnabled ? this : null);
        if (ll_accidentLoad_carFirst != null)
            ll_accidentLoad_carFirst.setOnClickListener(isEnabled ? this : null);
        if (tv_accidentLoad_getInsuranceNUM != null)
            tv_accidentLoad_getInsuranceNUM.setOnClickListener(isEnabled ? this : null);
        if (iv_accidentLoad_licCamera != null)
            iv_accidentLoad_licCamera.setOnClickListener(isEnabled ? this : null);
        if (iv_accidentLoad_car != null)
            iv_accidentLoad_car.setOnClickListener(isEnabled ? this : null);
        if(myGetTV!=null){
            myGetTV.setOnClickListener(isEnabled?this:null);
        }
        if (rg_accidentLoad != null) //车辆类型
        {
            // This radio listener is installed whether isEnabled is true or false; checking a
            // radio from code, as setOtherCarInfo does, also runs it.
            rg_accidentLoad.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // An id other than the two radios leaves bfCarType unchanged.
                    switch (checkedId) {
                        case R.id.rb_accidentLoad_littleCar:
                            bfCarType = "1";
                            break;
                        case R.id.rb_accidentLoad_bigCar:
                            bfCarType = "2";
                            break;
                    }
                }
            });
        }
        // Message listeners are added or removed to match the view listeners, so after OnDestroy
        // no framework message reaches this form.
        if (isEnabled){
            addILSMsgListener(this);
            addILFMsgListener(this);
        }
        else{
            removeILSMsgListener(this);
            removeILFMsgListener(this);
        }
    }
    /**
     * A single handler for all registered views, dispatched on the view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cleanup runs before the form closes so that the photo callback, dialogs and
            // listeners are released.
            case R.id.hn_btn_back:
                this.OnDestroy();
                closeForm();
                break;
            // The code passed to freshCamera becomes type and decides which fields the recognition
            // result fills: "5" fills name and ID, "6" fills plate and frame number.
            case R.id.iv_accidentLoad_licCamera://驾驶证
                freshCamera("5");
                break;
            case R.id.iv_accidentLoad_car://车牌
                freshCamera("6");
                break;
            case R.id.tv_accidentLoad_getInsuranceNUM:
                // Checks run in order and the first failure shows a toast and stops: empty tail,
                // plate format, empty frame number, frame-number format. For example prefix X with
                // tail "a12345" is checked as X + "A12345".
                String myCarNumCon = et_accidentLoad_pleaseEnterCarNUM.getText().toString().trim();
                String myCarNum = tv_accidentLoad_carFirst.getText().toString().trim() +
                        et_accidentLoad_pleaseEnterCarNUM.getText().toString().trim().toUpperCase();
                String myframNUM = et_accidentLoad_framno.getText().toString().trim().toUpperCase();
                if (TextUtils.isEmpty(myCarNumCon)) {
                    UiUtil.showToast(context, "请输入车牌号");
                } else if (!StringUtils.isCar(myCarNum)) {
                    UiUtil.showToast(context, "车牌号格式不正确");
                } else if (TextUtils.isEmpty(myframNUM)) {
                    UiUtil.showToast(context, "请输入车架号");
                } else if (!CommontUtils.isCarvin(myframNUM)) {
                    UiUtil.showToast(context, "车架号格式不正确");
                } else {
                    //承保信息
                    getCpsno(myCarNum, myframNUM);
                    // Clears the previous number so a stale one is not left when the new lookup
                    // fills nothing.
                    et_accidentLoad_insuranceNUM.setText("");
                }
                break;
            case R.id.rl_singlesingleaccidentloading:
                // Opens the plate picker anchored on this row; onItemClick tells the two pickers
                // apart by the id of the view it receives, matching these anchors.
                UiUtil.showSelectPopWindow(context,carnoList,this,rl_singlesingleaccidentloading,true);
                break;
            case R.id.singleaload_tv_myget:
                // In the simple section the frame number is not typed in; it comes from the bound
                // car record that matches the chosen plate.
                String myCarNo = et_singleaccidentloadingpic4.getText().toString().trim();
                if (TextUtils.isEmpty(myCarNo)) {
                    UiUtil.showToast(context, "请选择车牌号");
                } else {
                    List<String> carInfo = getCarTypeCode(myCarNo);
                    // getCarTypeCode returns null for an empty plate and an empty list when no
                    // loaded record has that plate.
                    if (carInfo == null || carInfo.isEmpty()) {
                        UiUtil.showToast(context, "请选择车牌号");
                        break;
                    }
                    // Index 1 of the lookup list is the record's identificationnum.
                    String myframeno = carInfo.get(1);
                    getCpsno(myCarNo, myframeno);
                    myInsnoET.setText("");
                }
                break;
            // The prefix picker lists carnoStrs and is anchored on the prefix row.
            case R.id.ll_accidentLoad_carFirst_single:
                //车牌第一位
                UiUtil.showSelectPopWindow(context, carnoStrs, this, ll_accidentLoad_carFirst, true);
                break;
            case R.id.bt_singleaccidentloading:  //提交
                // Any exception thrown while the request is built is printed and the click ends;
                // no request is sent.
                try {
                    submitAccidentCase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.bt_singleaccidentloading_record:  //备案
                // Opens the binding form over this one; its result comes back through message 99,
                // if that is the message it sends.
                BindCarView bindcarview=new BindCarView(context,null);
                FrameworkManager.getInstance().showNewForm(context,bindcarview);
                break;
        }
    }
    //拍照返回图片
    private void freshCamera(String code) {
        // Nothing starts unless the permission check passes. The chosen code only picks the
        // overlay image, and a code other than "5" or "6" adds no overlay.
        if (PermissionHelper.checkCameraPermissions(context)) { // 检查权限
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            if (TextUtils.equals("5", code)) {
                bundle.putInt("backGroundResourceId",
                        R.mipmap.jsz_4);
            } else if (TextUtils.equals("6", code)) {
                bundle.putInt("backGroundResourceId",
                        R.mipmap.xsz_5);
            }
            intent.putExtras(bundle);
            // type is stored before the camera starts because the recognition callback reads it
            // later to choose which fields to fill.
            this.type = code;
            // Request code 110 must match the check in activityReturnBitmap, or the photo is
            // ignored.
            intent.setClass(context, HeNanSurfaceViewCameraActivity.class);
            ((Activity)this.context).startActivityForResult(intent, 110);
        }
    }
    /**
     * Fields of the simple section, assigned in initView.
     */
    private EditText phoneET;
    private EditText myInsnoET;
    private TextView myGetTV;
    //查询承保信息
    private void getCpsno(String carno, String frameno) {
        // Uses the same uid and token as submit.
        String uid = mApplication.getKckpName();
        String token = mApplication.getToken();

        // The dialog is made once and reused; both callbacks dismiss it only while it is showing.
        if (cpsDialog == null) {
            cpsDialog = UiUtil.showProcessDialog(context,
                    "查询承保信息中");
        } else {
            cpsDialog.show();
        }
        // The case number is sent along with plate and frame number.
        ApiImpI.getInstance(context).searchCpsNum(uid, token, carno, frameno, appCaseNo, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String error) {
                if (cpsDialog != null && cpsDialog.isShowing()){
                    cpsDialog.dismiss();
                }
                if (!TextUtils.isEmpty(error)) UiUtil.showToast(context, error);
            }

            @Override
            public void onSuccess(Object result) {
                if (cpsDialog != null && cpsDialog.isShowing()){
                    cpsDialog.dismiss();
                }
                if (view != null) {
                    EntityBean bean = (EntityBean) result;
                    // A number is filled in only when restate is "1" and isVaild is "0". In every
                    // other successful case the field stays empty. Modes 3 and 1 write to the
                    // simple-section field; all other modes write to the manual-section field.
                    if (TextUtils.equals(bean.getString("restate"), "1")) {
                        bean = bean.getBean("data");
                        if (TextUtils.equals(bean.getString("isVaild"), "0")) {
                            String insno=bean.getString("trafficinsno");
                            if(bindingCar==3||bindingCar==1){
                                myInsnoET.setText(insno);
                            }else{
                                et_accidentLoad_insuranceNUM.setText(insno);
                            }
                        }
                    } else {
                        // A non-"1" restate shows the server's redes text, and nothing when it is
                        // empty.
                        String error = bean.getString("redes");
                        if (!TextUtils.isEmpty(error))
                            UiUtil.showToast(context, error);
                    }
                }
            }
        });
    }
    //*************识别车牌号选择************
    @Override
    public void onItemClick(int pos, View view) {
        // Switches on the anchor id passed back by the picker, which is the same view given to
        // showSelectPopWindow.
        switch (view.getId()){
            case R.id.rl_singlesingleaccidentloading:
                String current = et_singleaccidentloadingpic4.getText().toString().trim();
                String select = carnoList.get(pos);
                // The insurance number is cleared only when the plate really changes, so picking
                // the same plate keeps a fetched number.
                if (!TextUtils.equals(current, select)) {
                    et_singleaccidentloadingpic4.setText(carnoList.get(pos));
                    myInsnoET.setText("");
                }
                break;
            case R.id.ll_accidentLoad_carFirst_single:
                // Picking a prefix always clears the manual insurance number, since the plate it
                // was fetched for no longer matches.
                tv_accidentLoad_carFirst.setText(carnoStrs.get(pos));
                et_accidentLoad_insuranceNUM.setText("");
                break;
        }
    }
    //获取绑车信息
    private void checkBindingCarInfo() {
        // A new dialog is shown for each load; success, error and finish all dismiss it only if it
        // is still showing.
        processDialog = UiUtil
                .showProcessDialog(context, "加载数据中...");
        EntityBean bean = new EntityBean();
        bean.set("uid", mApplication.getLoginInfo().getBean("userinfo").get("id"));
        bean.set("token", mApplication.getToken());
        // The uid here is the userinfo id, whereas the lookup and submit send getKckpName as uid.
        LoadDataManagerCar.getInstance(context).callService(
                null,
                mApplication.getServerUrl(), "kckphnapprest/kckpSearchCars",
                bean, new LoadDataManagerFather.OnRequestCompleteListener() {
                    @Override
                    public void onSuccess(String serviceKey,
                                          String requestUrl, Object result) {
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                        if (view != null) {
                            EntityBean bean = (EntityBean) result;
                            String restate = bean.getString("restate");
                            bean.getString("redes");
                            if ("1".equals(restate) ) {
                                DrivingLicenceBeans= bean.getBeans("data");
                                // An empty or missing data array leaves carnoList and the
                                // prefilled fields as they were.
                                if(DrivingLicenceBeans!=null&&DrivingLicenceBeans.length>0){
                                    carnoList.clear();
                                    for(EntityBean eBean:DrivingLicenceBeans){
                                        carnoList.add(eBean.getString("carno"));
                                    }
                                    // Only the first record prefills the form; the picker still
                                    // offers all plates.
                                    setOtherCarInfo(DrivingLicenceBeans[0]);
                                }

                            }
                        }
                    }
                    @Override
                    public void onError(String serviceKey,
                                        String requestUrl, LoadDataManagerFather.ResultType result) {
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                        // Only the Failure and NoNetWorks results show a toast; any other result
                        // closes the dialog silently.
                        if (result == LoadDataManagerFather.ResultType.Failure)
                            UiUtil.showToast(context, "连接超时，请检查网络后重试。");
                        else if (result == LoadDataManagerFather.ResultType.NoNetWorks)
                            UiUtil.showToast(context, "无网络连接，请检查您的网络");
                    }

                    // Runs in addition to success or error, so the dialog is dismissed even if
                    // neither did it.
                    @Override
                    public void onFinished(final String serviceKey,
                                           final String requestUrl) {
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                    }
                });
    }
    /**
     * Each value is written only if it passes its check, so a bad or empty field leaves the
     * current text alone.
     */
    private void setOtherCarInfo(EntityBean otherBean) {
        if (otherBean != null) {
            // An exception stops the remaining fields and is only printed.
            try {
                //车辆类型
                String owntype = otherBean.getString("owncartype", "");
                if (!TextUtils.isEmpty(owntype)) {
                    // Checking a radio here also fires the group listener, which sets bfCarType to
                    // "1" or "2".
                    if (owntype.startsWith("小型")) {
                        rb_accidentLoad_littleCar.setChecked(true);
                    } else if (owntype.startsWith("大型")) {
                        rb_accidentLoad_bigCar.setChecked(true);
                    }
                }
                //姓名
                String ownname = otherBean.getString("ownname", "");
                // Mode 1 writes name and ID into the simple-section fields; every other mode
                // writes the manual ones.
                if (CommontUtils.isChinaName(ownname)) {
                    if(bindingCar==1){
                        et_singleaccidentloadingpic5.setText(ownname);
                    }else {
                        et_accidentLoad_enterName.setText(ownname);
                    }
                }
                //车牌号
                String owncarno = otherBean.getString("owncarno", "");
                if (StringUtils.isCar(owncarno)) {
                    // The first character is the prefix and the rest is the tail: for X +
                    // "A12345", X is looked up in carnoStrs (index 0 if absent) and "A12345" goes
                    // into the tail field.
                    int pos = carnoStrs.indexOf(owncarno.substring(0, 1));
                    if (pos == -1)
                        pos = 0;
                    tv_accidentLoad_carFirst.setText(carnoStrs.get(pos));
                    String end = owncarno.substring(1);
                    et_accidentLoad_pleaseEnterCarNUM.setText(end);
                }
                //证件号
                String owncardno = otherBean.getString("owncardno", "");
                // The ID number passes only if CheckCard.IDCardValidate accepts it.
                if (CheckCard.IDCardValidate(owncardno)) {
                    if(bindingCar==1){
                        et_singleaccdentidcardme.setText(owncardno);
                    }else {
                        et_accidentLoad_driverNUM.setText(owncardno);
                    }
                }
                //车架号
                String ownvin = otherBean.getString("ownvin", "");
                // The frame number always goes to the manual field, whatever the mode.
                if (CommontUtils.isCarvin(ownvin))
                    et_accidentLoad_framno.setText(ownvin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Called by MainActivity for each registered form; this form reacts only to its own request
     * code 110 with RESULT_OK.
     */
    @Override
    public void activityReturnBitmap(int requestCode, int resultCode, Intent data) {
        if (requestCode == 110 && resultCode == Activity.RESULT_OK) {

        // The camera activity returns the saved photo's path in the "image" extra.
        String path = data.getStringExtra("image");
        if(TextUtils.isEmpty(path)){
            UiUtil.showToast(context, "拍照图片有误，请重新拍照！");
        }else {
            // The photo file is turned into a string for the request; type, set in freshCamera,
            // tells the server which kind of document it is.
            String imageStr = FileUtils.File2byte(new File(path),true);
            processDialog = UiUtil.showProcessDialog(context, "正在识别,请稍后...");
            // The API instance here is taken with the application context, while the lookup uses
            // the form's context.
            ApiImpI.getInstance(context.getApplicationContext()).getOcrInfo(imageStr, type, new ApiImpI.RequestCallBack() {
                @Override
                public void onError(String error) {
                    if (processDialog != null && processDialog.isShowing()){
                        processDialog.dismiss();
                    }
                    UiUtil.showToast(context, "图像识别失败，请重新拍照或者手动填写");
                }

                @Override
                public void onSuccess(Object result) {
                    try {
                        if (processDialog != null && processDialog.isShowing()){
                            processDialog.dismiss();
                        }
                        if (view != null) {
                            EntityBean bean = (EntityBean) result;
                            String restate = bean.getString("restate");
                            if ("1".equals(restate)) {
                                EntityBean dataBean = bean.getBean("data");
                                if (dataBean != null) {
                                    // A "6" result fills plate prefix, tail and frame number; a
                                    // "5" result fills name and ID. Both always go to the manual
                                    // fields, and each value only if it passes its check.
                                    if (TextUtils.equals("6", type)) {
                                        String carno = dataBean.getString("carno");
                                        String vin = dataBean.getString("vin");
                                        if (StringUtils.isCar(carno)) {
                                            int pos = carnoStrs.indexOf(carno.substring(0, 1));
                                            if (pos == -1)
                                                pos = 0;
                                            tv_accidentLoad_carFirst.setText(carnoStrs.get(pos));
                                            String end =carno.substring(1);
                                            et_accidentLoad_pleaseEnterCarNUM.setText(end);
                                        }
                                        if (CommontUtils.isCarvin(vin))
                                            et_accidentLoad_framno.setText(vin);
                                    } else if (TextUtils.equals("5", type)) {
                                        // The name must pass isChinaName and the ID must pass
                                        // IDCardValidate before either is written.
                                        String name = dataBean.getString("name");
                                        String idCartd = dataBean.getString("cardno");
                                        if (CommontUtils.isChinaName(name)) {
                                            et_accidentLoad_enterName.setText(name);
                                        }
                                        if (CheckCard.IDCardValidate(idCartd))
                                            et_accidentLoad_driverNUM.setText(idCartd);
                                    }
                                    // Returning here skips the error toast; a failed restate or
                                    // missing data falls through to it.
                                    return;
                                }
                            }
                            // failed result or missing data
                            String redes = bean.getString("redes");
                            // Shows the server's redes text for any failed or empty recognition
                            // result.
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
     * Message 99 triggers a reload of the bound cars; other ids are ignored and null is returned.
     */
    @Override
    public Object onLSMsg(int msgId, Object... msgContent) {
        if (msgId == 99){
            checkBindingCarInfo();
        }
        return null;
    }
    /**
     * Message -10 closes the form after the same cleanup as the back button.
     */
    @Override
    public Object onLFMsg(int msgId, Object... msgContent) {
        if (msgId == -10) {
            this.OnDestroy();
            closeForm();
        }
        return null;
    }
    /**
     * Pending callbacks check view for null, so clearing it here makes late responses do nothing
     * to the views.
     */
    @Override
    public void OnDestroy() {
        super.OnDestroy();
        if (context instanceof MainActivity) ((MainActivity) context).removeOnActivityReturnBitmap(this);
        // carnoList becomes null here, so the picker and car query need a new init before use.
        view = null;
        DrivingLicenceBeans=null;
        if (carnoList != null) {
            carnoList.clear();
            carnoList = null;
        }
        if (processDialog != null) {
            processDialog.dismiss();
            processDialog = null;
        }
        if (cpsDialog != null) {
            cpsDialog.dismiss();
            cpsDialog = null;
        }
        // Detaches every view and message listener set up in init.
        regEvent(false);
    }
    /**
     * Three branches build the request: mode 3 and mode 1 use the simple-section fields and the
     * bound car record, and every other mode validates the manual fields. All branches send the
     * same service call with one party in casecarlist.
     */
    private void submitAccidentCase() throws Exception {
        EntityBean bean = new EntityBean();
        // In mode 3 the plate must be chosen and the phone non-empty; the phone format is not
        // checked in this branch.
        if (bindingCar == 3) {
            //参数固
            String myCarNo = et_singleaccidentloadingpic4.getText().toString().trim();
            if (TextUtils.isEmpty(myCarNo)) {
                UiUtil.showToast(context, "请选择车牌号");
                return;
            }
            String phoneNumber = phoneET.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNumber)) {
                UiUtil.showToast(context, "请输入正确的手机号");
                return;
            }

            String insno = myInsnoET.getText().toString().trim();
            // The dialog is shown before the plate lookup, so the empty-list case below has to
            // dismiss it again.
            processDialog = UiUtil.showProcessDialog(context, "加载数据中...");
            bean.set("username", mApplication.getLoginInfo().getBean("userinfo").getString("userflag"));
            bean.set("appcaseno", appCaseNo);
            bean.set("casecarno", myCarNo);
            bean.set("appphone", phoneNumber);
            bean.set("caselon", mApplication.getLongitude());
            bean.set("caselat", mApplication.getLatitude());
            bean.set("accidentplace", mApplication.getAddress());
            bean.set("sibmitdate", CommontUtils.getNowTime());
            bean.set("areaid", mApplication.getAreaid());
            bean.set("alarmtime", CommontUtils.getNowTime());// 报警时间
            bean.set("uid", mApplication.getKckpName());
            bean.set("token", mApplication.getToken());
            bean.set("accidenttype", "");
            bean.set("accidentdes", "");
            bean.set("disposetype", "1");
            // A null result, returned only for an empty plate, cannot occur here because the plate
            // was checked for emptiness above.
            List<String> carTypeCode = getCarTypeCode(myCarNo);
            // An empty list means the chosen plate is not among the loaded records, so the submit
            // is refused.
            if (carTypeCode != null && carTypeCode.isEmpty()) {
                if (processDialog != null && processDialog.isShowing()) {
                    processDialog.dismiss();
                }
                UiUtil.showToast(context, "请选择车牌号");
                return;
            }
            // Index 0 is cartype, 1 is identificationnum (sent as frameno) and 2 is drivingnoimg.
            if (carTypeCode != null) {
                myCarType = carTypeCode.get(0);
                myCarFrameNo = carTypeCode.get(1);
                myCarPic = carTypeCode.get(2);
            }
            //MY车被保人信息
            casecarlist = new EntityBean[1];
            // dutytype "0" and party "1" are the same fixed values in all three branches.
            EntityBean bfBean = new EntityBean();

            String myName = et_singleaccidentloadingpic5.getText().toString().trim();
            bfBean.set("carownname",  myName);
            bfBean.set("carownphone", phoneNumber);
            bfBean.set("driverlicence", et_singleaccdentidcardme.getText().toString().trim());
            bfBean.set("casecarno", et_singleaccidentloadingpic4.getText().toString().trim());
            bfBean.set("cartype", myCarType);
            bfBean.set("frameno", myCarFrameNo);
            bfBean.set("cardno", et_singleaccdentidcardme.getText().toString().trim());
            // Mode 3 takes the file number from the bean passed in; mode 1 takes it from the typed
            // field instead.
            bfBean.set("driverfileno", myDrivingLiscenceBean.getString("driverfileno"));//档案编号
            bfBean.set("drivernoimg", myDrivingLiscenceBean.getString("drivernoimg"));
            bfBean.set("drivingnoimg", myCarPic);
            bfBean.set("dutytype", "0");
            bfBean.set("trafficinsno", insno);
            bfBean.set("party", "1");
            casecarlist[0] = bfBean;
            bean.set("casecarlist", casecarlist);
        }else if (bindingCar == 1) {
            //参数固
            String myCarNo = et_singleaccidentloadingpic4.getText().toString().trim();
            // Mode 1 runs the same checks and builds the same request as mode 3; the file number
            // source is the only difference.
            if (TextUtils.isEmpty(myCarNo)) {
                UiUtil.showToast(context, "请选择车牌号");
                return;
            }
            String phoneNumber = phoneET.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNumber)) {
                UiUtil.showToast(context, "请输入正确的手机号");
                return;
            }
            String insno = myInsnoET.getText().toString().trim();
            processDialog = UiUtil.showProcessDialog(context, "加载数据中...");
            bean.set("username", mApplication.getLoginInfo().getBean("userinfo").getString("userflag"));
            bean.set("appcaseno", appCaseNo);
            bean.set("casecarno", myCarNo);
            bean.set("appphone", phoneNumber);
            bean.set("caselon", mApplication.getLongitude());
            bean.set("caselat", mApplication.getLatitude());
            bean.set("accidentplace", mApplication.getAddress());
            bean.set("sibmitdate", CommontUtils.getNowTime());
            bean.set("areaid", mApplication.getAreaid());
            bean.set("alarmtime", CommontUtils.getNowTime());// 报警时间
            bean.set("uid", mApplication.getKckpName());
            bean.set("token", mApplication.getToken());
            bean.set("accidenttype", "");
            bean.set("accidentdes", "");
            bean.set("disposetype", "1");
            List<String> carTypeCode = getCarTypeCode(myCarNo);
            if (carTypeCode != null && carTypeCode.isEmpty()) {
                if (processDialog != null && processDialog.isShowing()) {
                    processDialog.dismiss();
                }
                UiUtil.showToast(context, "请选择车牌号");
                return;
            }
            if (carTypeCode != null) {
                myCarType = carTypeCode.get(0);
                myCarFrameNo = carTypeCode.get(1);
                myCarPic = carTypeCode.get(2);
            }
            //MY车被保人信息
            casecarlist = new EntityBean[1];
            EntityBean bfBean = new EntityBean();
            String myName = et_singleaccidentloadingpic5.getText().toString().trim();
            bfBean.set("carownname",  myName);
            bfBean.set("carownphone", phoneNumber);
            bfBean.set("driverlicence", et_singleaccdentidcardme.getText().toString().trim());
            bfBean.set("casecarno", et_singleaccidentloadingpic4.getText().toString().trim());
            bfBean.set("cartype", myCarType);
            bfBean.set("frameno", myCarFrameNo);
            bfBean.set("cardno", et_singleaccdentidcardme.getText().toString().trim());
            bfBean.set("driverfileno", et_ll_dangAnBianHao.getText().toString().trim());//档案编号
            bfBean.set("drivernoimg",myDrivingLiscenceBean.getString("drivernoimg"));
            bfBean.set("drivingnoimg", myCarPic);
            bfBean.set("dutytype", "0");
            bfBean.set("trafficinsno", insno);
            bfBean.set("party", "1");
            casecarlist[0] = bfBean;
            bean.set("casecarlist", casecarlist);
        }else {
            // The manual branch checks, in order, car type, name, plate, frame number, phone
            // format, ID number and then file number; each failure shows a toast and returns
            // before any dialog is shown.
            if (bfCarType == null) {
                UiUtil.showToast(context, "请选择车辆类型");
                return;
            }

            //参数
            String myRealName = et_accidentLoad_enterName.getText().toString().trim();
            // The name is only checked for emptiness, unlike setOtherCarInfo and the recognition
            // callback, which run isChinaName.
            if (TextUtils.isEmpty(myRealName)) {
                UiUtil.showToast(context, "请输入姓名");
                return;
            }

            // The tail is checked for emptiness, but the format check runs on prefix plus
            // uppercased tail.
            String myCarNoF = et_accidentLoad_pleaseEnterCarNUM.getText().toString().trim();
            String myCarNoReal = tv_accidentLoad_carFirst.getText().toString().trim() +
                    et_accidentLoad_pleaseEnterCarNUM.getText().toString().trim().toUpperCase();
            if (TextUtils.isEmpty(myCarNoF)) {
                UiUtil.showToast(context, "车牌号为空");
                return;
            } else if (!StringUtils.isCar(myCarNoReal)) {
                UiUtil.showToast(context, "车牌号格式不正确");
                return;
            }

            // The frame number is uppercased before both the format check and the request.
            String myCarFrameNUM = et_accidentLoad_framno.getText().toString().trim().toUpperCase();
            if (TextUtils.isEmpty(myCarFrameNUM)) {
                UiUtil.showToast(context, "车架号为空");
                return;
            } else if (!CommontUtils.isCarvin(myCarFrameNUM)) {
                UiUtil.showToast(context, "请输入正确的车架号");
                return;
            }

            // Only this branch checks the phone format with StringUtils.isPhone.
            String phoneNumber = et_accidentLoad_tel.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNumber)) {
                UiUtil.showToast(context, "手机号为空");
                return;
            } else if (!StringUtils.isPhone(phoneNumber)) {
                UiUtil.showToast(context, "请输入正确的手机号");
                return;
            }

            // The same value is sent both as driverlicence and as cardno.
            String myIDCard = et_accidentLoad_driverNUM.getText().toString().
                    trim().toUpperCase().toUpperCase();
            if (TextUtils.isEmpty(myIDCard)) {
                UiUtil.showToast(context, "驾驶号为空");
                return;
            } else if (!CheckCard.IDCardValidate(myIDCard)) {
                UiUtil.showToast(context, "请输入正确的驾驶证号");
                return;
            }
            String dangAnNum = "";
            // The single | still evaluates both comparisons and gives the same result as ||;
            // inside this branch bindingCar is never 1, so only mode 0 requires the file number.
            if (bindingCar == 1 | bindingCar == 0) {
                dangAnNum = et_accidentLoad_DangAnNUM.getText().toString().trim();
                if (TextUtils.isEmpty(dangAnNum)) {
                    UiUtil.showToast(context, "档案编号为空");
                    return;
                }
            }
            // Whatever is in the manual insurance field is sent, including empty text when no
            // lookup filled it.
            String insno = et_accidentLoad_insuranceNUM.getText().toString().trim();
            // The dialog is shown only after every check has passed, so an early return never
            // leaves it open.
            processDialog = UiUtil.showProcessDialog(context, "加载数据中...");

            bean.set("username", mApplication.getLoginInfo().getBean("userinfo").getString("userflag"));
            bean.set("appcaseno", appCaseNo);
            // The same combined plate goes into both the case and the party.
            bean.set("casecarno", myCarNoReal);
            bean.set("appphone", phoneNumber);
            bean.set("caselon", mApplication.getLongitude());
            bean.set("caselat", mApplication.getLatitude());
            bean.set("accidentplace", mApplication.getAddress());
            bean.set("sibmitdate", CommontUtils.getNowTime());
            bean.set("areaid", mApplication.getAreaid());
            bean.set("alarmtime", CommontUtils.getNowTime());// 报警时间
            bean.set("uid", mApplication.getKckpName());
            bean.set("token", mApplication.getToken());
            bean.set("accidenttype", "");
            bean.set("accidentdes", "");

            bean.set("disposetype", "1");
            //MY车被保人信息
            casecarlist = new EntityBean[1];
            // The manual branch sends empty image fields, since it has no bound car record to take
            // them from.
            EntityBean bfBean = new EntityBean();
            bfBean.set("carownname", myRealName);
            bfBean.set("carownphone", phoneNumber);
            bfBean.set("driverlicence", myIDCard);
            bfBean.set("casecarno", myCarNoReal);
            bfBean.set("cartype", bfCarType);
            bfBean.set("frameno", myCarFrameNUM);
            bfBean.set("cardno", myIDCard);
            bfBean.set("driverfileno", dangAnNum);
            bfBean.set("drivernoimg", "");
            bfBean.set("drivingnoimg", "");
            bfBean.set("dutytype", "0");
            bfBean.set("trafficinsno", insno);
            bfBean.set("party", "1");
            casecarlist[0] = bfBean;
            bean.set("casecarlist", casecarlist);
        }
        // Success, error and finish each dismiss the dialog only if it is still showing.
        LoadDataManagerCar.getInstance(context).callService(
                null,
                mApplication.getServerUrl(), "kckphnapprest/submitCaseInfor",
                bean,
                new LoadDataManagerFather.OnRequestCompleteListener() {
                    @Override
                    public void onSuccess(String serviceKey,
                                          String requestUrl, Object result) {
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                        if (view != null) {
                            EntityBean bean = (EntityBean) result;
                            // restate "1" means accepted, "-19" shows redes in a warning dialog,
                            // and any other value shows redes as a toast.
                            String restate = bean.getString("restate");
                            String redes = bean.getString("redes");
                            if ("1".equals(restate)) {//上传成功
                                UiUtil.showToast(context, "提交成功");
                                // The next form receives the party array and case number built at
                                // this submit; setIfSingle gets "0".
                                InsuranceReportChoiceView iView = new InsuranceReportChoiceView(context,casecarlist,appCaseNo);
                                iView.setIfSingle("0");
                                FrameworkManager.getInstance().showNewForm(context, iView);
                            }  else if(TextUtils.equals(restate, "-19")){
                                // The confirm button's handler is empty, so pressing it runs no
                                // code of this form.
                                UiUtils.showSingleDialog(context, R.mipmap.warn, redes, "确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                });
                            }
                            else {
                                UiUtil.showToast(context, redes);
                            }
                        }
                    }

                    @Override
                    public void onError(String serviceKey,
                                        String requestUrl,
                                        LoadDataManagerFather.ResultType result) {
                        if (processDialog != null && processDialog.isShowing()){
                            processDialog.dismiss();
                        }
                        // As in the car query, only Failure and NoNetWorks show a toast.
                        if (result == LoadDataManagerFather.ResultType.Failure)
                            UiUtil.showToast(context, "连接超时，请检查网络后重试。");
                        else if (result == LoadDataManagerFather.ResultType.NoNetWorks)
                            UiUtil.showToast(context, "无网络连接，请检查您的网络");
                    }

                    @Override
                    public void onFinished(final String serviceKey,
                                           final String requestUrl) {
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                    }
                });
    }
    /**
     * Returns null for an empty plate; otherwise returns cartype, identificationnum and
     * drivingnoimg of the first record whose carno matches, or an empty list when none does.
     */
    private List<String> getCarTypeCode(String carNo) {
        if (!TextUtils.isEmpty(carNo)) {
            List<String> myCarInfo = new ArrayList<>();
            // Requires DrivingLicenceBeans to be loaded; callers reach here only after a plate was
            // picked from carnoList, which is filled from the same records.
            for (EntityBean bean : this.DrivingLicenceBeans) {
                String getCarInfo = bean.getString("carno");
                if (carNo.equals(getCarInfo)) {
                    String value1 = bean.getString("cartype");
                    myCarInfo.add(value1);
                    String value2 = bean.getString("identificationnum");
                    myCarInfo.add(value2);
                    String value3 = bean.getString("drivingnoimg");
                    myCarInfo.add(value3);
                    return myCarInfo;
                }
            }
            // Reached when no record matched; callers treat the empty list as "no such plate".
            return myCarInfo;
        }
        // Null only for an empty plate, which both callers rule out before calling.
        return null;
    }
}
