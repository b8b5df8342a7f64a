// Stand-in for the Tencent QQ open SDK (not served; a sign-in and share service). No QQ app can be reached
// here, so login and share report through the listener that QQ is missing, as the SDK does then.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.open.a.f;

public class Tencent {
    private static final int ERROR_NO_QQ = -6;
    private static final String TAG = "openSDK_LOG.Tencent";

    private final QQToken mToken;

    private Tencent(String appId) {
        mToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        com.tencent.open.utils.d.a(context);
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        reportNoQQ("login scope=" + scope, listener);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        reportNoQQ("shareToQQ " + params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        reportNoQQ("shareToQzone " + params, listener);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return mToken;
    }

    /**
     * This stand-in starts no QQ activity, so no result is ever one of its own.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private void reportNoQQ(String call, final IUiListener listener) {
        f.e(TAG, call + ": QQ is not installed, appId=" + mToken.getAppId());
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_NO_QQ, "QQ is not installed", null));
            }
        });
    }
}
