/*
 * Lets the user replace the mobile number bound to the logged-in account. init inflates the
 * screen, shows the current number from the stored login info and wires the get-code and confirm
 * buttons to onClick. Requesting an SMS code checks the new number and the picture captcha, sends
 * the request, and on restate "1" starts a countdown on the get-code text. Confirming checks the
 * same inputs plus the SMS code and calls modifyPhone. On success it wipes the saved and in-memory
 * login session and closes every form, so the user must log in again.
 */
package quarador.phone.com.bjjt_henan.bindinginformation;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import quarador.phone.com.bjjt_henan.Utils.CodeCountHelper;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;
import quarador.phone.com.bjjt_henan.Utils.VerifityHelper;

/**
 * 修改绑定手机号
 */
public class ModifyPhoneView extends LFView implements View.OnClickListener {

    /**
     * Also cast to MainActivity in init, so it must be one.
     */
    private Context mContext;
    private View mView;

    private TextView getCodeTV;
    private EditText newPhoneNumET;
    private EditText codeET;
    private Button bindBtn;
    //倒计时
    private CodeCountHelper helper;
    private BaseApplication application;
    private VerifityHelper codeHelper;

    /**
     * Read once in init from the "mobilephone" field of the "userinfo" bean and sent as the old
     * number in modifyPhone.
     */
    private String oldPhone;

    public ModifyPhoneView(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter form = new FormParameter();
        form.setShowtitle(false);
        return form;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void init() {
        // With a null context nothing is inflated, getView returns null and no listeners are
        // attached.
        if (mContext != null) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.view_modifyphone, null);
            if (mView != null) {
                TextView titleTV = (TextView) mView.findViewById(R.id.tv_title);
                titleTV.setText(R.string.modify_phone);
                // OnDestroy runs before closeForm so the listeners and the countdown are released
                // before the form goes away.
                mView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OnDestroy();
                        closeForm();
                    }
                });

                TextView oldPHoneNumTV = (TextView) mView.findViewById(R.id.mphone_tv_curphone);
                getCodeTV = (TextView) mView.findViewById(R.id.mphone_tv_getcode);
                newPhoneNumET = (EditText) mView.findViewById(R.id.mphone_et_newphone);
                codeET = (EditText) mView.findViewById(R.id.mphone_et_code);
                bindBtn = (Button) mView.findViewById(R.id.mphone_btn_modify);

                String str = mContext.getResources().getString(R.string.phone_comfirm);
                // Only the "确定" part of the string is coloured white.
                bindBtn.setText(CommontUtils.changeStrColor(str, "确定", Color.WHITE));
                setListener(true);

                // Re-running init keeps the existing captcha helper. After OnDestroy it is null,
                // so a new one is made.
                if (codeHelper == null) {
                    codeHelper = new VerifityHelper(mView, mContext);
                    codeHelper.setTextSize(14);
                }

                // Throws ClassCastException unless the context is a MainActivity.
                application = ((MainActivity) mContext).getAppData();
                oldPhone = application.getLoginInfo().getBean("userinfo").getString("mobilephone");
                oldPHoneNumTV.setText(oldPhone);
            }
        }
    }

    /**
     * true makes this view the click listener of both controls and false clears them. The null
     * checks let it run before init or after OnDestroy.
     */
    public void setListener(boolean flag) {
        if (getCodeTV != null) {
            getCodeTV.setOnClickListener(flag ? this : null);
        }

        if (bindBtn != null) {
            bindBtn.setOnClickListener(flag ? this : null);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids other than these two are ignored.
        switch (v.getId()) {
            case R.id.mphone_tv_getcode://获取验证码
                getCode();
                break;
            case R.id.mphone_btn_modify:
                modify();
                break;
        }
    }

    /**
     * 获取短信验证码
     */
    public void getCode() {
        String newPhone = newPhoneNumET.getText().toString().trim();
        if (!StringUtils.isPhone(newPhone)) {
            Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        // If the captcha check fails, no request is sent.
        if (codeHelper.checkPicCode()) {
            String imgCode = codeHelper.getImgCode();
            // The image id is sent with the typed code so the server can match it to the captcha
            // image it issued.
            String imageId=codeHelper.getPicBean().getString("imgid");

            // The loading dialog is closed in both callbacks.
            DialogUtils.showDialog(mContext);
            ApiImpI.getInstance(mContext.getApplicationContext()).getPhoneCode(newPhone, imgCode,imageId, new ApiImpI.RequestCallBack() {
                @Override
                public void onError(String error) {
                    // The error text is ignored here. Only the dialog is closed.
                    DialogUtils.closeDialog();
                }

                @Override
                public void onSuccess(Object result) {
                    DialogUtils.closeDialog();
                    EntityBean bean = (EntityBean) result;
                    //redes
                    String redes = bean.getString("redes");
                    // The server message is shown whenever it is non-empty, whether or not the
                    // request succeeded.
                    if (!TextUtils.isEmpty(redes)) {
                        Toast.makeText(mContext, redes, Toast.LENGTH_SHORT).show();
                    }
                    //如果成功请求，进行倒计时操作
                    if (TextUtils.equals(bean.getString("restate"), "1")) {
                        // OnDestroy sets mView to null, so a reply that arrives after the screen
                        // is left starts no countdown.
                        if (mView != null) {
                            // The countdown helper is created once and reused on later requests.
                            // OnDestroy destroys it and sets it to null.
                            if (helper == null) {
                                helper = new CodeCountHelper(getCodeTV);
                            }
                            helper.startCount();
                        }
                    }
                }
            });
        }
    }

    /**
     * 修改手机号码
     */
    public void modify() {
        String newPhone = newPhoneNumET.getText().toString().trim();
        if (!StringUtils.isPhone(newPhone)) {
            Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        // Checks run in order: phone format, then captcha, then a non-empty SMS code. The first
        // one that fails stops the request.
        if (codeHelper.checkPicCode()) {//图形验证码输入正确

            String code = codeET.getText().toString().trim();
            // Only emptiness is checked here. Whether the code is correct is left to the server.
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(mContext, "请输入正确的短信验证码", Toast.LENGTH_SHORT).show();
                return;
            }

            String kckpName = application.getToken();
            String token = application.getKckpName();
            String kckpPass = application.getKckpPass();
            DialogUtils.showDialog(mContext);
            ApiImpI.getInstance(mContext.getApplicationContext()).modifyPhone(token, oldPhone, newPhone, code, kckpName, kckpPass, new ApiImpI.RequestCallBack() {
                @Override
                public void onError(String error) {
                    DialogUtils.closeDialog();
                    if (!TextUtils.isEmpty(error)) {
                        UiUtil.showToast(getContext(), error);
                    }
                }

                @Override
                public void onSuccess(Object result) {
                    DialogUtils.closeDialog();
                    EntityBean bean = (EntityBean) result;
                    String restate = bean.getString("restate");
                    if (TextUtils.equals("1", restate)) {                                                 //清理数据
                        // The saved preferences and the application's fields are both cleared, so
                        // no stale session survives a restart or the current run.
                        PrefUtils.removeStringData(mContext, "loginInfo");
                        PrefUtils.removeStringData(mContext, "login_phone");
                        PrefUtils.removeStringData(mContext, "user_token");

                        application.setLoginInfo(null);
                        application.setToken(null);
                        application.setKckpName(null);

                        UiUtil.showToast(mContext, "修改成功，请重新登录！");

                        // This also closes this form, so nothing else in this method should touch
                        // its views afterwards.
                        FrameworkManager.getInstance().destroyAllForm();
                    } else {
                        // On any restate other than "1", only the server's message is shown.
                        String redes = bean.getString("redes");
                        if (!TextUtils.isEmpty(redes)) {
                            Toast.makeText(mContext, redes, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void refresh() {
        // Reloads the captcha image. This needs init to have run and OnDestroy not to have run,
        // because codeHelper is null otherwise.
        codeHelper.loadPicCode();
    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public void OnDestroy() {
        super.OnDestroy();
        // Clearing mView here is what getCode's callback checks before starting a countdown.
        mView = null;
        setListener(false);
        if (helper != null) {
            helper.destroy();
            helper = null;
        }
        codeHelper = null;
    }
}
