/*
 * Gives Weex pages password encryption and decryption through the shared EnCryptDeCrypt instance,
 * and can start an app update check. The two password methods answer through a JSCallback and send
 * null for empty input or any failure, so the page cannot tell a missing value from an error.
 * checkUpdate builds an UpdataAPK checker and routes its permission requests to the hosting
 * QuaradorWeexActivity.
 */
package quarador.phone.com.bjjt_henan.moudle;

import android.content.Intent;

import com.quarador.android.IBaseListener;
import com.quarador.bjjt.updata.UpdataAPK;
import com.quarador.android.util.AppUtils;
import com.quarador.android.widget.OnRequestPremessionResultListener;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.weex.app.QuaradorWeexActivity;
import com.weex.app.OnWeexRequestPremessionResultListener;

import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.util.EnCryptDeCrypt;

public class UserInfoModule extends WXModule {
    /**
     * 根据密码明文，获取密码密文
     *
     * @param pwd
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void getSignForPwd(String pwd, JSCallback callback) {
        String result = null;
        // The early return happens only when a callback exists. A null or empty pwd with no
        // callback goes on into the try block, where a null pwd fails inside EnCrypt and the error
        // is swallowed.
        if ((pwd == null || pwd.isEmpty()) && callback != null) {
            callback.invoke(result);
            return;
        }
        try {
            // Produces the Base64 text of the DES ciphertext, the form that getNoSignForPwd
            // expects back.
            result = EnCryptDeCrypt.getInstance().EnCrypt(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (callback != null) {
                callback.invoke(result);
            }
        }
    }


    /**
     * 根据密码密文，获取密码明文
     *
     * @param pwd
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void getNoSignForPwd(String pwd, JSCallback callback) {
        String result = null;
        if ((pwd == null || pwd.isEmpty()) && callback != null) {
            callback.invoke(result);
            return;
        }
        try {
            // Expects text in the form getSignForPwd produces. Malformed input or a different key
            // makes deCrypt throw, and the callback then receives null.
            result = EnCryptDeCrypt.getInstance().deCrypt(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (callback != null) {
                callback.invoke(result);
            }
        }
    }

    /**
     * 检测更新
     *
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void checkUpdate(JSCallback callback) {
        try {
            int currentVersion = AppUtils.getAppVersionCode(mWXSDKInstance.getContext());
            QuaradorWeexActivity activity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
            if (activity != null) {
                UpdataAPK updata;
                // The version URL is the kckpupdateUrl string resource with
                // restservices/appgetversion appended directly, so that resource has to end with a
                // slash.
                updata = new UpdataAPK(mWXSDKInstance.getContext(), "YOUR_APP_CODE",
                        activity.getString(R.string.kckpupdateUrl) + "restservices/appgetversion",
                        null, currentVersion, new IBaseListener() {
                    @Override
                    public void showNOPresessionDialog(int requestCode) {

                    }

                    @Override
                    public void requestPermission(String permession, String noPresessionNotice, OnRequestPremessionResultListener resultListener) {
                        // Wraps the single permission in an array and forwards only the allowed
                        // outcome to resultListener; no other outcome is passed on.
                        activity.requestPermission(new String[]{permession}, noPresessionNotice, new OnWeexRequestPremessionResultListener() {
                            @Override
                            public void onAllowPremession() {
                                if (resultListener != null) {
                                    resultListener.onAllowPremession();
                                }
                            }
                        });
                    }
                });
                updata.setMark(0);
                updata.checkVersion();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only delegates to WXModule; this module takes no action of its own on activity results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
