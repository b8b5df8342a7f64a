/*
 * A splash screen shows the app version, picks which script bundle the Weex container opens, and
 * launches that container after a three-second delay. The bundle path is kept in the static
 * localUrl. getNOFirstLoginUrl may overwrite it from the "firstopen" preference before startIntent
 * reads it. When the "FirstInstallAppKey" flag reads true, a consent dialog appears first.
 * Agreeing schedules the same delayed launch, and declining closes the screen. Links inside the
 * dialog text open SecurityActivity with a type that selects the user agreement or the privacy
 * policy.
 */
package quarador.phone.com.bjjt_henan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.quarador.android.util.AppUtils;
import com.quarador.android.util.PrefUtils;
import com.quarador.android.util.PreferenceUtils;
import com.weex.app.FirstQuaradorWeexActivity;

import quarador.phone.com.bjjt_henan.widget.PromptDialog;

public class FirstActivity extends Activity {

    /**
     * Default bundle path. Because the field is static, a value set by getNOFirstLoginUrl stays
     * for the rest of the process, so a later read of "0" does not bring back Start.js.
     */
    private static String localUrl = "dist/Start.js";

    /**
     * Maps the stored "firstopen" string to a bundle: "1" picks Home.js and "2" picks Login.js.
     * "0", which is the default when unset, or any other value leaves localUrl as it is. It must
     * run before startIntent, which reads localUrl.
     */
    private void getNOFirstLoginUrl() {
        //获取第一次登录
        String isFirstLogin = PreferenceUtils.getPrefString("config", Activity.MODE_PRIVATE, this, "firstopen", "0");
        //根据配置值选择启动页面
        if (isFirstLogin.equals("1")) {
            localUrl = "dist/Home.js";
        } else if (isFirstLogin.equals("2")) {
            localUrl = "dist/Login.js";
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firstlayout);
        //设置版本号
        setVersion();
        //读取是否是非第一次登录
        getNOFirstLoginUrl();
        // Reads true when the key was never written, so an install where nothing has stored the
        // flag shows the consent dialog before any launch.
        boolean isFirst = PrefUtils.getBoolean(this, "FirstInstallAppKey", true);
        if (isFirst) {
            showSecretDialog();
        } else {
            // The Handler binds to the looper of the thread running onCreate, so startIntent runs
            // on the UI thread about 3000 ms later while the splash layout stays on screen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startIntent();
                }
            }, 3000);
        }
    }

    /**
     * Puts versionName from the package manager into the splash label. Any failure, including a
     * missing view or an unknown package name, is printed, and the label keeps its layout text.
     */
    private void setVersion() {
        try {
            TextView versionTV = (TextView) findViewById(R.id.splash_tv_version);
            PackageManager pm = getPackageManager();
            if (pm != null) {
                PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
                if (info != null) {
                    String version = info.versionName;
                    versionTV.setText(version);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The extra keys must match what FirstQuaradorWeexActivity reads. The splash finishes
     * afterwards, so Back does not return to it.
     */
    private void startIntent() {
        // The APK and Weex update extras share the same base URL resource, method path and
        // parameter name. They differ only in the app name sent and in their integer extras.
        Intent intent = new Intent(this, FirstQuaradorWeexActivity.class);
        /**
         * 加载文件路径
         */
        intent.putExtra("bundleUrl", localUrl);

        //***************以下为APK更新参数*************

        //APK更新接口的前半段
        intent.putExtra("appBaseURLKey", getString(R.string.kckpupdateUrl));
        //当前版本号
        int versionInt = AppUtils.getAppVersionCode(this);
        // The version code is read from AppUtils at launch time, separately from the versionName
        // that setVersion displays.
        intent.putExtra("appCurrentVersionKey", versionInt);
        //接口的后半段
        intent.putExtra("appMethodNameKey", "restservices/appgetversion/lbcp_getAppVersion");
        //参数名
        intent.putExtra("appParameterNameKey", "appname");
        //APP名称
        intent.putExtra("nameKey", "HNJT_HENAN_Android");
        int markint = 1;
        intent.putExtra("appMarkKey", markint);
        //FileProvider的authorities
        intent.putExtra("authoritiesNameKey", "quarador.phone.com.bjjt_henan.fileprovider");

        //***************以下为WEEX更新参数*************

        //WEEX更新接口的前半段
        intent.putExtra("weexBaseURLKey", getString(R.string.kckpupdateUrl));
        //接口的后半段
        intent.putExtra("weexMethodNameKey", "restservices/appgetversion/lbcp_getAppVersion");
        //参数名
        intent.putExtra("weexParameterNameKey", "appname");
        //APP的名字
        intent.putExtra("weexAppNameKey", "HNJT_MYAPP_Weex");
        //weex Assets文件包的版本号
        int weexAssetZipVersionInt = 25;
        intent.putExtra("weexAssetZipVersionKey", weexAssetZipVersionInt);

        //开启APP
        startActivity(intent);
        finish();
    }

    /**
     * Built on the first showSecretDialog call and reused after that, so its text and listeners
     * are set only once.
     */
    private PromptDialog mDialog;

    /**
     * dialog
     */
    private void showSecretDialog() {
        if (mDialog == null) {
            mDialog = new PromptDialog(this);
            // Outside touches leave the dialog open.
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setTitleNoIcon("温馨提示");
            setContentStr(mDialog.getInfoTV());
            mDialog.setCancel("不同意", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining closes the dialog and the activity without launching the Weex
                    // container.
                    mDialog.dismiss();
                    finish();
                }
            });
            mDialog.setConfirm("同意", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    // Agreeing uses the same 3000 ms delayed launch as the non-first path in
                    // onCreate. Nothing in this class stores the choice, so FirstInstallAppKey is
                    // left unchanged here.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startIntent();
                        }
                    }, 3000);
                }
            });
        }
        mDialog.show();
    }

    /**
     * Fills the dialog body with security_info0, a blank line, the tappable agreement sentence,
     * another blank line, then security_info1. A null view leaves the dialog text untouched.
     */
    private void setContentStr(TextView textView) {
        if (textView != null) {
            textView.setText(getResources().getString(R.string.security_info0));
            textView.append("\n");
            textView.append("\n");
            SpannableString spanString = new SpannableString("请您阅读完整版《用户协议》和《隐私政策》。");

            // Offsets count characters of the sentence. Index 7 is the first 《, so [7,13) covers
            // 《用户协议》 and [14,20) covers 《隐私政策》, leaving 和 at 13 and the final 。 at 20 without a
            // link.
            spanString.setSpan(new ClickSpan(0), 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new ClickSpan(1), 14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.append(spanString);
            textView.append("\n");
            textView.append("\n");
            textView.append(getResources().getString(R.string.security_info1));
        }
    }

    /**
     * Link span that holds which document to open. The type travels to SecurityActivity as the
     * "type" extra, where 0 shows the user agreement and any other value shows the privacy policy.
     */
    private class ClickSpan extends ClickableSpan {
        private int type;

        public ClickSpan(int type) {
            this.type = type;
        }

        @Override
        public void onClick(@NonNull View widget) {
            Intent intent = new Intent();
            intent.putExtra("type", type);
            intent.setClass(FirstActivity.this, SecurityActivity.class);
            startActivity(intent);
        }

        /**
         * Draws the link in the theme color without an underline and keeps the rest of the default
         * link styling from the superclass call.
         */
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.themecolor));
            ds.setUnderlineText(false);
        }
    }
}
