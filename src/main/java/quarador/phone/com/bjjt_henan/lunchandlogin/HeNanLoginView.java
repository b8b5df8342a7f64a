/*
 * Runs the phone-number login and registration screen. On refresh, saved credentials skip straight
 * to the home view. Otherwise getting a code first asks the server whether the number is
 * registered, and the reply sets flag. A registered number starts the countdown at once. An
 * unregistered one opens a dialog with an agreement checkbox and a picture code, and passing it
 * starts the countdown and a one-shot location fix. The confirm button sends register or login by
 * flag, and both share one callback that stores the session and opens the home view.
 */
package quarador.phone.com.bjjt_henan.lunchandlogin;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFView;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.PrefUtils;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.BDLocationManager;
import quarador.phone.com.bjjt_henan.Utils.CodeCountHelper;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;
import quarador.phone.com.bjjt_henan.Utils.VerifityHelper;
import quarador.phone.com.bjjt_henan.main.NewMainView;
import quarador.phone.com.bjjt_henan.main.UserGuideActivity;

/**
 * 手机验证登录界面
 */
public class HeNanLoginView extends LFView implements View.OnClickListener,
        TextWatcher {

    /**
     * Must be a MainActivity, because autoLogin, register and the shared callback cast it to reach
     * app data and the app-level main view level.
     */
    private Context context = null;
    private View view = null;
    private EditText et_login1, et_login2;
    private TextView codeTView;
    /** 登录按钮  */
    private Button bt_login_ensure;// 确定
    private LinearLayout clearLayout;
    /**
     * Created on the first successful code request and bound to codeTView, then reused for later
     * countdowns until OnDestroy destroys it.
     */
    private CodeCountHelper codeHelper;  // 新版的获取验证码的类型
    private int flag = -1;  // 0：注册 1，登录 -1，默认

    /**
     * Created together with rgDialog in showRegistDialog, so it stays null until the registration
     * dialog has been shown once.
     */
    private VerifityHelper verHelper; // 生成图片验证码的帮助类
    private Dialog rgDialog; // 注册对话框

    //定位信息
    private String longitude;
    /**
     * Strings from the most recent location fix; while empty, register falls back to the
     * coordinates held in app data.
     */
    private String latitude;
    /**
     * Created after a registration code is sent, and set back to null by the listener once the
     * first fix arrives.
     */
    private BDLocationManager manager;

    public HeNanLoginView(Context c) {
        super(c);
        this.context = c;
    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public FormParameter getFormParameter() {
        return null;
    }

    /**
     * Each refresh tries autoLogin, so a stored phone and token move the user straight to the home
     * view.
     */
    @Override
    public void refresh() {
        // 自动登录
        autoLogin();
    }

    // 自动登录
    private void autoLogin() {
        // 读取已保存的手机号码和令牌
        String login = PrefUtils.getString(context, "login_phone", "");
        String token = PrefUtils.getString(context, "user_token", "");
        // Both saved values must be non-empty. The login_phone key holds the user id that the
        // shared callback wrote, not necessarily the number typed in.
        if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(token)) {
            String infoStr = PrefUtils.getString(context, "loginInfo", "");
            // The saved string is the JSON of the data bean from the last successful login or
            // registration.
            EntityBean info = (EntityBean) JSONSerializer.getInstance()
                    .DeSerialize(infoStr, EntityBean.class);
            // 封装信息
            BaseApplication application = ((MainActivity) context).getAppData();
            application.setToken(token);
            application.setLoginInfo(info);
            application.setKckpName(login);
            // 转入首页
            NewMainView homepageview = new NewMainView(context);
            // showNewForm returns the new view's level, which is recorded as the main level before
            // this login form is closed.
            int level = FrameworkManager.getInstance().showNewForm(context,
                    homepageview);
            ((MainActivity) context).getAppLike().setMainLevel(level);// 应用层前台视图的级别
            closeForm();
        }
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void init() {
        // initView must run first, because regEvent skips any widget that is still null.
        initView();
        regEvent(true);
    }

    private void initView() {
        view = View.inflate(context, R.layout.view_henanlogin, null);
        et_login1 = (EditText) view.findViewById(R.id.et_login1);
        et_login2 = (EditText) view.findViewById(R.id.et_login2);
        codeTView = (TextView) view.findViewById(R.id.login_tv_getcode);
        bt_login_ensure = (Button) view.findViewById(R.id.bt_login_ensure);
        clearLayout = (LinearLayout) view.findViewById(R.id.layout_login_clear);
    }

    /**
     * With b true this view becomes the listener of the confirm button, code text, clear layout
     * and phone field. Each widget is null-checked so the method is a no-op before initView.
     */
    private void regEvent(boolean b) {
        if (bt_login_ensure != null) {
            bt_login_ensure.setOnClickListener(b ? this : null);
        }
        if (codeTView != null)
            codeTView.setOnClickListener(b ? this : null);
        if (clearLayout != null)
            clearLayout.setOnClickListener(b ? this : null);
        if (et_login1 != null)
            et_login1.addTextChangedListener(b ? this : null);
    }

    @Override
    public void OnDestroy() {
        super.OnDestroy();

        // Nulling view makes the async callbacks stop at their view == null checks instead of
        // touching widgets after the screen is gone.
        view = null;
        et_login1 = null;
        et_login2 = null;
        bt_login_ensure = null;
        // destroy stops any running countdown before the helper is dropped.
        if (codeHelper != null) {
            codeHelper.destroy();
            codeHelper = null;
        }

        // verHelper is cleared only here, since it exists only once the dialog has been built.
        if (rgDialog != null) {
            rgDialog.dismiss();
            rgDialog = null;
            verHelper = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_login_clear:
                if (et_login1 != null) {
                    // Clearing the field also hides the clear button directly; onTextChanged would
                    // hide it as well for the now-empty text.
                    et_login1.setText("");
                    clearLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.login_layout_pwd:
                // 设置是否可以查看密码
                CommontUtils.setSeePwd(et_login2);
                break;
            case R.id.login_tv_getcode: // 获取验证码
                // 发送短信获取验证码
                String phone = et_login1.getText().toString().trim();
                getNewCode(phone);
                break;
            case R.id.bt_login_ensure:
                String et_login1Content = et_login1.getText().toString().trim();
                String et_login2Content = et_login2.getText().toString().trim();
                // The phone is checked before the code, so a tap with both empty shows only the
                // phone message.
                if (TextUtils.isEmpty(et_login1Content)) {
                    UiUtil.showToast(context, "手机号不能为空");
                    break;
                }
                if (TextUtils.isEmpty(et_login2Content)) {
                    UiUtil.showToast(context, "验证码不能为空");
                    break;
                }

                //通过手机号的状态表示是登录还是注册
                if (flag == 0){
                    register(et_login1Content, et_login2Content);
                } else {
                    login(et_login1Content, et_login2Content);
                }

                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear button shows only while the phone field holds at least one character.
        if (s.length() > 0) {
            clearLayout.setVisibility(View.VISIBLE);
        } else {
            clearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**新版的获取验证码
     * 用户名画面，获取验证码
     */
    public void getNewCode(String phonenum) {
        // An invalid number shows a toast and returns before any request, leaving flag unchanged.
        if (!StringUtils.isPhone(phonenum)) {
            Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        //系统接口
        DialogUtils.showDialog(context);
        ApiImpI.getInstance(context.getApplicationContext()).isRegister(phonenum, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String error) {
                DialogUtils.closeDialog();
                if(!TextUtils.isEmpty(error)){
                    UiUtil.showToast(context,error);
                }
            }
            @Override
            public void onSuccess(Object result) {
                DialogUtils.closeDialog();
                EntityBean bean = (EntityBean) result;
                String restate = bean.getString("restate");
                // restate 0 opens the registration dialog without a countdown; that countdown
                // starts later in getRegistCode after the picture code is accepted.
                if (TextUtils.equals(restate, "0")){
                    flag = 0;
                    showRegistDialog();
                }else {
                    // restate 1 sets flag to 1 and starts the countdown. Any other value leaves
                    // flag as it was and only shows redes.
                    if (TextUtils.equals(restate, "1")){
                        flag = 1;
                        // If the view was destroyed while waiting, this returns before the
                        // countdown and also skips the redes toast.
                        if (view == null)
                            return;

                        // 启动验证码倒计时
                        if (codeHelper == null) {
                            codeHelper = new CodeCountHelper(codeTView);
                        }
                        codeHelper.startCount();
                    }
                    String redes = bean.getString("redes");
                    if(!TextUtils.isEmpty(redes))
                        UiUtil.showToast(getContext(), redes);
                }
            }
        });

    }

    // 如果未注册的手机号码、对此号码展示注册页面
    private void showRegistDialog() {
        // The dialog is built once; later calls only clear the picture-code input and reuse the
        // same dialog.
        if (rgDialog == null) {
            rgDialog = new Dialog(context, R.style.AlertDialogStyle);

            // 创建基本界面
            View mView = View.inflate(context, R.layout.dialog_regist, null);

            CheckBox checkBox = (CheckBox) mView.findViewById(R.id.dialog_cb);
            final Button confirmBtn = (Button) mView.findViewById(R.id.dialog_btn_confirm);

            //设置checkBox按钮
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        confirmBtn.setClickable(true);
                        confirmBtn.setBackgroundResource(R.drawable.common_btn_theme_bg);
                    } else{
                        confirmBtn.setClickable(false);
                        confirmBtn.setBackgroundResource(R.drawable.edittextshape);
                    }
                }
            });

            //进入用户协议页
            mView.findViewById(R.id.dialog_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent cintent = new Intent(context,UserGuideActivity.class);
                    cintent.putExtra("title", "用户协议");
                    // The agreement address is the kckpupdateUrl string resource with a fixed path
                    // appended.
                    String url = context.getResources().getString(R.string.kckpupdateUrl)+"hnkckp_webmap/yhxy";
                    cintent.putExtra("url", url);
                    context.startActivity(cintent);
                }
            });

            // 确定按钮对应的事件处理
            confirmBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Nothing is requested unless the picture code check passes.
                    if (verHelper.checkPicCode()) {
                        // 请求验证码
                        getRegistCode();
                    }
                }
            });
            // Sets the starting state from the checkbox, because its listener fires only on later
            // changes.
            confirmBtn.setClickable(checkBox.isChecked());

            //弹出框的取消键
            mView.findViewById(R.id.dialog_iv_delete).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    rgDialog.dismiss();
                }
            });

            verHelper = new VerifityHelper(mView, context);

            // 注册提醒对话框的内容
            rgDialog.setContentView(mView);
            // 点击外部不消失
            rgDialog.setCanceledOnTouchOutside(false);
            // 不可以点击后退按钮
            rgDialog.setCancelable(false);
        } else
            verHelper.clear();

        // A fresh picture code loads on every show, so the imgid read in getRegistCode matches the
        // image on screen.
        verHelper.loadPicCode();
        rgDialog.show();
    }

    // 网络请求验证码
    private void getRegistCode() {
        // 额外的参数
        String phone = et_login1.getText().toString().trim();

        // 图片验证码
        String imgCode = verHelper.getImgCode();

        // The picture bean's imgid is sent with the typed code so the request names which picture
        // was answered.
        EntityBean picBean = verHelper.getPicBean();
        String imageId = picBean.getString("imgid");

        DialogUtils.showDialog(context);
        //业务处理
        ApiImpI.getInstance(context.getApplicationContext()).getValidCode(phone, imgCode, imageId, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String error) {
                DialogUtils.closeDialog();
            }
            @Override
            public void onSuccess(Object result) {
                DialogUtils.closeDialog();
                    EntityBean bean = (EntityBean) result;
                    String redes = bean.getString("redes");
                    if(!TextUtils.isEmpty(redes))
                        UiUtil.showToast(getContext(), redes);

                    // Any restate other than 1 stops after the toast with the dialog still open,
                    // so the user can retry.
                    if (!TextUtils.equals(bean.getString("restate"), "1"))
                        return;

                    // 验证成功，关闭验证对话框
                    if (view == null)
                        return;
                    if (rgDialog != null)
                        rgDialog.dismiss();

                    // 验证码倒计时
                    if (codeHelper == null) {
                        codeHelper = new CodeCountHelper(codeTView);
                    }
                    codeHelper.startCount();

                    // 启动定位功能
                    if (manager == null) {
                        manager = new BDLocationManager(context);
                        manager.setLocationListener(listener);
                    }
                    manager.startLocation();
            }
        });
    }
    //定位监听
    private BDLocationListener listener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // A null location keeps the previous coordinates. The manager is destroyed after this
            // first callback either way, so each startLocation yields one reading.
            if (bdLocation != null) {
                longitude = String.valueOf(bdLocation.getLongitude());
                latitude = String.valueOf(bdLocation.getLatitude());
            }

            if (manager != null) {
                manager.ondestroty();
                manager = null;
            }
        }
    };

    /**
     * 注册的是手机号码
     * @param phonenum
     */
    public void register(String phonenum,String yanzhenma){
        try {
            // 定位信息获取不到时，从全局获取
            if (TextUtils.isEmpty(longitude))
                longitude = ((MainActivity) context).getAppData().getLongitude();
            if (TextUtils.isEmpty(latitude))
                latitude = ((MainActivity) context).getAppData().getLatitude();

            // 业务请求
            DialogUtils.showDialog(context);
            // The reply goes to the shared callBack, the same one login uses.
            ApiImpI.getInstance(context.getApplicationContext()).registeredByPhone(phonenum, yanzhenma, longitude, latitude, callBack);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**通过手机号登录**/
    private void login(String username,String yanzhenma){
        try {
            DialogUtils.showDialog(context);
            ApiImpI.getInstance(context.getApplicationContext()).loginByPhone(username, yanzhenma, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by register and login. On restate 1 with a data bean, it saves token, user id and the
     * bean to the app and to preferences, where autoLogin reads them on the next refresh.
     */
    private ApiImpI.RequestCallBack callBack = new ApiImpI.RequestCallBack() {
        @Override
        public void onError(String error) {
            DialogUtils.closeDialog();
            if(!TextUtils.isEmpty(error)){
                UiUtil.showToast(context,error);
            }
        }
        @Override
        public void onSuccess(Object result) {
            DialogUtils.closeDialog();
            EntityBean bean = (EntityBean) result;

            if (TextUtils.equals(bean.getString("restate"), "1")) {
                //获取数据集合
                EntityBean dataBean = bean.getBean("data");
                // A success reply without a data bean only closes the progress dialog and shows
                // nothing.
                if (dataBean != null){
                    //获取token与userid
                    String token = dataBean.getString("token", "");
                    // The userinfo id is the value stored as kckpName and under the login_phone
                    // key.
                    String uid = dataBean.getBean("userinfo").getString("id");

                    // 登录成功
                    BaseApplication application = ((MainActivity)context).getAppData();
                    application.setToken(token);
                    application.setLoginInfo(dataBean);
                    application.setKckpName(uid);

                    // 存储数据
                    String userInfoStr = JSONSerializer.getInstance().Serialize(dataBean);
                    PrefUtils.setString(context, "loginInfo", userInfoStr);
                    PrefUtils.setString(context, "login_phone", uid);
                    PrefUtils.setString(context, "user_token", token);

                    //清空页面数据
                    if (view != null) {
                        et_login1.setText("");
                        et_login2.setText("");
                    }
                    // 销毁登陆验证码倒计时
                    if (codeHelper != null)
                        codeHelper.stopCount();
                    // 跳转到首页
                    NewMainView homepageview = new NewMainView(context);
                    int level = FrameworkManager.getInstance().showNewForm(context,homepageview);
                    ((MainActivity)context).getAppLike().setMainLevel(level);//应用层前台视图的级别
                    closeForm();//关闭登录页面需要在homepageview显示以后进行
                }

            }  else {
                // On failure the server's redes text is shown as the toast.
                String redes = bean.getString("redes");
                UiUtil.showToast(context, redes);
            }
        }
    };
}
