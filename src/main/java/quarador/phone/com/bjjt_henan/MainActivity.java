/*
 * Container activity for the app's views. onCreate installs the crash handler, puts the login view
 * into the body container and records the version info. It also seeds shared application data with
 * server URLs and a default location, checks for an update and registers a receiver for forced
 * re-login broadcasts. Views reach shared state through getAppLike and getAppData, and can receive
 * activity results through the OnActivityReturnBitmap hook. onDestroy unregisters the receiver,
 * stops the location service and ends the process. Because of that, no state outlives this
 * activity.
 */
package quarador.phone.com.bjjt_henan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FrameworkManager;
import com.quarador.android.Global;
import com.quarador.android.LFActivity;
import com.quarador.android.LFView;
import com.quarador.android.errorlog.UncaughtException;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.updata.UpdataAPK;
import com.quarador.bjjt.util.PrefUtils;
import com.quarador.bjjt.util.UiUtil;
import com.umeng.socialize.UMShareAPI;

import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;
import quarador.phone.com.bjjt_henan.Utils.PermissionHelper;
import quarador.phone.com.bjjt_henan.lunchandlogin.HeNanLoginView;
import quarador.phone.com.bjjt_henan.main.NewMainView;
import quarador.phone.com.bjjt_henan.myaccident.AccidentMainView;
import quarador.phone.com.bjjt_henan.service.LocationService;
import quarador.phone.com.bjjt_henan.tinker.TinkerApplicationLike;
import quarador.phone.com.bjjt_henan.tinker.util.TinkerManager;
import quarador.phone.com.bjjt_henan.tinker.util.Utils;
import quarador.phone.com.bjjt_henan.widget.PromptDialog;

public class MainActivity extends LFActivity implements Handler.Callback, UncaughtException.OnExceptionEvent {
    /**
     * 容器
     */
    private LinearLayout _bodyView = null;
    /**
     * Created once, then refreshed on every onCreate pass that finds a body container.
     */
    private HeNanLoginView _portMenu = null;

    /**
     * Re-login prompt, created on first use and reused for later messages.
     */
    private PromptDialog dialog;
    private PopupWindow popupWindow;
    /**
     * 接收需要重新登录的消息（账号在其他设备登录或长时间未使用）
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents whose packageName extra matches this app show the prompt. Broadcasts
            // for other packages and unknown actions are ignored.
            String packName = intent.getStringExtra("packageName");
            if (TextUtils.equals(packName, getPackageName())) {
                String aciton = intent.getAction();
                if (TextUtils.equals(aciton, "com.quarador.loginout")) {
                    showDialog("您的账号已在其他设备登录！");
                } else if (TextUtils.equals(aciton, "com.quarador.loginForCookId")) {
                    showDialog("由于您长时间未使用，请重新登陆验证身份！");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // All setup shares one try block. Any exception, such as one from getPackageInfo, skips
        // the remaining steps, including registBroadcast.
        try {
            super.onCreate(savedInstanceState);

            // 设置异常捕获
            UncaughtException mUncaughtException = UncaughtException.getInstance();
            // Installed first, so the rest of setup already runs with the handler in place.
            mUncaughtException.init(this, this.getString(R.string.appRootDir), this);

            this.setAppRootDir(this.getString(R.string.appRootDir));

            this._bodyView = this.getBodyView();
            // The later setup steps run only when the base class supplies a body container.
            // Without one, no app data is set, no update check runs and no receiver is registered.
            if (this._bodyView != null) {
                // Clears views left from an earlier pass before the login view is added.
                _bodyView.removeAllViewsInLayout();

                // 页面边距
                this.setFormMargin(0, 0, 0, 0);

                if (this._portMenu == null) {
                    this._portMenu = new HeNanLoginView(this);
                    this._portMenu.init();
                }

                this._portMenu.refresh();

                _bodyView.addView(this._portMenu.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                // 设置竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                PackageManager pm = this.getPackageManager();
                if (pm != null) {
                    PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
                    if (packageInfo != null) {
                        Global.getInstance().setVersionCode(packageInfo.versionCode);
                        Global.getInstance().setVersionName(packageInfo.versionName);
                    }
                }

                // Base and current server URLs start as the same configured value. The latitude,
                // longitude, address and city code are fixed starting values.
                this.getAppData().setBaseServerUrl(this.getResources().getString(R.string.kckpServerUrl));
                this.getAppData().setServerUrl(this.getResources().getString(R.string.kckpServerUrl));
                this.getAppData().setUpdateUrl(this.getResources().getString(R.string.kckpupdateUrl));
                this.getAppData().setLatitude("34.75");
                this.getAppData().setLongitude("113.60");
                this.getAppData().setAddress("河南省郑州市中原区");
                this.getAppData().setDefaultCityCode("179");

                // checkVersion reads the update URL back from getAppData, so it must run after
                // setUpdateUrl above.
                checkVersion();

                registBroadcast();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public TinkerApplicationLike getAppLike() {
        return (TinkerApplicationLike) TinkerManager.getTinkerApplicationLike();
    }

    /**
     * Resolves the shared data holder through the application-like object from TinkerManager. It
     * returns null when that object is absent.
     */
    public BaseApplication getAppData() {
        return this.getAppLike() == null ? null : this.getAppLike().getDataApp();
    }

    /**
     * 检测版本更新
     */
    private void checkVersion() {
        UpdataAPK updataAPK = new UpdataAPK(this, this.getResources().getString(R.string.update_appname), this.getResources().getString(R.string.kckpServerUrl), "appgetversion/lbcp_getAppVersion/", this.getResources().getString(R.string.updatekey));
        updataAPK.setUpdateUrl(getAppData().getUpdateUrl());
        updataAPK.checkVersion();
    }

    /**
     * 注册广播,接收需要重新登录的通知
     */
    private void registBroadcast() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quarador.loginForCookId");
        filter.addAction("com.quarador.loginout");
        registerReceiver(receiver, filter);
    }

    /**
     * One dialog instance is reused. Its buttons are wired only when it is created, and later
     * calls just swap the text and show it again. Confirm dismisses the dialog and asks
     * FrameworkManager to destroy all forms.
     */
    private void showDialog(String msg) {
        if (dialog == null) {
            dialog = new PromptDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancel("返回", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setConfirm("重新登录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    FrameworkManager.getInstance().destroyAllForm();
                }
            });
        }
        dialog.setInfo(msg);
        dialog.show();
    }

    /**
     * Logs in again with the stored name and password. When restate is "1", it keeps the token and
     * login bean in memory and saves the bean as JSON under the "loginInfo" preference. Otherwise
     * it toasts the server's redes text. The progress dialog is closed on both the success and the
     * error callback.
     */
    private void againLogin() {
        try {
            DialogUtils.showDialog(this);
            String userflag = getAppData().getKckpName();
            String pwd = getAppData().getKckpPass();
            ApiImpI.getInstance(getApplicationContext()).login(userflag, pwd, new ApiImpI.RequestCallBack() {
                @Override
                public void onError(String error) {
                    DialogUtils.closeDialog();
                    if (!TextUtils.isEmpty(error))
                        UiUtil.showToast(MainActivity.this, error);
                }

                @Override
                public void onSuccess(Object result) {
                    DialogUtils.closeDialog();
                    EntityBean bean = (EntityBean) result;
                    if (TextUtils.equals(bean.getString("restate"), "1")) {
                        EntityBean dataBean = bean.getBean("data");
                        if (dataBean != null) {
                            // A missing token is stored as an empty string.
                            String token = dataBean.getString("token", "");
                            BaseApplication application = getAppData();
                            application.setToken(token);
                            application.setLoginInfo(dataBean);

                            //存储登录信息
                            String userInfoStr = JSONSerializer.getInstance().Serialize(dataBean);
                            PrefUtils.setString(MainActivity.this, "loginInfo", userInfoStr);
                            UiUtil.showToast(MainActivity.this, "重新登录成功");
                        }
                    } else {
                        String redes = bean.getString("redes");
                        UiUtil.showToast(MainActivity.this, redes);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The background flag follows the lifecycle: cleared here on resume, set again in onPause.
        Utils.setBackground(false);
        this.LSMsgCall(299, "onresume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.setBackground(true);
    }

    @Override
    protected void onDestroy() {
        // The body container is emptied and released before the global state is torn down.
        if (this._bodyView != null) {
            _bodyView.removeAllViewsInLayout();
        }
        this._bodyView = null;

        if (Global.getInstance() != null) {
            Global.getInstance().onDistory();
        }

        DialogUtils.destroyDialog();

        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // The receiver was never registered because setup in onCreate did not finish.
        }

        UMShareAPI.get(this).release();

        //停止定位服务
        Intent intent = new Intent(this, LocationService.class);
        stopService(intent);
        // super.onDestroy runs before the process exit below, so the framework teardown finishes
        // first.
        super.onDestroy();
        //杀死该应用进程
        System.exit(0);
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    @Override
    public void onExecption(final String str) {
    }

    /**
     * A single listener slot; setting a new listener replaces the previous one.
     */
    private OnActivityReturnBitmap activityReturnBitmap;

    public interface OnActivityReturnBitmap {
        void activityReturnBitmap(int requestCode, int resultCode, Intent data);
    }

    public void setOnActivityReturnBitmap(OnActivityReturnBitmap oarb) {
        activityReturnBitmap = oarb;
    }

    /**
     * Clears the slot only if the caller is the registered listener, so an old view cannot remove
     * a newer one's listener.
     */
    public void removeOnActivityReturnBitmap(OnActivityReturnBitmap oarb) {
        if (activityReturnBitmap == oarb)
            activityReturnBitmap = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result goes first to the sharing SDK and then to the registered listener, if any,
        // whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
        // 友盟分享回调
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (activityReturnBitmap != null)
            activityReturnBitmap.activityReturnBitmap(requestCode, resultCode, data);
    }

    /**
     * 跳转至首页
     */
    public void backToMainView() {
        int level;
        LFView view;
        // The "history_case" preference chooses the target view and its level. With the default
        // false, the main view opens with setBack(true).
        if (PrefUtils.getBoolean(this, "history_case", false)){
            level = this.getAppLike().getHistroyLevel();
            view = new AccidentMainView(this);
        } else {
            level = this.getAppLike().getMainLevel();
            view = new NewMainView(MainActivity.this);
            ((NewMainView) view).setBack(true);
        }

        FrameworkManager.getInstance().showForm(this, view, level);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for request code 233 are handled, and only the first permission of the
        // batch is examined.
        if (requestCode == 233 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // A grant is passed on to the framework as a message only when the permission is
                // fine location.
                if (TextUtils.equals(permissions[0], android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    this.LSMsgCall(233, "PERMISSION_GRANTED");
                }
            } else {
                // On denial, the settings dialog appears only when the system will no longer show
                // a rationale. For a permission outside the four listed, permission stays null
                // when passed to the dialog.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, permissions[0])) {

                    String permission = null;
                    if (TextUtils.equals(permissions[0], android.Manifest.permission.CAMERA)) {
                        permission = this.getString(R.string.crmerastate);
                    } else if (TextUtils.equals(permissions[0], android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        permission = this.getString(R.string.storgestate);
                    } else if (TextUtils.equals(permissions[0], android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                        permission = this.getString(R.string.locationstate);
                    } else if (TextUtils.equals(permissions[0], android.Manifest.permission.CALL_PHONE)) {
                        permission = this.getString(R.string.phonestate);
                    }

                    PermissionHelper.showPermissionDialog(MainActivity.this, permission, false);
                }
            }
        }
    }
}
