// Stand-in for the Tencent QQ open SDK (not served; a sign-in service): the QQ server that answers user
// info cannot be reached here, so the request ends in onError.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private static final int ERROR_NO_SERVER = -3;
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final String message = mToken != null && mToken.isSessionValid() ? "QQ server cannot be reached" : "no valid QQ session";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_NO_SERVER, message, null));
            }
        });
    }
}
