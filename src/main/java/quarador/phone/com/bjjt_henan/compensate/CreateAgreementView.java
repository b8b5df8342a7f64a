/*
 * Builds an accident responsibility agreement or determination form from two party records, shows
 * each party's name, plate, phone and duty, collects an SMS code and a handwritten signature from
 * both drivers, then submits everything to the server. init inflates the layout and binds clicks.
 * Signing runs in SignatureActivity through MainActivity, and the drawn image comes back through
 * activityReturnBitmap, routed by request code into ownBitmap or otherBitmap. Submitting needs
 * both codes and both signatures, and a successful response opens InsuranceReportChoiceView.
 * OnDestroy stops the code countdowns, unregisters the signature callback and nulls view, which
 * late network callbacks check before touching the UI.
 */
package quarador.phone.com.bjjt_henan.compensate;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import quarador.phone.com.bjjt_henan.main.ServiceCenterView;
import quarador.phone.com.bjjt_henan.widget.BaseLFView;
import quarador.phone.com.bjjt_henan.widget.PromptDialog;

/**
 * 生成协议书view
 */
public class CreateAgreementView extends BaseLFView implements View.OnClickListener, MainActivity.OnActivityReturnBitmap{
    private Context context = null;
    private View view = null;
    private BaseApplication mApplication;
    private PromptDialog dialog;
    private Button bt_createappointmen1;
    private Button bt_createappointmen2;
    private TextView tv_createappointment1;
    private TextView tv_createappointment2;
    private TextView tv_createagreement1;
    private TextView tv_createagreement2;//乙方  车主姓名
    private TextView tv_createagreement3;//乙方  车牌
    private TextView tv_createagreement4;//乙方  电话号码
    private TextView tv_createagreement5;
    private TextView tv_createagreement6;//甲方  车主姓名
    private TextView tv_createagreement7;//甲方  车牌
    private TextView tv_createagreement8;//甲方  电话号码
    /**
     * Each entry's "party" value decides its side in initView: "1" is 甲 and "0" is 乙. The same
     * array is passed on to InsuranceReportChoiceView after a successful submit.
     */
    private EntityBean[] CreateAgreementbean;//上一个页面带过来的信息
    private TextView ll_driver_sign_he;//乙方  你的签名
    private TextView ll_driver_sign_me;//甲方  你的签名
    private LinearLayout ll_signpic_he;//乙方  你的签名图片
    private LinearLayout ll_signpic_me;//甲方  你的签名图片
    private ImageView iv_createagreement_he;//乙方 签名
    private ImageView iv_createagreement_me;//甲方 签名
    private ImageView iv_deletesign_he;//乙方 删除按钮
    private ImageView iv_deletesign_me;//甲方删除按钮
    private EditText et_createagreement1;//乙方 验证码
    private EditText et_createagreement2;//甲方 验证码
    private String appCaseno;
    /**
     * Holds the most recently decoded signature, whichever side it was for. OnDestroy recycles it,
     * and ownBitmap or otherBitmap may point to the same object.
     */
    private Bitmap bitmap;
    private byte[] bitmapByte;
    /**
     * Countdown on the 甲 get-code label (tv_createappointment2). It is created on the first
     * successful code request and reused after that.
     */
    private CodeCountHelper myHelper;
    /**
     * Countdown on the 乙 get-code label (tv_createappointment1). It is created the same lazy way
     * as myHelper.
     */
    private CodeCountHelper otherHelper;
    private LinearLayout hn_btn_back;
    private TextView tv_title;
    private String type;
    private Dialog processDialog;
    /**
     * Request code for the 甲 signature. activityReturnBitmap uses it to route the result into
     * ownBitmap.
     */
    private static final int SIDE_REQUEST_CODE= 17;
    /**
     * Request code for the 乙 signature. activityReturnBitmap uses it to route the result into
     * otherBitmap.
     */
    private static final int OHER_REQUEST_CODE= 34;
    /**
     * The 甲 signature. It must be non-null for submit to proceed, and deleting the signature sets
     * it back to null.
     */
    private Bitmap ownBitmap;
    private Bitmap otherBitmap;
    /**
     * Raw duty code of the 甲 record. It drives both duty labels and is sent unchanged as the 甲
     * dutytype on submit.
     */
    private String dutytype1;
    /**
     * Raw duty code of the 乙 record. It is only sent on submit and never affects the labels.
     */
    private String dutytype2;

    /**
     * The context must be a MainActivity, because getAppData is reached through an unconditional
     * cast. This constructor leaves type null, so the determination title is shown unless setType
     * is called before init.
     */
    public CreateAgreementView(Context context,EntityBean[] bean,String appcaseno) {
        super(context);
        this.context = context;
        // The application object is read once here. submitCreateArg later takes uid, token, server
        // URL and login info from it.
        mApplication = ((MainActivity) context).getAppData();
        CreateAgreementbean = bean;
        this.appCaseno = appcaseno;
        if(context instanceof MainActivity){
            ((MainActivity)context).setOnActivityReturnBitmap(this);
        }
    }

    /**
     * Same as the other constructor, but it also sets type: "1" selects the agreement wording in
     * initView, and any other value selects the determination wording.
     */
    public CreateAgreementView(Context context, EntityBean[] CreateAgreementbean, String appcaseno, String type) {
        super(context);
        this.context = context;
        mApplication = ((MainActivity) context).getAppData();
        this.CreateAgreementbean = CreateAgreementbean;
        this.appCaseno = appcaseno;
        this.type = type;
        if(context instanceof MainActivity){
            ((MainActivity)context).setOnActivityReturnBitmap(this);
        }
    }

    /**
     * initView reads type only once, so this only takes effect if it is called before init.
     */
    public void setType(String type){
        this.type = type;
    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public FormParameter getFormParameter() {
        // The framework title bar is turned off because the layout brings its own title (tv_title)
        // and back button (hn_btn_back).
        FormParameter fp = new FormParameter();
        fp.setShowtitle(false);
        return fp;
    }
    @Override
    public void refresh() {

    }

    @Override
    public void init() {
        // initView must come first: regEvent skips null views, and initHelpView and
        // setScrollLisener both use the view that initView inflates.
        initView();
        regEvent(true);
        initHelpView(view, null);
        setScrollLisener(view.findViewById(R.id.createagreement_sv));
    }

    private void initView() {
        view = View.inflate(context, R.layout.view_createagreementview, null);
        bt_createappointmen1 = (Button) view.findViewById(R.id.bt_createappointmen1);
        bt_createappointmen2 = (Button) view.findViewById(R.id.bt_createappointmen2);
        tv_createappointment1 = (TextView) view.findViewById(R.id.tv_createappointment1);
        tv_createappointment2 = (TextView) view.findViewById(R.id.tv_createappointment2);
        tv_createagreement1 = (TextView) view.findViewById(R.id.tv_createagreement1);
        tv_createagreement2 = (TextView) view.findViewById(R.id.tv_createagreement2);
        tv_createagreement3 = (TextView) view.findViewById(R.id.tv_createagreement3);
        tv_createagreement4 = (TextView) view.findViewById(R.id.tv_createagreement4);
        tv_createagreement5 = (TextView) view.findViewById(R.id.tv_createagreement5);
        tv_createagreement6 = (TextView) view.findViewById(R.id.tv_createagreement6);
        tv_createagreement7 = (TextView) view.findViewById(R.id.tv_createagreement7);
        tv_createagreement8 = (TextView) view.findViewById(R.id.tv_createagreement8);
        ll_driver_sign_he = (TextView) view.findViewById(R.id.ll_driver_sign_he);
        ll_driver_sign_me = (TextView) view.findViewById(R.id.ll_driver_sign_me);
        ll_signpic_he = (LinearLayout) view.findViewById(R.id.ll_signpic_he);
        ll_signpic_me = (LinearLayout) view.findViewById(R.id.ll_signpic_me);
        iv_createagreement_he = (ImageView) view.findViewById(R.id.iv_createagreement_he);
        iv_createagreement_me = (ImageView) view.findViewById(R.id.iv_createagreement_me);
        iv_deletesign_he = (ImageView) view.findViewById(R.id.iv_deletesign_he);
        iv_deletesign_me = (ImageView) view.findViewById(R.id.iv_deletesign_me);
        et_createagreement1 = (EditText) view.findViewById(R.id.et_createagreement1);
        et_createagreement2 = (EditText) view.findViewById(R.id.et_createagreement2);
        hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        // TextUtils.equals copes with a null type, which falls into the else branch.
        if(TextUtils.equals(type, "1")){
            tv_title.setText("生成协议书");
            bt_createappointmen1.setText("认可并提交生成事故责任协议书");
        }else{
            tv_title.setText("生成认定书");
            bt_createappointmen1.setText("认可并提交生成事故责任认定书");
        }
        EntityBean myBean = null;
        EntityBean otherBean = null;
        // Each record is sorted by its "party" value. With duplicates the later record wins, and
        // entries with any other value are ignored. The array must hold both a "1" and a "0"
        // record, or the get calls below run on null.
        for (int i = 0; i < CreateAgreementbean.length; i++) {
            String ownother = CreateAgreementbean[i].getString("party");
            if(TextUtils.equals(ownother,"1")){
                myBean = CreateAgreementbean[i];
            }else if(TextUtils.equals(ownother,"0")){
                otherBean = CreateAgreementbean[i];
            }
        }
        //甲方
        String carownphone1 = (String) myBean.get("carownphone");//电话号码
        dutytype1 = (String) myBean.get("dutytype");//责任
        String carownname1 = (String) myBean.get("carownname");//车主姓名
        String casecarno1 = (String) myBean.get("casecarno");//车牌
        //乙方
        String carownphone2 = (String) otherBean.get("carownphone");//电话号码
        dutytype2 = (String) otherBean.get("dutytype");//责任
        String carownname2 = (String) otherBean.get("carownname");//车主姓名
        String casecarno2 = (String) otherBean.get("casecarno");//车牌

        // Only dutytype1 sets the two duty labels, always as a matching pair. For example, "3"
        // gives tv_createagreement5 主责 and tv_createagreement1 次责, and "2" gives 同责 on both. A
        // code outside 0 to 4 leaves both labels as the layout defines them.
        if("0".equals(dutytype1)){
            tv_createagreement5.setText("全责");
            tv_createagreement1.setText("无责");
        }
        if("1".equals(dutytype1)){
            tv_createagreement5.setText("无责");
            tv_createagreement1.setText("全责");
        }
        if("2".equals(dutytype1)){
            tv_createagreement5.setText("同责");
            tv_createagreement1.setText("同责");
        }
        if("3".equals(dutytype1)){
            tv_createagreement5.setText("主责");
            tv_createagreement1.setText("次责");
        }
        if("4".equals(dutytype1)){
            tv_createagreement5.setText("次责");
            tv_createagreement1.setText("主责");
        }

        // These labels are more than display. submitCreateArg reads the names, plates and phones
        // back from them, and the get-code clicks read the phone numbers from them too.
        tv_createagreement6.setText(carownname1);//甲方车主姓名
        tv_createagreement2.setText(carownname2);//乙方车主姓名
        tv_createagreement7.setText(casecarno1);//甲方车牌号
        tv_createagreement3.setText(casecarno2);//乙方车牌号
        tv_createagreement8.setText(carownphone1);//甲方电话号码
        tv_createagreement4.setText(carownphone2);//乙方电话号码

    }

    /**
     * Passing true binds this view as the click listener and false clears it. The null checks let
     * it run even when some view is absent from the layout.
     */
    private void regEvent(boolean flag) {
        if(bt_createappointmen1 != null){
            bt_createappointmen1.setOnClickListener(flag ? this : null);
        }
        if(bt_createappointmen2 != null){
            bt_createappointmen2.setOnClickListener(flag ? this : null);
        }
        if(tv_createappointment1 != null){
            tv_createappointment1.setOnClickListener(flag ? this : null);
        }
        if(tv_createappointment2 != null){
            tv_createappointment2.setOnClickListener(flag ? this : null);
        }
        if(hn_btn_back != null){
            hn_btn_back.setOnClickListener(flag ? this : null);
        }

        if(ll_driver_sign_he != null){
            ll_driver_sign_he.setOnClickListener(flag? this : null);
        }
        if(ll_driver_sign_me != null){
            ll_driver_sign_me.setOnClickListener(flag? this : null);
        }
        if(iv_deletesign_he != null){
            iv_deletesign_he.setOnClickListener(flag? this : null);
        }
        if(iv_deletesign_me != null){
            iv_deletesign_me.setOnClickListener(flag? this : null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // OnDestroy runs before closeForm so the countdowns are stopped and the signature
            // callback is unregistered before the form goes away.
            case R.id.hn_btn_back: //返回
                OnDestroy();
                closeForm();
                break;
            case R.id.tv_createappointment1: //乙方 获取验证码
                // The number comes from the displayed 乙 phone label, not from user input. Index 1
                // tells getCode to start the 乙 countdown.
                String hisPhone = tv_createagreement4.getText().toString().trim();
                getCode(hisPhone, 1);
                break;

            case R.id.ll_driver_sign_he: //乙方  ide 签名栏  签名
                // OHER_REQUEST_CODE tags the result as the 乙 signature. If the context is not a
                // MainActivity, nothing is started.
                Intent intent3 = new Intent(context, SignatureActivity.class);
                if (context instanceof MainActivity) {
                    ((MainActivity) context).startActivityForResult(intent3, OHER_REQUEST_CODE);
                }
                break;
            case R.id.iv_deletesign_he: //乙方  删除签名
                // Brings back the sign prompt and hides the picture. Clearing otherBitmap makes
                // submit ask for the 乙 signature again.
                ll_driver_sign_he.setVisibility(View.VISIBLE);
                ll_signpic_he.setVisibility(View.GONE);
                otherBitmap = null;
                break;

            case R.id.tv_createappointment2: //甲方  获取验证码
                // Index 0 tells getCode to start the 甲 countdown on tv_createappointment2.
                String myPhone = tv_createagreement8.getText().toString().trim();
                getCode(myPhone,0);

                break;
            case R.id.ll_driver_sign_me: //甲方  ide 签名栏  签名
                // SIDE_REQUEST_CODE routes the drawn image into ownBitmap when it comes back.
                Intent intent1 = new Intent(context, SignatureActivity.class);
                if (context instanceof MainActivity) {
                    ((MainActivity) context).startActivityForResult(intent1, SIDE_REQUEST_CODE);
                }
                break;
            case R.id.iv_deletesign_me: //甲方  删除签名
                // Works like the 乙 delete. Nulling ownBitmap blocks submit until 甲 signs again.
                ll_driver_sign_me.setVisibility(View.VISIBLE);
                ll_signpic_me.setVisibility(View.GONE);
                ownBitmap = null;
                break;

            case R.id.bt_createappointmen1: //提交生成事故责任协议
                // Checks run in a fixed order: 乙 code, 乙 signature, 甲 code, 甲 signature. Only the
                // first missing item is reported. The codes are only checked for being non-empty
                // here.
                String oterCode = et_createagreement1.getText().toString().trim();
                if(TextUtils.isEmpty(oterCode)){
                    UiUtil.showToast(context, "请填写乙方验证码");
                }else {
                    if(otherBitmap == null){
                        UiUtil.showToast(context, "请乙方驾驶员签名");
                    }else {
                        String myCode = et_createagreement2.getText().toString().trim();
                        if(TextUtils.isEmpty(myCode)){
                            UiUtil.showToast(context, "请填写甲方验证码");
                        }else {
                            if(ownBitmap == null){
                                UiUtil.showToast(context, "请甲方驾驶员签名");
                            }else {
                                //需要传的有：图片、手机
                                //上传
                                submitCreateArg();

                            }
                        }
                    }
                }

                break;
            case R.id.bt_createappointmen2: //已有事故责任协议去理赔
                // Goes straight to the service center with the case number, with no code or
                // signature checks.
                ServiceCenterView view = new ServiceCenterView(context, appCaseno);
                FrameworkManager.getInstance().showNewForm(context, view);
                break;
        }

    }

    /**
     * 发警
     */
    private void showReportDialog() {
        // The dialog is built once and reused on later calls. Confirm dismisses it and then calls
        // telAlarm, while cancel only dismisses it.
        if(dialog == null){
            String title = context.getString(R.string.insurance_wait);
            dialog = new PromptDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setConfirm("确定", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    telAlarm();
                }
            });
            dialog.setCancel("取消", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setTitleNoIcon(title);
            dialog.setInfo(context.getString(R.string.call_content));
        }
        dialog.show();
    }

    /**
     * 发警或者拨打110
     */
    private void telAlarm() {
        // The uid is the value returned by getKckpName. Together with the token and the case
        // number it identifies the alarm request.
        BaseApplication mApplication = ((MainActivity) context).getAppData();
        String uid = mApplication.getKckpName();
        String token= mApplication.getToken();
        DialogUtils.showDialog(context);
        ApiImpI.getInstance(context).telAlarm(uid, token, appCaseno, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String errorMsg) {
                DialogUtils.closeDialog();
                if(!TextUtils.isEmpty(errorMsg)){
                    UiUtil.showToast(context, errorMsg);
                }
            }
            @Override
            public void onSuccess(Object result) {
                DialogUtils.closeDialog();
                // OnDestroy sets view to null, so a response that arrives after the form is closed
                // is ignored.
                if(view == null)
                    return;
                EntityBean bean = (EntityBean) result;
                String restate = bean.getString("restate");
                String redes = bean.getString("redes");
                // A restate of "1" counts as success. It returns to the main view and then opens
                // the dialer. Any other value only shows redes, if present.
                if(TextUtils.equals(restate, "1")){
                    ((MainActivity)context).backToMainView();
                    checkPhone();
                }else{
                    if(!TextUtils.isEmpty(redes)){
                        UiUtil.showToast(context, redes);
                    }
                }
            }
        });
    }

    /**
     * 拨打110
     */
    private void checkPhone() {
        Uri uri = Uri.parse("tel:110");
        // ACTION_DIAL only opens the dialer with 110 filled in. The user still has to press call,
        // and no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        context.startActivity(intent);
    }

    /**
     * 提交生成协议书信息
     */
    private void submitCreateArg() {
        // The progress dialog may be dismissed by onSuccess, onError and onFinished. The isShowing
        // checks make a second dismiss do nothing.
        processDialog = UiUtil.showProcessDialog(context, "加载数据中...");

        EntityBean loginBean = new EntityBean();
        // The applicant phone below is taken from the "userinfo" bean inside the login info, not
        // from either party's phone label.
        EntityBean userInfo = mApplication.getLoginInfo().getBean("userinfo");
        loginBean.set("appcaseno", appCaseno);
        // Both signatures go as byte arrays made by Bitmap2Bytes. The click handler has already
        // made sure neither bitmap is null.
        loginBean.set("ownsig", CommontUtils.Bitmap2Bytes(ownBitmap));
        loginBean.set("othersig", CommontUtils.Bitmap2Bytes(otherBitmap));

        EntityBean bean = new EntityBean();
        bean.set("appcaseno", appCaseno);
        bean.set("appphone", userInfo.getString("mobilephone"));
        // casehaptime is set to the time of submission, and accidentplace to the address the
        // application holds.
        bean.set("casehaptime", CommontUtils.getNowTime());
        bean.set("accidentplace", mApplication.getAddress());
        loginBean.set("kcbean", bean);

        EntityBean bfBean = new EntityBean();//甲方
        // Values are read back from the displayed labels, so the server receives exactly what both
        // parties saw on screen.
        bfBean.set("carownname", tv_createagreement6.getText().toString().trim());
        bfBean.set("carownphone", tv_createagreement8.getText().toString().trim());
        bfBean.set("casecarno", tv_createagreement7.getText().toString().trim());
        // Each party bean carries that side's own code: 甲 uses et_createagreement2 and 乙 uses
        // et_createagreement1.
        bfBean.set("code", et_createagreement2.getText().toString().trim());
        bfBean.set("dutytype", dutytype1);

        EntityBean dfBean = new EntityBean();//乙方
        dfBean.set("carownname", tv_createagreement2.getText().toString().trim());
        dfBean.set("carownphone", tv_createagreement4.getText().toString().trim());
        dfBean.set("casecarno", tv_createagreement3.getText().toString().trim());
        dfBean.set("code", et_createagreement1.getText().toString().trim());
        dfBean.set("dutytype", dutytype2);

        // The car list order is fixed: the 甲 bean first, then the 乙 bean.
        EntityBean[]  casecarlist = {bfBean,dfBean};

        // uid and token are added last, next to the case data, signatures and car list.
        loginBean.set("carbeans", casecarlist);
        loginBean.set("uid", mApplication.getKckpName());
        loginBean.set("token", mApplication.getToken());

        // The request goes to kckphnapprest/kckpCreateResponImg on the configured server URL. The
        // results arrive through the three callbacks below.
        LoadDataManagerCar.getInstance(context).callService(null, mApplication.getServerUrl(),
                "kckphnapprest/kckpCreateResponImg",loginBean, new LoadDataManagerFather.OnRequestCompleteListener() {

                    @Override
                    public void onSuccess(String appid, String controlid, Object obj) {
                        if (null != processDialog && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                        EntityBean bean = (EntityBean) obj;
                        String restate = bean.getString("restate");
                        String redes = bean.getString("redes");
                        // redes is shown whether or not the submit succeeded, so the server's
                        // message is always seen.
                        if (!TextUtils.isEmpty(redes)) {
                            UiUtil.showToast(context, redes);
                        }

                        // Only a restate of "1" moves on. The next form gets the original party
                        // array and the case number. Any other restate leaves the user here to fix
                        // the data and try again.
                        if ("1".equals(restate)) {
                            InsuranceReportChoiceView insurancereportchoiceview = new InsuranceReportChoiceView(context,CreateAgreementbean,appCaseno);
                            FrameworkManager.getInstance().showNewForm(context, insurancereportchoiceview);
                        }
                    }

                    @Override
                    public void onError(String appid, String controlid, LoadDataManagerFather.ResultType resultType) {

                        if (null != processDialog && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }

                        // Only Failure and NoNetWorks get their own messages. Any other result
                        // type just closes the dialog.
                        if (resultType == LoadDataManagerFather.ResultType.Failure) {
                            UiUtil.showToast(context, "连接超时，请检查网络后重试。");
                        } else if (resultType == LoadDataManagerFather.ResultType.NoNetWorks) {
                            UiUtil.showToast(context, "无网络连接，请检查您的网络");
                        }
                    }

                    @Override
                    public void onFinished(String appid, String controlid) {

                        if (null != processDialog && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }


                    }
                });
    }


    /**
     *
     * @param phonenum  手机号
     * @param i  判断是乙方还是甲方条用获取验证码接口1--乙方 0--甲方
     */

    public void getCode(String phonenum, int i){

        // An invalid number returns before the loading dialog opens, so there is nothing to close.
        if(!StringUtils.isPhone(phonenum)){
            Toast.makeText(context,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
            return;
        }

        //开启对话框
        DialogUtils.showDialog(context);

        //开始发送验证码
        ApiImpI.getInstance(context.getApplicationContext()).getAgreementCode(phonenum, "4", new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String errorMsg) {
                // Errors close the dialog and show the message; no countdown starts.
                DialogUtils.closeDialog();
                if(!TextUtils.isEmpty(errorMsg)){
                    UiUtil.showToast(context, errorMsg);
                }
            }

            @Override
            public void onSuccess(Object result) {
                //关闭对话框
                DialogUtils.closeDialog();
                // A restate of "1" means the code was sent, and only then does a countdown start.
                // redes is shown before restate is checked, whatever the outcome.
                EntityBean bean = (EntityBean) result;
                String redes = bean.getString("redes");
                if (!TextUtils.isEmpty(redes)) {
                    UiUtil.showToast(getContext(), redes);
                }
                String restate = bean.getString("restate");//1成功
                if(TextUtils.equals(restate, "1")){
                    // The form was destroyed while the request was in flight. Returning here
                    // avoids building a countdown on views that are gone.
                    if(view == null)
                        return;
                    // i picks the countdown: 0 starts myHelper on the 甲 label and 1 starts
                    // otherHelper on the 乙 label. Any other value starts nothing.
                    if(i == 0){
                        if(myHelper == null){
                            myHelper = new CodeCountHelper(tv_createappointment2);
                        }
                        myHelper.startCount();

                    }else if(i == 1){
                        if(otherHelper == null){
                            otherHelper = new CodeCountHelper(tv_createappointment1);
                        }
                        otherHelper.startCount();

                    }
                }
            }
        });

    }

    /**
     * 获取绘制后的图片
     */
    @SuppressLint("NewApi")
    @Override
    public void activityReturnBitmap(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. A cancelled signature leaves both signatures as they were.
        if (resultCode == -1) {
            // The "bitmap" extra holds a file path, which is decoded from disk. If decoding fails,
            // the result is null and nothing on screen changes.
            String str = data.getExtras().getString("bitmap");
            bitmap = BitmapFactory.decodeFile(str);
            // The request code chooses the side. For example, 17 shows the image in the 甲 slot and
            // stores it as ownBitmap, and 34 does the same for 乙 and otherBitmap.
            if( requestCode == SIDE_REQUEST_CODE){
                if(bitmap != null){
                    ll_driver_sign_me.setVisibility(View.GONE);
                    ll_signpic_me.setVisibility(View.VISIBLE);
                    iv_createagreement_me.setImageBitmap(bitmap);
                    ownBitmap = bitmap;
                }
            }else if( requestCode == OHER_REQUEST_CODE){//乙方签字
                if(bitmap != null) {
                    ll_driver_sign_he.setVisibility(View.GONE);
                    ll_signpic_he.setVisibility(View.VISIBLE);
                    iv_createagreement_he.setImageBitmap(bitmap);
                    otherBitmap = bitmap;
                }
            }
        }
        bitmapByte = null;
    }

    @Override
    public void OnDestroy() {
        // Releases this form's resources. The dialog reference is dropped, the countdown helpers
        // are destroyed and nulled, and the signature callback is removed from MainActivity.
        super.OnDestroy();
        // Recycles the last decoded signature, which may be the same object held by ownBitmap or
        // otherBitmap.
        if(bitmap != null){
            bitmap.recycle();
            bitmap = null;
        }
        if(dialog != null){
            dialog = null;
        }
        if(myHelper != null){
            myHelper.destroy();
            myHelper = null;
        }
        if(otherHelper != null){
            otherHelper.destroy();
            otherHelper = null;
        }
        processDialog = null;
        if(context instanceof MainActivity){
            ((MainActivity)context).removeOnActivityReturnBitmap(this);
        }
        // A null view is the signal that the async callbacks in telAlarm and getCode check, so
        // they stop touching the UI after this point.
        view = null;
    }
}
